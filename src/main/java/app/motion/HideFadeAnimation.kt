/*
 * Drives the offset with a medium-low stiffness spring whose visibility threshold is 0.5, so
 * motion under half a unit counts as settled.
 */
package app.motion

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

/** Springs the state's offset back to zero. */
class HideFadeAnimation(val state: OffsetState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        state.offset.animateTo(
            targetValue = 0f,
            animationSpec = spring<Float>(stiffness = Spring.StiffnessMediumLow, visibilityThreshold = 0.5f)
        )
    }

}
