/*
 * Shows a centered form that asks for a broadcast password and hands it to the caller. The typed
 * text lives in local remembered state, while the caller owns the error message, the loading flag
 * and what submit and back do. Submitting works from the Continue button or the keyboard's Go key,
 * and both paths need a non-blank password and no load in progress. While loading, the button
 * shows a spinner in place of its label.
 */
package io.telvalor.field.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.telvalor.field.ui.components.TelvalorBrand
import io.telvalor.field.ui.theme.TelvalorColors

@Composable
fun PasswordScreen(
    error: String?,
    isLoading: Boolean,
    onSubmit: (String) -> Unit,
    onBack: () -> Unit,
) {
    // The password is kept with remember, so it lasts across recompositions but is lost if the
    // composable leaves the composition.
    var password by remember { mutableStateOf("") }

    // Fills the screen with 24dp of padding and centers the form in both directions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The form is at most 400dp wide, so it stays narrow on tablets, and its children are
        // spaced 20dp apart.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
            modifier = Modifier.widthIn(max = 400.dp),
        ) {
            TelvalorBrand(compact = false)

            Text(
                "This broadcast requires a password",
                color = TelvalorColors.textDim,
                style = MaterialTheme.typography.bodyMedium,
            )

            // The keyboard Go action is not disabled along with the button, so onGo checks the
            // same rule itself. For example, "   " is blank and submits nothing, and no submit
            // happens while isLoading is true.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = {
                    if (password.isNotBlank() && !isLoading) onSubmit(password)
                }),
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = TelvalorColors.green,
                    focusedBorderColor = TelvalorColors.green,
                    unfocusedBorderColor = TelvalorColors.border,
                    focusedLabelColor = TelvalorColors.green,
                ),
            )

            // The message shows only when error is non-null. An empty string still adds a line and
            // an extra 20dp gap.
            if (error != null) {
                Text(
                    error,
                    color = TelvalorColors.red,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }

            // The password goes to onSubmit untrimmed, so "  abc " is sent with its spaces.
            // Disabling the button while loading stops repeated submits.
            Button(
                onClick = { onSubmit(password) },
                modifier = Modifier.fillMaxWidth(),
                enabled = password.isNotBlank() && !isLoading,
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.buttonColors(
                    containerColor = TelvalorColors.green,
                    disabledContainerColor = TelvalorColors.buttonDisabledBg,
                ),
            ) {
                // The 18dp spinner replaces the label so the button keeps roughly its normal
                // height.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = TelvalorColors.Text,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Continue")
                }
            }

            // Back calls onBack directly, even while loading, and does not clear the typed
            // password.
            TextButton(onClick = onBack) {
                Text("Back", color = TelvalorColors.textDim, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
