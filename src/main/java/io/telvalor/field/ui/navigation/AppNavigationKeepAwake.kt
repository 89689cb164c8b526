/*
 * Handles one pointer event while streaming by keeping the display on and bumping a counter that
 * other code can watch.
 */
package io.telvalor.field.ui.navigation

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import io.telvalor.field.ui.viewmodel.AppViewModel

internal suspend fun AwaitPointerEventScope.keepAwakeOnPointer(
    activity: Activity?,
    idleResetTick: MutableLongState,
    screen: State<AppViewModel.Screen>
) {
    // The Initial pass sees the event before child handlers, and the event is not consumed, so
    // children still receive it.
    awaitPointerEvent(PointerEventPass.Initial)
    // Other screens leave the flag and the counter untouched.
    if (screen.value == AppViewModel.Screen.STREAMING) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Each touch adds one, for example 5 becomes 6, so observers see a change.
        idleResetTick.longValue = idleResetTick.longValue + 1
    }
}
