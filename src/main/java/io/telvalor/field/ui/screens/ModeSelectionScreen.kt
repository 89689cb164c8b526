package io.telvalor.field.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.components.TelvalorIcons
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * Shown after joining a broadcast that has participants and allows GPS devices: the device either
 * streams a camera or tracks one participant. Both choices route through the view model, which
 * decides the next screen (password, setup or the GPS picker). The GPS card waits on the participant
 * list, so it shows the caller's loading flag and error; the camera card needs neither.
 */
@Composable
fun ModeSelectionScreen(
    isGpsLoading: Boolean,
    gpsError: String?,
    onCameraMode: () -> Unit,
    onGpsMode: () -> Unit,
    onLeave: () -> Unit,
) {
    // The padding sits outside the centred column, so on a narrow phone the cards keep a 24dp
    // margin from both screen edges.
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The cards are capped at 400dp wide so they do not stretch across a tablet. The column
        // scrolls so the leave button can still be reached on a short or landscape screen.
        Column(
            modifier = Modifier.widthIn(max = 400.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TelvalorBrand(compact = false)
            Text(
                "How will this device join?",
                color = TelvalorColors.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )

            // While the participant list loads, both cards are disabled so a second tap cannot
            // start another fetch or leave for the camera setup half way.
            ModeCard(
                icon = TelvalorIcons.videocam,
                title = "Camera",
                subtitle = "Stream video to the broadcast",
                enabled = !isGpsLoading,
                onClick = onCameraMode,
            )
            // Only this card takes the loading flag, because only the GPS choice waits on a fetch.
            // The camera card is just disabled meanwhile.
            ModeCard(
                icon = Icons.Default.LocationOn,
                title = "GPS Tracker",
                subtitle = "Send this participant's position",
                enabled = !isGpsLoading,
                loading = isGpsLoading,
                onClick = onGpsMode,
            )

            // A null error takes no space at all. Any text is shown under both cards whether or
            // not a fetch is running, so the caller decides when it goes.
            if (gpsError != null) {
                Text(
                    gpsError,
                    color = TelvalorColors.red,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Leaving is never tied to isGpsLoading, so it stays tappable while the participant
            // list loads.
            TextButton(onClick = onLeave) {
                Icon(
                    Icons.AutoMirrored.Filled.ExitToApp,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = TelvalorColors.Accent,
                )
                Spacer(Modifier.width(6.dp))
                Text("Leave broadcast", color = TelvalorColors.Accent)
            }
        }
    }
}

/**
 * An outlined card button: the mode's icon over its title and a one-line description. [loading]
 * swaps the icon for a spinner of the same size, so the card keeps its height.
 */
@Composable
private fun ModeCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    enabled: Boolean,
    onClick: () -> Unit,
    loading: Boolean = false,
) {
    // Full width with a fixed border, so both cards line up at the column's width whatever their
    // text. A disabled card ignores taps.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = MaterialTheme.shapes.medium,
        border = BorderStroke(1.dp, TelvalorColors.border),
    ) {
        Column(
            modifier = Modifier.padding(vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = TelvalorColors.green,
                    strokeWidth = 2.dp,
                )
            } else {
                // No content description, since the title below already says what the card does.
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = TelvalorColors.green,
                )
            }
            // The gap sits below either the icon or the spinner, so the title stays at the same
            // height in both states.
            Spacer(Modifier.height(4.dp))
            Text(title, color = TelvalorColors.Text, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, color = TelvalorColors.textDim, style = MaterialTheme.typography.bodySmall)
        }
    }
}
