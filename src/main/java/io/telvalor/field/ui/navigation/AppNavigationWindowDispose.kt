package io.telvalor.field.ui.navigation

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * Leaving composition drops keep-screen-on. A null activity or window does nothing.
 */
internal fun DisposableEffectScope.clearKeepScreenOnOnDispose(
    activity: Activity?
): DisposableEffectResult = onDispose {
    // 128 is FLAG_KEEP_SCREEN_ON
    activity?.window?.clearFlags(128)
}
