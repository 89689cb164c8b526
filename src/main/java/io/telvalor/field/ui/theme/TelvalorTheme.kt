package io.telvalor.field.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The only scheme here. Surface and surfaceVariant both use Card, so variant containers look the
 * same as cards.
 */
private val TelvalorDarkColorScheme = darkColorScheme(
    primary = TelvalorColors.green,
    onPrimary = Color.White,
    secondary = TelvalorColors.GreenLight,
    onSecondary = Color.White,
    background = TelvalorColors.Background,
    onBackground = TelvalorColors.Text,
    surface = TelvalorColors.Card,
    onSurface = TelvalorColors.Text,
    surfaceVariant = TelvalorColors.Card,
    onSurfaceVariant = TelvalorColors.textDim,
    error = TelvalorColors.red,
    onError = Color.White,
    outline = TelvalorColors.border,
)

/**
 * Material3's own type scale: the screens pick their sizes by role (headlineMedium, bodySmall,
 * labelMedium, ...) and the app bundles no font of its own.
 */
private val telvalorTypography = Typography()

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
