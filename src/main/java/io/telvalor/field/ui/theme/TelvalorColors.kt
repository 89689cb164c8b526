package io.telvalor.field.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Telvalor Field brand colors.
 */
object TelvalorColors {
    // Primary brand greens
    val green = Color(0xFF3A8A3A)
    val GreenLight = Color(0xFF4A9A4A)

    // Backgrounds
    val Background = Color(0xFF0A0F0A)
    val Card = Color(0xFF0D150D)
    val border = Color(0xFF1A2E1A)

    // Typography
    val Text = Color(0xFFE0E0E0)
    val textDim = Color(0xFF888888)

    // Status / action colors
    val red = Color(0xFFE04040)
    val gold = Color(0xFFE8C84A)
    val Accent = Color(0xFFFF5800)

    // Semantic colors
    val Transparent = Color.Transparent
    val buttonDisabledBg = Color(0xFF1A1A1A)
    val buttonDisabledText = Color(0xFF555555)
    /**
     * Alpha 0x1F is 31/255, about 12%, so this is red as a faint tint; SuccessBg below uses the
     * same alpha over green.
     */
    val ErrorBg = Color(0x1FE04040)
    val SuccessBg = Color(0x1F3A8A3A)
    val OverlayBg = Color(0x99000000)
}
