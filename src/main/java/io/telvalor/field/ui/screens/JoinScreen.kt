/*
 * Renders the join form. The user types a session code of up to eight characters and submits it
 * through onJoin, either with the keyboard Go action or with the full-width button. Both paths are
 * gated on a non-blank code and on not loading. Two dialogs change persisted settings: a
 * long-press on the brand mark toggles the HEVC encoder preference, and a text button opens a
 * radio list of the non-local servers. Each setting lives in local Compose state that is seeded
 * from its preference store and written back on every change, while the loading and error display
 * come only from the caller's parameters.
 */
package io.telvalor.field.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.telvalor.field.data.preferences.CodecPreference
import io.telvalor.field.data.preferences.ServerPreference
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * errorMessage is shown under the code field when non-null. isLoading blocks both submit paths and
 * swaps the button label for a spinner. onJoin receives the code exactly as stored, already
 * uppercased.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun JoinScreen(
    errorMessage: String?,
    isLoading: Boolean,
    onJoin: (String) -> Unit,
) {
    // Starts empty, so the join button is disabled until something non-blank is typed.
    var code by remember { mutableStateOf("") }
    var showCodecDialog by remember { mutableStateOf(false) }
    val ctx = LocalContext.current
    // remember reads the stored preference only on first composition. After that, only the switch
    // in the codec dialog changes this value.
    var preferHevc by remember { mutableStateOf(CodecPreference.preferHevc(ctx)) }
    var showServerDialog by remember { mutableStateOf(false) }
    // Seeded once in the same way as preferHevc. Later it changes only through the server dialog's
    // rows, which also persist the choice.
    var selectedServer by remember { mutableStateOf(ServerPreference.selected(ctx)) }

    // Centers the form both ways inside the padded screen.
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Caps the form at 400dp so the field and button do not stretch across wide screens. The
        // 24dp spacing applies between every child, including the conditional error text when
        // present.
        Column(
            modifier = Modifier.widthIn(max = 400.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // Long-press the brand mark to open the encoder codec toggle.
            Box(
                modifier = Modifier.combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                    onLongClick = { showCodecDialog = true },
                ),
            ) {
                TelvalorBrand(alignEnd = true)
            }

            // The dialog is composed only while the flag is true. Dismissing by tapping outside or
            // pressing Close both reset it.
            if (showCodecDialog) {
                AlertDialog(
                    onDismissRequest = { showCodecDialog = false },
                    confirmButton = {
                        TextButton(onClick = { showCodecDialog = false }) { Text("Close") }
                    },
                    title = { Text("Encoder codec") },
                    text = {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                "Default is H.264 — best packet-loss recovery for real-time WebRTC. " +
                                    "Enable HEVC only if upload bandwidth is the bottleneck on this device.",
                                color = TelvalorColors.textDim,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each toggle updates the local state and persists it immediately.
                                // There is no apply step, so Close only hides the dialog.
                                Switch(
                                    checked = preferHevc,
                                    onCheckedChange = { checked ->
                                        preferHevc = checked
                                        CodecPreference.setPreferHevc(ctx, checked)
                                    },
                                )
                                // The label follows the switch state, so it always names the codec
                                // currently chosen.
                                Text(
                                    if (preferHevc) "Prefer HEVC (H.265)"
                                    else "Use H.264",
                                )
                            }
                        }
                    },
                )
            }
            Text(
                text = "Connect your device",
                color = TelvalorColors.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The length check runs on the raw input before uppercasing, and an over-long edit is
            // dropped entirely. For example, pasting ten characters into an empty field leaves it
            // empty, while typing "ab" stores "AB". The Go action repeats the same guard as
            // canJoin, because the keyboard action is not disabled the way the button is.
            OutlinedTextField(
                value = code,
                onValueChange = { v -> if (v.length <= 8) code = v.uppercase() },
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(
                    fontSize = 28.sp,
                    letterSpacing = 4.sp,
                    textAlign = TextAlign.Center,
                ),
                placeholder = {
                    Text(
                        "ENTER CODE",
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Go,
                ),
                keyboardActions = KeyboardActions(onGo = {
                    if (code.isNotBlank() && !isLoading) onJoin(code)
                }),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = TelvalorColors.green,
                    unfocusedBorderColor = TelvalorColors.border,
                    cursorColor = TelvalorColors.green,
                ),
            )
            // The error sits between the field and the server switcher. It disappears only when
            // the caller passes null again, not when the user edits the code.
            if (errorMessage != null) {
                Text(
                    errorMessage,
                    color = TelvalorColors.red,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }

            // Server switcher — tap to open a dialog with a radio list of the
            // non-local servers.
            TextButton(onClick = { showServerDialog = true }) {
                // Shows the label of the server held in local state, so it updates as soon as a
                // row in the dialog is tapped.
                Text(
                    "Сервер: ${selectedServer.label}",
                    color = TelvalorColors.textDim,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Uses the same show/dismiss pattern as the codec dialog, driven by its own flag.
            if (showServerDialog) {
                AlertDialog(
                    onDismissRequest = { showServerDialog = false },
                    confirmButton = {
                        TextButton(onClick = { showServerDialog = false }) { Text("Закрыть") }
                    },
                    title = { Text("Выбор сервера") },
                    text = {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Local entries are filtered out, so they can never be picked here. If
                            // the stored selection is a local server, none of the listed rows
                            // appears selected.
                            ServerPreference.Server.entries
                                .filterNot { it.isLocal }
                                .forEach { server ->
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .selectable(
                                                selected = (selectedServer == server),
                                                onClick = {
                                                    selectedServer = server
                                                    ServerPreference.setSelected(ctx, server)
                                                },
                                                role = Role.RadioButton,
                                            ),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // onClick is null so the Row's selectable modifier handles
                                        // the tap. This makes the whole row, label included, one
                                        // click target with radio-button semantics.
                                        RadioButton(
                                            selected = (selectedServer == server),
                                            onClick = null,
                                        )
                                        Text(server.label)
                                    }
                                }
                            // The selection is only persisted. Nothing here reconnects, so the new
                            // server takes effect when the next join is made.
                            Text(
                                "Применится при следующем подключении.",
                                color = TelvalorColors.textDim,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    },
                )
            }

            // Applies the same condition as the keyboard Go action, so both submit paths accept
            // and reject the same states.
            val canJoin = code.isNotBlank() && !isLoading
            Button(
                onClick = { onJoin(code) },
                modifier = Modifier.fillMaxWidth(),
                enabled = canJoin,
                colors = ButtonDefaults.buttonColors(
                    containerColor = TelvalorColors.green,
                    disabledContainerColor = TelvalorColors.buttonDisabledBg,
                    disabledContentColor = TelvalorColors.buttonDisabledText,
                ),
                shape = MaterialTheme.shapes.medium,
            ) {
                // While loading, canJoin is false, so the button is disabled and shows only a
                // small spinner sized to fit the label's height.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = TelvalorColors.Text,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // Shown whenever no join is in progress, whether or not a code has been
                    // entered yet.
                    Text("Join the Broadcast")
                }
            }
        }
    }
}
