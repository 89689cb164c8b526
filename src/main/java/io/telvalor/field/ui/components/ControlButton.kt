package io.telvalor.field.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * A round toggle drawn over the camera preview. The caller swaps [icon] with the state, and the
 * green fill repeats it so an off toggle reads as off even at a glance; the dark fill keeps the
 * icon visible over any picture.
 */
@Composable
fun ControlButton(
    icon: ImageVector,
    active: Boolean,
    onClick: () -> Unit,
    contentDescription: String,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (active) TelvalorColors.green else TelvalorColors.OverlayBg),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = if (active) Color.White else TelvalorColors.red,
            modifier = Modifier.size(20.dp),
        )
    }
}
