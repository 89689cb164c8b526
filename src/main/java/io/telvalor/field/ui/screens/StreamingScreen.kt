/*
 * Builds the live-stream screen entirely from values and callbacks handed in by the caller.
 * StreamingScreen stacks three layers in one Box: a scrolling column, the lock overlay, and the
 * lock switch. The column holds the preview with its state badge and mic/GPS buttons, a line of
 * stream figures, camera and capture-width dropdowns, the pause and disconnect buttons, the
 * device-info panel and the leave button. Stream actions go out through callbacks, and what is
 * drawn changes only when the caller passes new values. A tap on the mic button, for instance,
 * looks the same until micOn flips. Local state is limited to the disconnect dialog, two in-flight
 * flags and each dropdown's expanded flag.
 */
package io.telvalor.field.ui.screens

import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.ui.components.ControlButton
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.ui.components.ScreenLockOverlay
import io.telvalor.field.ui.components.ScreenLockToggle
import io.telvalor.field.ui.components.TelvalorIcons
import io.telvalor.field.ui.theme.TelvalorColors
import org.webrtc.SurfaceViewRenderer

/**
 * The live stream: the same preview as the setup screen with the connection's state and figures,
 * and the controls that act on the running stream. Every value comes from the caller; the screen
 * keeps only its dialog and the in-flight flags of its buttons. While [isScreenLocked] the whole
 * screen is covered except the lock switch, so a pocket touch cannot pause or disconnect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StreamingScreen(
    previewRenderer: SurfaceViewRenderer?,
    connectionState: String,
    isReconnecting: Boolean,
    isLive: Boolean,
    resolutionLabel: String?,
    fpsLabel: String?,
    bitrateLabel: String?,
    micOn: Boolean,
    gpsOn: Boolean,
    cameras: List<CameraOption>,
    selectedCameraId: String?,
    isPaused: Boolean,
    captureMaxWidths: List<Int>,
    userCaptureMaxWidth: Int,
    serverPinnedMaxWidth: Int,
    isScreenLocked: Boolean,
    showDeviceInfo: Boolean,
    deviceInfo: DeviceInfoData,
    onToggleMic: () -> Unit,
    onToggleGps: () -> Unit,
    onSwitchCamera: (String) -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onSelectCaptureMaxWidth: (Int) -> Unit,
    onScreenLockChange: (Boolean) -> Unit,
    onDisconnect: () -> Unit,
    onLeave: () -> Unit,
) {
    // Disconnect is a two-step action: the red button only raises this flag, and onDisconnect is
    // called only from the dialog's confirm button.
    var showDisconnectDialog by remember { mutableStateOf(false) }
    // Becomes true on confirm, and nothing in this composable clears it. The disconnect button
    // then stays disabled with a spinner for as long as this screen remains composed.
    var disconnecting by remember { mutableStateOf(false) }
    // Set on tap and cleared when isPaused changes, so the button spins until the stream has
    // actually parked or resumed.
    var pauseToggling by remember { mutableStateOf(false) }
    // Keyed on isPaused, so it runs once on first composition (clearing an already-false flag) and
    // again on every change of isPaused. If a tap never leads to a change of isPaused, the pause
    // button stays disabled.
    LaunchedEffect(isPaused) { pauseToggling = false }

    // Back or an outside tap only closes the dialog. The stream is untouched and disconnecting
    // stays false.
    if (showDisconnectDialog) {
        AlertDialog(
            onDismissRequest = { showDisconnectDialog = false },
            title = { Text("Disconnect?") },
            text = { Text("You will stop streaming to this broadcast.") },
            confirmButton = {
                Button(
                    onClick = {
                        showDisconnectDialog = false
                        disconnecting = true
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

    // Later children of this Box draw over earlier ones, which is how the overlay and the switch
    // sit above the scrolling content.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                // The bottom inset leaves room for the lock switch pinned over the content.
                .padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 88.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The preview is as wide as the column allows up to 600 dp and is kept at 4:3. At the
            // 600 dp cap it is 450 dp tall; on a 360 dp wide screen the 16 dp side padding leaves
            // 328 dp, so it is 246 dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 600.dp)
                    .aspectRatio(4f / 3f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(TelvalorColors.Card),
            ) {
                // With no renderer only the card colour shows, but the badge and the mic/GPS
                // buttons are still drawn over it.
                if (previewRenderer != null) {
                    // The renderer is shared with the setup screen; a View has one parent, so it is
                    // taken off the previous one before this AndroidView adopts it.
                    AndroidView(
                        factory = {
                            (previewRenderer.parent as? ViewGroup)?.removeView(previewRenderer)
                            previewRenderer
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                // Drawn after the preview so it sits on top of the video, in the top-left corner.
                StateBadge(
                    connectionState = connectionState,
                    isReconnecting = isReconnecting,
                    isLive = isLive,
                    modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                )
                // The mic and GPS buttons float in the preview's top-right corner, one above the
                // other.
                Column(
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Both the icon and the highlighted state follow micOn from the caller. The
                    // click only forwards to onToggleMic, so the button changes once the caller
                    // passes the new value.
                    ControlButton(
                        icon = if (micOn) TelvalorIcons.micOn else TelvalorIcons.micOff,
                        active = micOn,
                        onClick = onToggleMic,
                        contentDescription = "Toggle microphone",
                    )
                    // Same pattern as the mic button, driven by gpsOn and forwarding to
                    // onToggleGps.
                    ControlButton(
                        icon = if (gpsOn) TelvalorIcons.gpsOn else TelvalorIcons.gpsOff,
                        active = gpsOn,
                        onClick = onToggleGps,
                        contentDescription = "Toggle GPS",
                    )
                }
            }

            // Each figure appears once the stream reports it.
            val stats = listOfNotNull(resolutionLabel, fpsLabel, bitrateLabel)
            // Null labels are dropped before joining. With only the resolution and bitrate set,
            // the line shows those two separated by the dot. With all three null, no Text is
            // emitted, so no empty row takes up spacing in the column.
            if (stats.isNotEmpty()) {
                Text(
                    stats.joinToString("  ·  "),
                    color = TelvalorColors.textDim,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // The controls are capped at 400 dp wide and centred by the outer column.
            Column(
                modifier = Modifier.widthIn(max = 400.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Choosing an entry calls onSwitchCamera at once. This screen has no
                // pending-switch state of its own.
                CameraSwitcher(cameras, selectedCameraId, onSwitchCamera)
                // Gets the user's pick and the server's pin separately, so it can show both.
                CaptureWidthPicker(captureMaxWidths, userCaptureMaxWidth, serverPinnedMaxWidth, onSelectCaptureMaxWidth)

                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The tap decides between resume and pause from isPaused as it is at that
                    // moment. Setting pauseToggling first disables the button, so a second tap
                    // cannot send the same request twice before the state changes.
                    Button(
                        onClick = {
                            pauseToggling = true
                            if (isPaused) onResume() else onPause()
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !pauseToggling,
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = TelvalorColors.green,
                            disabledContainerColor = TelvalorColors.buttonDisabledBg,
                        ),
                    ) {
                        // While a request is in flight the spinner replaces the icon. The label
                        // still follows isPaused, so it reads "Pause" while a pause is on its way.
                        if (pauseToggling) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            // The icon shows the action the tap will take: play while paused,
                            // pause while streaming.
                            Icon(
                                if (isPaused) Icons.Default.PlayArrow else TelvalorIcons.pause,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = Color.White,
                            )
                        }
                        Spacer(Modifier.width(6.dp))
                        Text(if (isPaused) "Resume" else "Pause")
                    }
                    // Only opens the confirmation dialog. It is disabled once a disconnect has
                    // been confirmed.
                    Button(
                        onClick = { showDisconnectDialog = true },
                        modifier = Modifier.weight(1f),
                        enabled = !disconnecting,
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = TelvalorColors.red,
                            disabledContainerColor = TelvalorColors.buttonDisabledBg,
                        ),
                    ) {
                        // The spinner shows from confirmation until the caller removes this
                        // screen, because disconnecting is never reset here.
                        if (disconnecting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Icon(TelvalorIcons.power, contentDescription = null, modifier = Modifier.size(14.dp))
                        }
                        Spacer(Modifier.width(6.dp))
                        Text("Disconnect")
                    }
                }

                // The server asks for this panel (request-info); the view model owns the flag.
                AnimatedVisibility(visible = showDeviceInfo) {
                    DeviceInfoPanel(deviceInfo)
                }

                // Unlike Disconnect, leaving goes straight to onLeave with no confirmation dialog.
                TextButton(
                    onClick = onLeave,
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                ) {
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

        // The overlay is composed only while locked. As a later child of the Box, it covers the
        // scrolling column beneath it.
        if (isScreenLocked) {
            ScreenLockOverlay()
        }
        // Declared after the overlay and raised by its own zIndex, so it stays usable while locked.
        ScreenLockToggle(
            checked = isScreenLocked,
            onToggle = onScreenLockChange,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
        )
    }
}

/**
 * The connection's state text from the view model, with a spinner while it recovers, and beside
 * it a "LIVE" mark while the broadcast itself is on air (the server's broadcast-status). The two
 * are independent: a device can stream to a broadcast that is not live yet.
 */
@Composable
private fun StateBadge(
    connectionState: String,
    isReconnecting: Boolean,
    isLive: Boolean,
    modifier: Modifier,
) {
    // The state chip is always shown, and the LIVE chip is added beside it only when isLive is
    // true.
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Translucent chip so the state text stays readable over the video.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(TelvalorColors.OverlayBg)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The spinner is added in front of the text while reconnecting. The text itself is
            // still whatever connectionState the caller passes.
            if (isReconnecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(10.dp),
                    color = TelvalorColors.gold,
                    strokeWidth = 1.5.dp,
                )
            }
            Text(connectionState, color = TelvalorColors.Text, style = MaterialTheme.typography.labelMedium)
        }
        // Depends only on isLive, not on the connection state or isReconnecting, so the chip can
        // show during a reconnect.
        if (isLive) {
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(TelvalorColors.ErrorBg)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Box(Modifier.size(8.dp).clip(CircleShape).background(TelvalorColors.red))
                Text("LIVE", color = TelvalorColors.red, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/**
 * A read-only dropdown of the cameras passed in. The field shows the label of the camera whose id
 * matches selectedCameraId, and choosing an entry closes the menu and reports that camera's id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CameraSwitcher(
    cameras: List<CameraOption>,
    selectedCameraId: String?,
    onSwitchCamera: (String) -> Unit,
) {
    // Whether the menu is open is kept per composition of this switcher and is not reported to the
    // caller.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Camera", style = MaterialTheme.typography.labelMedium, color = TelvalorColors.textDim)
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
            // Falls back to "Select camera" when selectedCameraId is null or matches no camera in
            // the list. Typing is disabled; tapping the anchored field toggles the menu instead.
            OutlinedTextField(
                value = cameras.find { it.id == selectedCameraId }?.label ?: "Select camera",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                colors = streamingFieldColors(),
            )
            // Dismissing by an outside tap closes the menu without calling onSwitchCamera.
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                containerColor = TelvalorColors.Card,
            ) {
                // Entries appear in list order. Picking the camera that is already selected still
                // calls onSwitchCamera with its id.
                cameras.forEach { cam ->
                    DropdownMenuItem(
                        text = { Text(cam.label) },
                        onClick = {
                            expanded = false
                            onSwitchCamera(cam.id)
                        },
                    )
                }
            }
        }
    }
}

/**
 * The user's ceiling on the capture width; 0 is "Auto" (no ceiling of the user's). While the server
 * has pinned a width, the view model keeps a different pick without applying it, so the pin is
 * shown under the field.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CaptureWidthPicker(
    widths: List<Int>,
    userMaxWidth: Int,
    serverPinnedMaxWidth: Int,
    onSelect: (Int) -> Unit,
) {
    // Local open/closed state, the same as in the camera switcher.
    var expanded by remember { mutableStateOf(false) }
    // 0 is written as "Auto"; any other value becomes its pixel count, so 1280 becomes "1280 px
    // wide". The field, the menu entries and the server note all use this same text.
    fun labelFor(width: Int): String = if (width == 0) "Auto" else "$width px wide"
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Capture width", style = MaterialTheme.typography.labelMedium, color = TelvalorColors.textDim)
        ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
            // Shows the user's own pick, not the server's pin. That is why the pin gets a separate
            // note below.
            OutlinedTextField(
                value = labelFor(userMaxWidth),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                colors = streamingFieldColors(),
            )
            // The menu always starts with Auto, because 0 is prepended to the offered widths. With
            // widths [640, 1280] it lists Auto, 640 px wide and 1280 px wide, and each choice is
            // passed to onSelect unchanged.
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                containerColor = TelvalorColors.Card,
            ) {
                (listOf(0) + widths).forEach { width ->
                    DropdownMenuItem(
                        text = { Text(labelFor(width)) },
                        onClick = {
                            expanded = false
                            onSelect(width)
                        },
                    )
                }
            }
        }
        // Only a positive pin is shown. With a pin of 720 the note reads "Set by the server: 720
        // px wide", and with 0 nothing is shown.
        if (serverPinnedMaxWidth > 0) {
            Text(
                "Set by the server: ${labelFor(serverPinnedMaxWidth)}",
                style = MaterialTheme.typography.bodySmall,
                color = TelvalorColors.gold,
            )
        }
    }
}

/** What the server asked for with request-info; the camera row joins its name and resolution. */
@Composable
private fun DeviceInfoPanel(info: DeviceInfoData) {
    // A divider and then five label/value rows, each value shown exactly as it comes in
    // DeviceInfoData.
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        HorizontalDivider(color = TelvalorColors.Accent)
        DeviceInfoRow("Device", info.deviceName)
        DeviceInfoRow("Camera", info.cameraLabel)
        DeviceInfoRow("Microphone", info.micLabel)
        DeviceInfoRow("GPS", info.gpsStatus)
        DeviceInfoRow("Version", info.appVersion)
    }
}

/**
 * Puts the label at the left edge and the value at the right edge of the full width.
 */
@Composable
private fun DeviceInfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = TelvalorColors.textDim, style = MaterialTheme.typography.bodySmall)
        Text(value, color = TelvalorColors.Text, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shared by both dropdowns so their borders match: green when focused, the theme border colour
 * otherwise.
 */
@Composable
private fun streamingFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = TelvalorColors.green,
    unfocusedBorderColor = TelvalorColors.border,
)
