package io.telvalor.field.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The only scheme here. Surface and surfaceVariant both use Card, so variant containers look the
 * same as cards.
 */
private val TelvalorDarkColorScheme = darkColorScheme(
    primary = TelvalorColors.Green,
    onPrimary = Color.White,
    secondary = TelvalorColors.GreenLight,
    onSecondary = Color.White,
    background = TelvalorColors.Background,
    onBackground = TelvalorColors.Text,
    surface = TelvalorColors.Card,
    onSurface = TelvalorColors.Text,
    surfaceVariant = TelvalorColors.Card,
    onSurfaceVariant = TelvalorColors.TextDim,
    error = TelvalorColors.Red,
    onError = Color.White,
    outline = TelvalorColors.Border,
)

@Composable
fun TelvalorFieldTheme(
    content: @Composable () -> Unit
) {
    // This always applies the dark scheme, whatever the system dark-mode setting.
    MaterialTheme(
        colorScheme = TelvalorDarkColorScheme,
        typography = telvalorTypography,
        content = content
    )
}
