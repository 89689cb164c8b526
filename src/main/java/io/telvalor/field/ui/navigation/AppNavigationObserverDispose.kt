/*
 * Builds the dispose result that detaches a lifecycle observer when its effect leaves composition.
 */
package io.telvalor.field.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal fun DisposableEffectScope.removeObserverOnDispose(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver
): DisposableEffectResult = onDispose {
    // Pass the same observer instance that was added, or it stays registered.
    lifecycleOwner.lifecycle.removeObserver(observer)
}
