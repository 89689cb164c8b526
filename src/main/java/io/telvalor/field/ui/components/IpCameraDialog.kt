/*
 * Collects the settings for one network camera in a modal dialog and hands them to the caller
 * through a single onConnect callback. The top-level dialog owns every piece of form state: URL,
 * credentials, label, save flag, chosen ONVIF profile token, stream mode and downscale width. It
 * passes values and setter lambdas down to the private pickers, which hold only their own
 * menu-open flag. Nothing leaves the dialog until Connect is pressed and the URL passes the empty
 * and scheme checks; failures are shown on the URL field instead. The ONVIF profile list, when
 * given, drives both the stream picker and the widths the downscale picker offers.
 */
package io.telvalor.field.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import io.telvalor.field.discovery.OnvifClient
import io.telvalor.field.ui.theme.TelvalorColors
import io.telvalor.field.webrtc.WebRTCConfig

/**
 * Dialog for entering IP camera connection details.
 *
 * @param onConnect Called with (url, username, password, rememberMe, label, onvifToken,
 *   scaleWidth, passthrough). `onvifToken` is the selected ONVIF profile when discovery ran.
 *   `passthrough=true` is the 0%-CPU native relay path (no re-encode).
 *   `passthrough=false` triggers a phone-side re-encode; when `scaleWidth` is set, frames are
 *   also downscaled (helps budget phones).
 * @param onvifProfiles When ONVIF probe succeeded, this list is rendered as a stream picker.
 */
@Composable
fun IpCameraDialog(
    onDismiss: () -> Unit,
    onConnect: (
        url: String,
        username: String?,
        password: String?,
        rememberMe: Boolean,
        label: String?,
        onvifToken: String?,
        scaleWidth: Int?,
        passthrough: Boolean,
    ) -> Unit,
    initialUrl: String = "",
    initialUsername: String = "",
    initialPassword: String = "",
    initialLabel: String = "",
    title: String = "Add IP Camera",
    onvifProfiles: List<OnvifClient.Profile> = emptyList(),
) {
    // These `remember` calls have no key, so the initial values are read only on first
    // composition; if the caller later passes different initial strings, the fields keep what is
    // already held.
    var url by remember { mutableStateOf(initialUrl) }
    var username by remember { mutableStateOf(initialUsername) }
    var password by remember { mutableStateOf(initialPassword) }
    var label by remember { mutableStateOf(initialLabel) }
    // Starts checked, so a camera is saved unless the user clears the box.
    var rememberMe by remember { mutableStateOf(true) }
    // Holds the message shown under the URL field; non-null also switches that field into its
    // error styling.
    var urlError by remember { mutableStateOf<String?>(null) }
    // Keyed on the profile list, so a new list resets the choice to its largest-area profile; for
    // example, 1920x1080 beats 1280x720. An empty list gives null, which is later passed to
    // onConnect as the token.
    var selectedToken by remember(onvifProfiles) {
        // Default to the highest-resolution profile when discovery ran.
        mutableStateOf(onvifProfiles.maxByOrNull { it.width * it.height }?.token)
    }
    // null = native resolution; otherwise a smaller stream width the user picked.
    var scaleWidth by remember { mutableStateOf<Int?>(null) }
    // Default to passthrough (0% CPU). User can untoggle to choose re-encode + downscale.
    var passthrough by remember { mutableStateOf(true) }

    // Tapping outside the dialog or pressing back calls the same onDismiss as the Cancel button.
    Dialog(onDismissRequest = onDismiss) {
        // Modifier order matters: the card is clipped and painted first, and then padded, so the
        // scrolling content stays inside the 20 dp inset.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(TelvalorColors.Card)
                .padding(20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = title,
                color = TelvalorColors.Text,
                style = MaterialTheme.typography.titleLarge,
            )

            Text(
                text = "Enter the URL of your network camera. " +
                    "Credentials are optional — include them if the camera requires authentication.",
                color = TelvalorColors.textDim,
                style = MaterialTheme.typography.bodySmall,
            )

            // Any edit clears urlError at once, so a stale validation message never lingers while
            // the user retypes.
            OutlinedTextField(
                value = url,
                onValueChange = { url = it; urlError = null },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Camera URL") },
                placeholder = { Text("rtsp://192.168.1.100:554/stream") },
                supportingText = urlError?.let { { Text(it) } },
                isError = urlError != null,
                singleLine = true,
                colors = fieldColors(),
            )

            OutlinedTextField(
                value = label,
                onValueChange = { label = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name (optional)") },
                placeholder = { Text("Front door") },
                singleLine = true,
                colors = fieldColors(),
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedTextField(
                    value = username,
                    onValueChange = { username = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Username") },
                    singleLine = true,
                    colors = fieldColors(),
                )
                // The password is only masked on screen. The stored state is the plain text that
                // onConnect receives.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    colors = fieldColors(),
                )
            }

            // Stream picker — only visible when ONVIF discovery found profiles.
            if (onvifProfiles.isNotEmpty()) {
                // The picker gets the token and a setter rather than owning the selection. The
                // choice therefore lives in this dialog and survives the picker being hidden or
                // recomposed.
                ProfilePicker(
                    profiles = onvifProfiles,
                    selectedToken = selectedToken,
                    onSelect = { selectedToken = it },
                )
            }

            // Mode picker: passthrough (0% CPU) vs re-encode (CPU, controls quality + scale).
            ModePicker(passthrough = passthrough, onPassthroughChange = { passthrough = it })

            // Scale picker only matters when re-encoding. Hidden in passthrough mode.
            if (!passthrough) {
                // With no ONVIF profiles, or no match for the token, this is null. ScalePicker
                // then gets no source width and offers every downscale option.
                val selectedProfile = onvifProfiles.firstOrNull { it.token == selectedToken }
                ScalePicker(
                    sourceWidth = selectedProfile?.width,
                    selectedWidth = scaleWidth,
                    onSelect = { scaleWidth = it },
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The checkbox and the label text are separate; only the box itself toggles
                // rememberMe.
                Checkbox(
                    checked = rememberMe,
                    onCheckedChange = { rememberMe = it },
                    colors = CheckboxDefaults.colors(checkedColor = TelvalorColors.green),
                )
                Text(
                    text = "Save this camera for quick access",
                    color = TelvalorColors.Text,
                )
            }

            // Protocol hint
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    text = "Supported protocols:",
                    color = TelvalorColors.textDim,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // These rows are static hints and take no part in validation; isValidCameraUrl
                // decides what is accepted.
                ProtocolExample("rtsp://", "192.168.1.100:554/stream",
                    "RTSP — most IP cameras")
                ProtocolExample("http://", "192.168.1.100/mjpeg",
                    "MJPEG over HTTP")
                ProtocolExample("rtmp://", "192.168.1.100/live/stream",
                    "RTMP stream")
            }

            // Buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel discards all entered values, since the form state is local to this
                // composition.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = TelvalorColors.Text,
                    ),
                ) {
                    Text("Cancel")
                }
                Button(
                    onClick = {
                        val trimmedUrl = url.trim()
                        if (trimmedUrl.isEmpty()) {
                            urlError = "Please enter a URL"
                            return@Button
                        }
                        if (!isValidCameraUrl(trimmedUrl)) {
                            urlError = "URL must start with rtsp://, http://, or rtmp://"
                            return@Button
                        }
                        onConnect(
                            trimmedUrl,
                            username.trim().ifEmpty { null },
                            password.ifEmpty { null },
                            rememberMe,
                            label.trim().ifEmpty { null },
                            selectedToken,
                            scaleWidth,
                            passthrough,
                        )
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = TelvalorColors.green,
                    ),
                ) {
                    Text("Connect")
                }
            }
        }
    }
}

/**
 * Shows the ONVIF profiles as a read-only dropdown and reports the tapped profile's token through
 * onSelect. The selection itself lives in the caller's state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ProfilePicker(
    profiles: List<OnvifClient.Profile>,
    selectedToken: String?,
    onSelect: (String) -> Unit,
) {
    // Only the open/closed state of the menu is owned here.
    var expanded by remember { mutableStateOf(false) }
    // If the token matches no profile, the first profile is shown as selected, although the
    // caller's token is unchanged until the user picks one. "Auto" appears only when the list is
    // empty.
    val selected = profiles.firstOrNull { it.token == selectedToken } ?: profiles.firstOrNull()
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = "Stream",
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.labelMedium,
        )
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it },
        ) {
            // The field is read-only and ignores edits; menuAnchor makes it the anchor that
            // ExposedDropdownMenuBox opens the menu from and toggles on tap.
            OutlinedTextField(
                value = selected?.displayName() ?: "Auto",
                onValueChange = {},
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                colors = fieldColors(),
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                containerColor = TelvalorColors.Card,
            ) {
                // Each item reports its profile's token and then closes the menu. Picking the
                // profile that is already selected just re-sends the same token.
                profiles.forEach { profile ->
                    DropdownMenuItem(
                        text = { Text(profile.displayName()) },
                        onClick = {
                            onSelect(profile.token)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Lets the user choose a target width for re-encoding, or null for the native width, from the
 * configured downscale list. The list is narrowed by the source width when one is known.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScalePicker(
    sourceWidth: Int?,
    selectedWidth: Int?,
    onSelect: (Int?) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // Only show widths strictly smaller than the source — larger scaling is a no-op.
    val options = if (sourceWidth != null) WebRTCConfig.IP_DOWNSCALE_OPTIONS.filter { it < sourceWidth }
    else WebRTCConfig.IP_DOWNSCALE_OPTIONS
    // Builds the text for the field and for each menu entry. A null width with a known 1920 source
    // reads "Native (1920 px wide)", and with no source just "Native". A width of 640 reads "640
    // px wide".
    fun labelFor(width: Int?): String =
        if (width == null) "Native${sourceWidth?.let { " ($it px wide)" } ?: ""}"
        else "$width px wide"

    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = "Downscale (helps budget phones keep up with the encoder)",
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.labelMedium,
        )
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = it },
        ) {
            // The field shows labelFor of whatever width the caller holds, whether or not that
            // width is among the current filtered options.
            OutlinedTextField(
                value = labelFor(selectedWidth),
                onValueChange = {},
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                colors = fieldColors(),
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                containerColor = TelvalorColors.Card,
            ) {
                // Native (null) comes first, so a picked width can be undone before connecting.
                (listOf(null) + options).forEach { option ->
                    DropdownMenuItem(
                        text = { Text(labelFor(option)) },
                        onClick = {
                            onSelect(option)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Presents the single passthrough flag as two mutually exclusive chips, with a helper line that
 * changes with the mode.
 */
@Composable
private fun ModePicker(
    passthrough: Boolean,
    onPassthroughChange: (Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = "Stream mode",
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both chips read the same boolean, one direct and one negated, so exactly one is
            // always selected. Tapping the already selected chip re-sends the value it already
            // has.
            FilterChip(
                selected = passthrough,
                onClick = { onPassthroughChange(true) },
                label = { Text("Passthrough — 0% CPU") },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = TelvalorColors.green,
                    selectedLabelColor = TelvalorColors.Text,
                    labelColor = TelvalorColors.textDim,
                ),
            )
            FilterChip(
                selected = !passthrough,
                onClick = { onPassthroughChange(false) },
                label = { Text("Re-encode — controlled quality") },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = TelvalorColors.green,
                    selectedLabelColor = TelvalorColors.Text,
                    labelColor = TelvalorColors.textDim,
                ),
            )
        }
        // The helper text is chosen from the same flag, so it always matches the highlighted chip.
        Text(
            text = if (passthrough)
                "Native quality, 0% CPU. Best for cameras with good bitrate + periodic keyframes."
            else
                "Phone re-encodes video. Controls bitrate & keyframes. Use downscale to avoid encoder limits.",
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 10.sp),
        )
    }
}

/**
 * Gives every text field here the same palette, including the read-only dropdown anchors in both
 * pickers. Because it is composable, it must be called from composition, as all its call sites do.
 */
@Composable
private fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    cursorColor = TelvalorColors.green,
    focusedBorderColor = TelvalorColors.green,
    unfocusedBorderColor = TelvalorColors.border,
    focusedLabelColor = TelvalorColors.green,
)

/**
 * Renders one supported-scheme hint: the scheme and sample address joined in monospace, with a
 * dimmer description underneath.
 */
@Composable
private fun ProtocolExample(scheme: String, example: String, description: String) {
    Column {
        Text(
            text = "$scheme$example",
            color = TelvalorColors.green,
            style = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
            ),
        )
        Text(
            text = description,
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
        )
    }
}

private fun isValidCameraUrl(url: String): Boolean {
    return url.startsWith("rtsp://", ignoreCase = true) ||
            url.startsWith("http://", ignoreCase = true) ||
            url.startsWith("https://", ignoreCase = true) ||
            url.startsWith("rtmp://", ignoreCase = true)
}
