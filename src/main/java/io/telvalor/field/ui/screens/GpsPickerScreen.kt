/*
 * Lets the user choose a class and then a participant from two read-only dropdowns, and starts
 * tracking for that pair. The chosen ids live in local state seeded from the remembered ones.
 * selectedClass and selectedParticipant are looked up again from classes on each recomposition, so
 * an id missing from the list shows the placeholder and keeps Start disabled. Start either calls
 * onStart directly or goes through the permission request, and startPending carries the tap over
 * to the effect that fires when the grant arrives. The loading flag and the error come from the
 * caller and are only displayed.
 */
package io.telvalor.field.ui.screens

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.telvalor.field.data.api.ParticipantClassResponse
import io.telvalor.field.data.api.ParticipantInfo
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * Picks the participant this device tracks: a class, then a name in it. [preClassId] and
 * [preParticipantId] are the remembered choice (empty for none) and only seed the selection.
 * Tracking needs the location permission, so Start asks for it first and calls [onStart] once it is
 * granted; a denial leaves the screen as it was.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun GpsPickerScreen(
    classes: List<ParticipantClassResponse>,
    preClassId: String,
    preParticipantId: String,
    isLoading: Boolean,
    error: String?,
    onStart: (participantId: String, classId: String) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on the pre-selection, so a new remembered choice from the view model replaces what the
    // fields hold.
    var classId by remember(preClassId) { mutableStateOf(preClassId) }
    // Also keyed on preClassId, so a new remembered class resets the name to preParticipantId
    // rather than keeping one picked by hand. For example, if preClassId changes from "a" to "b",
    // classId becomes "b" and participantId becomes preParticipantId again.
    var participantId by remember(preClassId, preParticipantId) { mutableStateOf(preParticipantId) }
    // The two menus each keep their own open flag, so opening one does not close the other.
    var classExpanded by remember { mutableStateOf(false) }
    var nameExpanded by remember { mutableStateOf(false) }
    // Set when Start was tapped without the permission; the effect below starts once it arrives.
    var startPending by remember { mutableStateOf(false) }

    // null when classId is empty or no longer appears in classes, for example after the list
    // reloads without it.
    val selectedClass = classes.find { it.id == classId }
    // Also null when no name is picked or the id is not in the chosen class; this null is what
    // keeps Start disabled.
    val selectedParticipant = selectedClass?.participants?.find { it.id == participantId }

    // The permission status is observable state, so answering the system dialog recomposes this
    // screen and restarts the effect below with the new key.
    val locationPermission = rememberPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
    // Runs on first composition and on each change of the granted flag. When the permission is
    // already granted at first composition, startPending is still false, so nothing happens. After
    // a denial the key does not change, so the flag stays set, and a later grant while this screen
    // is shown still starts tracking.
    LaunchedEffect(locationPermission.status.isGranted) {
        // The flag is cleared before the call, so a later recomposition cannot start twice.
        if (locationPermission.status.isGranted && startPending && participantId.isNotEmpty()) {
            startPending = false
            // participantId and classId are read from state when the grant arrives, so a name
            // changed after the tap is the one that gets started.
            onStart(participantId, classId)
        }
    }

    // Same centred, padded frame as the other screens.
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Capped at 400 dp wide and scrollable, so the menus and buttons fit on short screens.
        Column(
            modifier = Modifier.widthIn(max = 400.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TelvalorBrand(compact = false)

            // Tapping the anchor field toggles classExpanded through onExpandedChange.
            ExposedDropdownMenuBox(
                expanded = classExpanded,
                onExpandedChange = { classExpanded = it },
            ) {
                // Read-only with a no-op onValueChange: the text only mirrors the selection and
                // shows the placeholder while selectedClass is null.
                OutlinedTextField(
                    value = selectedClass?.title ?: "Select class",
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                    readOnly = true,
                    label = { Text("Class / Group") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = classExpanded) },
                    colors = pickerFieldColors(),
                )
                // Drawn as a popup under the anchor field, so opening it does not push the rest of
                // the column down.
                ExposedDropdownMenu(
                    expanded = classExpanded,
                    onDismissRequest = { classExpanded = false },
                    containerColor = TelvalorColors.Card,
                ) {
                    // One item per class in list order. Picking the same class again also clears
                    // the chosen name.
                    classes.forEach { cls ->
                        DropdownMenuItem(
                            text = { Text(cls.title) },
                            onClick = {
                                // A new class drops the name picked in the previous one.
                                classId = cls.id
                                participantId = ""
                                classExpanded = false
                            },
                        )
                    }
                }
            }

            // The name field and its menu anchor stay disabled until a class is chosen.
            ExposedDropdownMenuBox(
                expanded = nameExpanded,
                onExpandedChange = { nameExpanded = it },
            ) {
                // Shows "#bib name" for the chosen participant through participantLabel, or the
                // placeholder while none is chosen.
                OutlinedTextField(
                    value = selectedParticipant?.let { participantLabel(it) } ?: "Select your name",
                    onValueChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = classId.isNotEmpty()),
                    enabled = classId.isNotEmpty(),
                    readOnly = true,
                    label = { Text("Your Name") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = nameExpanded) },
                    colors = pickerFieldColors(),
                )
                // With no class chosen this menu has no items, and its anchor is disabled as well.
                ExposedDropdownMenu(
                    expanded = nameExpanded,
                    onDismissRequest = { nameExpanded = false },
                    containerColor = TelvalorColors.Card,
                ) {
                    // Uses the class resolved from classes, so the names always come from the
                    // current list.
                    selectedClass?.participants?.forEach { p ->
                        // A participant bound to another device is listed, greyed, and cannot be
                        // picked.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    if (p.isBound) "${participantLabel(p)} (taken)" else participantLabel(p),
                                    color = if (p.isBound) {
                                        // Half alpha marks a taken participant alongside the
                                        // "(taken)" suffix.
                                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                                    } else {
                                        // Free participants use the normal text colour, so they
                                        // stand out from the dimmed, taken ones.
                                        MaterialTheme.colorScheme.onSurface
                                    },
                                )
                            },
                            onClick = {
                                participantId = p.id
                                nameExpanded = false
                            },
                            enabled = !p.isBound,
                        )
                    }
                }
            }

            // The caller's error text is shown as given, between the pickers and Start.
            if (error != null) {
                Text(
                    error,
                    color = TelvalorColors.red,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Enabled only for a participant found in the current list while nothing is loading.
            // Without the permission, startPending must be set before the request is launched, so
            // the effect sees it when the granted key flips.
            Button(
                onClick = {
                    if (locationPermission.status.isGranted) {
                        // When the permission is already granted, onStart is called directly and
                        // startPending is not touched.
                        onStart(participantId, classId)
                    } else {
                        startPending = true
                        locationPermission.launchPermissionRequest()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = selectedParticipant != null && !isLoading,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = TelvalorColors.green,
                    disabledContainerColor = TelvalorColors.buttonDisabledBg,
                    disabledContentColor = TelvalorColors.buttonDisabledText,
                ),
            ) {
                // The spinner replaces the label while loading; the button is disabled during that
                // time anyway.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = TelvalorColors.Text,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Start GPS")
                }
            }

            // The selection is not reported back here; ids only leave this screen through onStart.
            TextButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = TelvalorColors.Accent,
                )
                Spacer(Modifier.width(6.dp))
                Text("Back to mode selection", color = TelvalorColors.Accent)
            }
        }
    }
}

/** "#12 Ann": the bib first, as the start list shows it. */
private fun participantLabel(p: ParticipantInfo): String = "#${p.bib} ${p.name}"

/**
 * Shared by both picker fields. Only the border and label colours are overridden, and everything
 * else keeps the Material defaults.
 */
@Composable
private fun pickerFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = TelvalorColors.green,
    unfocusedBorderColor = TelvalorColors.border,
    focusedLabelColor = TelvalorColors.green,
)
