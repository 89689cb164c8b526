/*
 * Renders the tracking screen for one bound participant: a name header, an optional class line, a
 * status badge from StatusBadge and a card of two CoordinateRow lines. Two pieces of local state
 * drive it: one flag for the disconnect confirmation dialog and one for a reset in progress. Both
 * actions go out through the callbacks, and the caller owns the tracking and the identity.
 * Disconnect fires only from the dialog's confirm button. Reset keeps its button disabled until a
 * new participantName arrives.
 */
package io.telvalor.field.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.components.TelvalorIcons
import io.telvalor.field.ui.theme.TelvalorColors
import java.util.Locale

/**
 * The running GPS tracker: who this device tracks, the server's status for them and the last
 * position sent. Disconnecting stops tracking, so it asks first; resetting the identity unbinds and
 * goes back to the picker, and its spinner runs until the view model clears the identity.
 */
@Composable
fun GpsActiveScreen(
    participantName: String,
    classTitle: String,
    status: String,
    latitude: Double,
    longitude: Double,
    onResetIdentity: () -> Unit,
    onDisconnect: () -> Unit,
) {
    // Not keyed, so the flag survives recomposition. Only the Disconnect button below opens the
    // dialog, and every way out of the dialog (confirm, cancel, outside tap or back) sets the flag
    // false again.
    var showDisconnectDialog by remember { mutableStateOf(false) }
    // Set true only by the Reset tap and set false by the effect below whenever participantName
    // changes. If the caller never changes the name, the button stays disabled for as long as this
    // screen stays composed.
    var resetting by remember { mutableStateOf(false) }
    // The view model empties the name once it has unbound, which ends the reset on this screen.
    LaunchedEffect(participantName) { resetting = false }

    // Confirm clears the flag before calling onDisconnect, so the dialog is already closed even if
    // this screen stays up afterwards.
    if (showDisconnectDialog) {
        AlertDialog(
            onDismissRequest = { showDisconnectDialog = false },
            title = { Text("Disconnect?") },
            text = { Text("GPS tracking will stop.") },
            confirmButton = {
                Button(
                    onClick = {
                        showDisconnectDialog = false
                        onDisconnect()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = TelvalorColors.red),
                ) { Text("Disconnect") }
            },
            dismissButton = {
                OutlinedButton(onClick = { showDisconnectDialog = false }) { Text("Cancel") }
            },
        )
    }

    // Fills the screen inside a 24 dp margin and centres the column both ways.
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The 400 dp cap keeps the layout narrow on wide screens, and the scroll keeps the buttons
        // reachable on short ones, such as a phone in landscape.
        Column(
            modifier = Modifier.widthIn(max = 400.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TelvalorBrand(compact = false)

            // Shown exactly as passed in; while a reset completes, the name can briefly be empty.
            Text(
                participantName,
                color = TelvalorColors.Text,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // The line is left out rather than drawn empty, so spacedBy adds no 16 dp gap around a
            // blank row.
            if (classTitle.isNotEmpty()) {
                Text(classTitle, color = TelvalorColors.textDim, style = MaterialTheme.typography.bodyMedium)
            }
            // The status is shown as sent; only the exact value "confirmed" turns it green.
            StatusBadge(status)

            // Modifier order matters here: clip comes before background so the fill follows the 12
            // dp corners, and padding comes last so it sits inside the fill.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(TelvalorColors.Card)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Six decimals is about 0.1 m, finer than a phone fix; Locale.ROOT keeps the point
                // as the separator on every device language.
                CoordinateRow("Latitude", String.format(Locale.ROOT, "%.6f", latitude))
                // For example, latitude 48.1372 shows as "48.137200" and longitude -0.5 shows as
                // "-0.500000".
                CoordinateRow("Longitude", String.format(Locale.ROOT, "%.6f", longitude))
            }

            // resetting is set before onResetIdentity runs, so the button disables and shows the
            // spinner even if the callback takes time. If the callback changes the name at once,
            // the effect above clears the flag again.
            Button(
                onClick = {
                    resetting = true
                    onResetIdentity()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !resetting,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = TelvalorColors.green,
                    disabledContainerColor = TelvalorColors.buttonDisabledBg,
                ),
            ) {
                // The spinner takes the icon's 16 dp slot, so the button keeps its size while it
                // is disabled.
                if (resetting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // No content description, because the "Reset Identity" text already names the
                    // action.
                    Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
                }
                Spacer(Modifier.width(4.dp))
                Text("Reset Identity")
            }

            // Only opens the confirmation dialog; onDisconnect is called from the dialog's confirm
            // button.
            Button(
                onClick = { showDisconnectDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(containerColor = TelvalorColors.red),
            ) {
                Icon(TelvalorIcons.power, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text("Disconnect")
            }
        }
    }
}

/**
 * The server's participant status as sent ("new", "confirmed", ...). Only a confirmed participant
 * is tracked, so that one alone is shown in green.
 */
@Composable
private fun StatusBadge(status: String) {
    // Compared exactly and case-sensitively, so "Confirmed" gets the gold style. The displayed
    // text is always upper-cased, so "new" reads "NEW".
    val confirmed = status == "confirmed"
    Text(
        status.uppercase(Locale.ROOT),
        color = if (confirmed) TelvalorColors.green else TelvalorColors.gold,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (confirmed) TelvalorColors.SuccessBg else TelvalorColors.Card)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/**
 * SpaceBetween pushes the dim label to the left edge of the card and the value to the right.
 */
@Composable
private fun CoordinateRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = TelvalorColors.textDim, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = TelvalorColors.Text, style = MaterialTheme.typography.bodyMedium)
    }
}
