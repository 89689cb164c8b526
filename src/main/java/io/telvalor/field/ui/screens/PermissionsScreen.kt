/*
 * A Jetpack Compose setup screen that first asks for camera, microphone and fine location
 * permissions in a single prompt, and then offers the streaming setup. Until the caller reports
 * that permissions are granted, it shows only a request button. After that it shows a live preview
 * with mic and GPS toggles, camera and microphone dropdowns, an orientation picker and a connect
 * button. The caller owns all data and selections and gets every user action through callbacks.
 * The screen itself keeps only whether each dialog and dropdown is visible, and it opens the
 * add-camera form by itself whenever the caller supplies a non-null prefilledDevice.
 */
package io.telvalor.field.ui.screens

import android.Manifest
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.ui.components.ControlButton
import io.telvalor.field.ui.components.DiscoveryDialog
import io.telvalor.field.ui.components.IpCameraDialog
import io.telvalor.field.ui.components.OrientationPicker
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.components.TelvalorIcons
import io.telvalor.field.ui.theme.TelvalorColors
import org.webrtc.SurfaceViewRenderer
import java.util.Locale

/** Requests camera, microphone and location permissions; once granted it shows
 *  the preview, the device pickers and the connect button. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun PermissionsScreen(
    permissionsGranted: Boolean,
    cameras: List<CameraOption>,
    microphones: List<String>,
    selectedCameraId: String?,
    selectedMicId: String?,
    micOn: Boolean,
    gpsOn: Boolean,
    isConnecting: Boolean,
    previewRenderer: SurfaceViewRenderer?,
    onPermissionsResult: (Boolean) -> Unit,
    onSelectCamera: (String) -> Unit,
    onSelectMic: (String) -> Unit,
    orientationMode: OrientationMode,
    onSelectOrientation: (OrientationMode) -> Unit,
    onToggleMic: () -> Unit,
    onToggleGps: () -> Unit,
    onAddIpCamera: (
        fingerprint: String?, url: String, username: String?, password: String?, label: String?,
        save: Boolean, passthrough: Boolean, profileToken: String?, scaleTargetWidth: Int?,
    ) -> Unit,
    onForgetSavedDevice: (String) -> Unit,
    onStartDiscovery: () -> Unit,
    onStopDiscovery: () -> Unit,
    onPickDiscovered: (DiscoveredDevice) -> Unit,
    discoveredDevices: List<DiscoveredDevice>,
    isDiscovering: Boolean,
    prefilledDevice: DiscoveredDevice?,
    prefilledCredentials: Pair<String, String> = "" to "",
    onClearPrefilledDevice: () -> Unit,
    onConnect: () -> Unit,
    onSkip: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    // Opened by the "Add IP camera" menu entry or by the prefilledDevice effect below, and closed
    // by the dialog's own dismiss or connect callbacks.
    var showAddCameraDialog by remember { mutableStateOf(false) }
    // Controls whether the discovery dialog is shown; it is set from the camera menu and cleared
    // by the dialog's dismiss or by a new prefilled device.
    var addViaDiscovery by remember { mutableStateOf(false) }

    // A pre-filled device closes discovery and opens the add-camera form.
    LaunchedEffect(prefilledDevice) {
        // The effect is keyed on prefilledDevice, so it reruns only when that value changes. A
        // change back to null does nothing here, because the dialog callbacks already reset the
        // flags.
        if (prefilledDevice != null) {
            // Without this, the discovery list and the add-camera form would both be on screen,
            // since each is drawn whenever its flag is true.
            addViaDiscovery = false
            showAddCameraDialog = true
        }
    }

    // The result callback reports success when camera and microphone are granted, whatever happens
    // to location. For example, {CAMERA=true, RECORD_AUDIO=true, ACCESS_FINE_LOCATION=false} gives
    // true. A missing key compares as not equal to true, so it counts as denied.
    val multiplePermissionsState = rememberMultiplePermissionsState(
        permissions = listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ),
        onPermissionsResult = { results ->
            onPermissionsResult(
                results[Manifest.permission.CAMERA] == true &&
                    results[Manifest.permission.RECORD_AUDIO] == true
            )
        },
    )
    // Covers the case where the permissions are already held without a new prompt, such as on
    // recomposition or return to the screen. Unlike the callback above, this check needs all three
    // permissions, location included, and fires only while the caller still has permissionsGranted
    // false.
    LaunchedEffect(multiplePermissionsState.allPermissionsGranted) {
        if (multiplePermissionsState.allPermissionsGranted && !permissionsGranted) {
            onPermissionsResult(true)
        }
    }

    if (showAddCameraDialog) {
        // Both exits clear the prefilled device, so the next manual "Add IP camera" opens with
        // empty fields and the default title. The fingerprint is null for a manual add. The dialog
        // passes rememberMe before label, but onAddIpCamera takes label before save, so keep this
        // argument order in step with both signatures.
        IpCameraDialog(
            onDismiss = {
                showAddCameraDialog = false
                onClearPrefilledDevice()
            },
            onConnect = { url, username, password, rememberMe, label, onvifToken, scaleWidth, passthrough ->
                val fingerprint = prefilledDevice?.fingerprint
                showAddCameraDialog = false
                onAddIpCamera(fingerprint, url, username, password, label, rememberMe, passthrough, onvifToken, scaleWidth)
                onClearPrefilledDevice()
            },
            initialUrl = prefilledDevice?.streamUrl ?: "",
            initialUsername = prefilledCredentials.first,
            initialPassword = prefilledCredentials.second,
            // Only pass displayName for pre-filled case (discovery / saved re-add)
            initialLabel = prefilledDevice?.displayName ?: "",
            title = if (prefilledDevice != null) "Connect to ${prefilledDevice.displayName}" else "Add IP Camera",
            onvifProfiles = prefilledDevice?.onvifProfiles ?: emptyList(),
        )
    }

    // Saved IP cameras carry ids of the form "saved-<id>", and stripping the prefix gives the bare
    // id handed to the dialog as savedIds. For example, "saved-abc" becomes "abc", while a local
    // camera or an unprefixed IP camera is left out.
    if (addViaDiscovery) {
        val knownIpCamIds = cameras
            .asSequence()
            .filter { it.isIpCamera && it.id.startsWith("saved-") }
            .map { it.id.removePrefix("saved-") }
            .toSet()
        // Picking a device only forwards it. This dialog closes only through onDismiss or when the
        // caller answers with a prefilledDevice, which the effect above turns into the add-camera
        // form.
        DiscoveryDialog(
            isDiscovering = isDiscovering,
            devices = discoveredDevices,
            savedIds = knownIpCamIds,
            onStart = onStartDiscovery,
            onStop = onStopDiscovery,
            onPick = { dev ->
                onPickDiscovered(dev)
            },
            onDismiss = { addViaDiscovery = false },
        )
    }

    // The outer box centres the content, and the column is capped at 400dp and scrolls, so the
    // full settings list stays reachable on short screens.
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 400.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TelvalorBrand(compact = false)
            Text(
                "Grant Permissions",
                style = MaterialTheme.typography.headlineMedium,
                color = TelvalorColors.Text,
            )

            // The two branches make up the whole screen: a request prompt before the grant, and
            // the full setup after it. Only the caller's permissionsGranted flag chooses between
            // them.
            if (!permissionsGranted) {
                Text(
                    "Camera and microphone access is required to stream.",
                    style = MaterialTheme.typography.bodySmall,
                    color = TelvalorColors.textDim,
                )
                Spacer(Modifier.height(16.dp))
                // The system result comes back through the onPermissionsResult lambda given to
                // rememberMultiplePermissionsState, not through this click handler.
                Button(
                    onClick = { multiplePermissionsState.launchMultiplePermissionRequest() },
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(containerColor = TelvalorColors.green),
                ) {
                    Text("Grant Camera & Microphone")
                }
                SecondaryAction(onSkip, onBack)
            } else {
                // The preview card keeps a 4:3 shape even when previewRenderer is null, in which
                // case only the toggle buttons are drawn on the card background.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(4f / 3f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(TelvalorColors.Card),
                ) {
                    if (previewRenderer != null) {
                        // An Android View can have only one parent, and adding it again throws
                        // IllegalStateException. The factory therefore detaches the renderer from
                        // any earlier parent before Compose attaches it here.
                        AndroidView(
                            factory = {
                                (previewRenderer.parent as? ViewGroup)?.removeView(previewRenderer)
                                previewRenderer
                            },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    // The toggles only call back. Their icon and active state follow micOn and
                    // gpsOn, so they change only after the caller updates those values.
                    Column(
                        modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        ControlButton(
                            icon = if (micOn) TelvalorIcons.micOn else TelvalorIcons.micOff,
                            active = micOn,
                            onClick = onToggleMic,
                            contentDescription = "Toggle microphone",
                        )
                        ControlButton(
                            icon = if (gpsOn) TelvalorIcons.gpsOn else TelvalorIcons.gpsOff,
                            active = gpsOn,
                            onClick = onToggleGps,
                            contentDescription = "Toggle GPS",
                        )
                    }
                }

                // Camera selector, including saved IP cameras and ways to add new ones.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Camera", style = MaterialTheme.typography.labelMedium,
                        color = TelvalorColors.textDim)
                    // Each dropdown keeps its own remembered open flag, and every menu action sets
                    // it back to false so the menu closes after a choice.
                    var cameraExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = cameraExpanded,
                        onExpandedChange = { cameraExpanded = it },
                    ) {
                        // Shows the placeholder when no camera is selected or when
                        // selectedCameraId is not in the current list.
                        val selectedLabel =
                            cameras.find { it.id == selectedCameraId }?.label ?: "Select camera"
                        // The field is read-only and ignores edits. It serves only as the
                        // menuAnchor that positions and opens the menu.
                        OutlinedTextField(
                            value = selectedLabel,
                            onValueChange = {},
                            modifier = Modifier.fillMaxWidth().menuAnchor(),
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = cameraExpanded) },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = TelvalorColors.green,
                                unfocusedBorderColor = TelvalorColors.border,
                            ),
                        )
                        ExposedDropdownMenu(
                            expanded = cameraExpanded,
                            onDismissRequest = { cameraExpanded = false },
                            containerColor = TelvalorColors.Card,
                        ) {
                            // Saved IP cameras get a row with a forget button. Selecting passes
                            // the full prefixed id, while forgetting passes the id with "saved-"
                            // removed, the same form used for knownIpCamIds.
                            cameras.forEach { cam ->
                                if (cam.isIpCamera && cam.id.startsWith("saved-")) {
                                    IpCameraRow(
                                        label = cam.label,
                                        onClick = {
                                            onSelectCamera(cam.id)
                                            cameraExpanded = false
                                        },
                                        onForget = {
                                            onForgetSavedDevice(cam.id.removePrefix("saved-"))
                                            cameraExpanded = false
                                        },
                                    )
                                } else {
                                    DropdownMenuItem(
                                        text = { Text(cam.label) },
                                        onClick = {
                                            onSelectCamera(cam.id)
                                            cameraExpanded = false
                                        },
                                    )
                                }
                            }
                            // These two entries are always added after the camera list, so they
                            // are still there when cameras is empty.
                            DropdownMenuItem(
                                text = { Text("Discover cameras") },
                                onClick = {
                                    cameraExpanded = false
                                    addViaDiscovery = true
                                },
                            )
                            DropdownMenuItem(
                                text = { Text("Add IP camera") },
                                onClick = {
                                    cameraExpanded = false
                                    showAddCameraDialog = true
                                },
                            )
                        }
                    }
                }

                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Microphone", style = MaterialTheme.typography.labelMedium,
                        color = TelvalorColors.textDim)
                    var micExpanded by remember { mutableStateOf(false) }
                    ExposedDropdownMenuBox(
                        expanded = micExpanded,
                        onExpandedChange = { micExpanded = it },
                    ) {
                        // Microphones are plain strings, and onSelectMic receives the string
                        // itself, so the selected id is shown as is.
                        OutlinedTextField(
                            value = selectedMicId ?: "Select microphone",
                            onValueChange = {},
                            modifier = Modifier.fillMaxWidth().menuAnchor(),
                            readOnly = true,
                            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = micExpanded) },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = TelvalorColors.green,
                                unfocusedBorderColor = TelvalorColors.border,
                            ),
                        )
                        ExposedDropdownMenu(
                            expanded = micExpanded,
                            onDismissRequest = { micExpanded = false },
                            containerColor = TelvalorColors.Card,
                        ) {
                            // An empty microphones list opens an empty menu, and the field keeps
                            // showing the placeholder.
                            microphones.forEach { mic ->
                                DropdownMenuItem(
                                    text = { Text(mic) },
                                    onClick = {
                                        onSelectMic(mic)
                                        micExpanded = false
                                    },
                                )
                            }
                        }
                    }
                }

                OrientationPicker(current = orientationMode, onChange = onSelectOrientation)

                // Connecting needs only a selected camera id. A microphone is not required, and
                // the id is not checked against the current cameras list.
                val canConnect = selectedCameraId != null && !isConnecting
                Button(
                    onClick = onConnect,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canConnect,
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = TelvalorColors.green,
                        disabledContainerColor = TelvalorColors.buttonDisabledBg,
                    ),
                ) {
                    // The spinner replaces the label while connecting. canConnect is false in that
                    // state, so the button cannot be pressed again.
                    if (isConnecting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = TelvalorColors.Text,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Connect")
                    }
                }
                // The same secondary action is offered in both branches, so skip or back stays
                // reachable after the grant.
                SecondaryAction(onSkip, onBack)
            }
        }
    }
}

/**
 * Skip takes priority when both callbacks are given. When neither is given, nothing is drawn.
 */
@Composable
private fun SecondaryAction(onSkip: (() -> Unit)?, onBack: (() -> Unit)?) {
    when {
        onSkip != null -> TextButton(onClick = onSkip) {
            Text("Skip Permissions", color = TelvalorColors.textDim)
        }
        onBack != null -> TextButton(onClick = onBack) {
            Text("Back", color = TelvalorColors.textDim)
        }
    }
}

/**
 * Uppercases with Locale.ROOT, so the header text does not change with the device language. For
 * example, a Turkish locale would otherwise turn "i" into a dotted capital.
 */
@Composable
internal fun SectionHeader(title: String) {
    Text(
        text = title.uppercase(Locale.ROOT),
        style = MaterialTheme.typography.labelSmall,
        color = TelvalorColors.textDim,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
    )
}

/**
 * The label and the delete icon are two separate tap targets in one row. Because the label is
 * weighted, the icon keeps its size and the label takes the remaining width.
 */
@Composable
internal fun IpCameraRow(label: String, onClick: () -> Unit, onForget: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // clickable is applied before padding, so the padded area is part of the tap target for
        // selecting the camera.
        Text(
            text = label,
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            color = TelvalorColors.Text,
        )
        // The content description includes the label, so screen readers can tell apart the forget
        // buttons of different saved cameras.
        IconButton(onClick = onForget) {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = "Forget $label",
                tint = TelvalorColors.red,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
