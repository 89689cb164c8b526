/*
 * Builds a dispose result that drops the keep-screen-on window flag when its effect ends.
 */
package io.telvalor.field.ui.navigation

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal fun DisposableEffectScope.clearKeepScreenOnOnDispose(
    activity: Activity?
): DisposableEffectResult = onDispose {
    // A null activity or window skips the call.
    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}
