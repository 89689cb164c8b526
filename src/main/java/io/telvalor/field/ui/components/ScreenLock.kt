/*
 * Shows a "Lock Screen" row with a drag-only switch, plus an overlay that dims its parent box and
 * absorbs taps. The caller owns the checked value: ScreenLockToggle passes it to DragSwitch, which
 * keeps only a local drag offset and reports a new value through the callback when a drag ends.
 * ScreenLockOverlay must be placed in a BoxScope, where it covers the whole parent.
 */
package io.telvalor.field.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.telvalor.field.ui.theme.TelvalorColors

@Composable
fun ScreenLockToggle(
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .zIndex(10f)
            .clip(RoundedCornerShape(10.dp))
            .background(TelvalorColors.Card)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (checked) TelvalorColors.gold else TelvalorColors.textDim,
            )
            Text(
                "Lock Screen",
                color = if (checked) TelvalorColors.gold else TelvalorColors.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        DragSwitch(checked, onToggle)
    }
}

@Composable
private fun DragSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val trackWidth = 72.dp
    val trackHeight = 36.dp
    val thumbSize = 28.dp
    val trackPadding = 4.dp
    val density = LocalDensity.current
    // The thumb's travel is 72 - 28 - 2 × 4 = 36 dp, converted to pixels at the current density.
    val maxOffsetPx = with(density) { (trackWidth - thumbSize - trackPadding * 2).toPx() }

    // The offset is measured from the thumb's resting end, with positive values to the right. It
    // is zero whenever no drag is in progress.
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }

    // Reset drag when checked changes
    LaunchedEffect(checked) {
        // After the parent commits a new checked value, this clears the leftover drag so the thumb
        // rests at the new end.
        dragOffsetPx = 0f
    }

    val baseFraction = if (checked) 1f else 0f
    // At density 1, maxOffsetPx is 36. Unchecked and dragged +20 gives 20/36 ≈ 0.56. Checked and
    // dragged -20 gives (36 - 20)/36 ≈ 0.44.
    var progress = (baseFraction * maxOffsetPx + dragOffsetPx) / maxOffsetPx
    progress = progress.coerceIn(0f, 1f)
    if (dragOffsetPx == 0f) progress = baseFraction

    // The colours flip at the same 0.5 threshold that onDragEnd uses, so the switch shows the
    // result a release would give.
    val trackColor = if (progress > 0.5f) TelvalorColors.green else Color(0xFF333333)
    val thumbColor = if (progress > 0.5f) Color.White else TelvalorColors.textDim

    Box(
        modifier = Modifier
            .width(trackWidth)
            .height(trackHeight)
            .clip(RoundedCornerShape(trackHeight / 2))
            .background(trackColor)
            .pointerInput(checked) {
                detectHorizontalDragGestures(
                    onDragStart = { dragOffsetPx = 0f },
                    onDragEnd = {
                        val finalProgress = (baseFraction * maxOffsetPx + dragOffsetPx) / maxOffsetPx
                        val shouldBeChecked = finalProgress > 0.5f
                        if (shouldBeChecked != checked) {
                            // No local state changes here. The thumb keeps its dragged position
                            // until the parent passes a new checked value, which clears the
                            // offset.
                            onCheckedChange(shouldBeChecked)
                        } else {
                            // Snap back to current state
                            dragOffsetPx = 0f
                        }
                    },
                    onDragCancel = { dragOffsetPx = 0f },
                    onHorizontalDrag = { _, dragAmount ->
                        dragOffsetPx = dragOffsetPx + dragAmount
                    },
                )
            },
    ) {
        // Progress maps back to dp. Padding is applied before the offset, so at progress 0 the
        // thumb sits 4 dp inside the track's left edge.
        val thumbOffset = with(LocalDensity.current) { (progress * maxOffsetPx).toDp() }
        Box(
            modifier = Modifier
                .padding(trackPadding)
                .offset(x = thumbOffset)
                .size(thumbSize)
                .clip(CircleShape)
                .background(thumbColor),
        )
    }
}

@Composable
fun BoxScope.ScreenLockOverlay() {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .matchParentSize()
            .background(Color.Black.copy(alpha = 0.7f))
            .clickable(interactionSource = interactionSource, indication = null, onClick = {}),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Default.Lock,
            contentDescription = "Screen locked",
            modifier = Modifier.size(48.dp),
            tint = TelvalorColors.textDim,
        )
    }
}
