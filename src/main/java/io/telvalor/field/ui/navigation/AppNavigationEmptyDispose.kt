/*
 * Supplies a dispose result for effects with nothing to clean up.
 */
package io.telvalor.field.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal fun DisposableEffectScope.noOpOnDispose(): DisposableEffectResult = onDispose {
}
