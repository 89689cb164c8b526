package io.telvalor.field.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * One chip per [OrientationMode]. Each chip sets its mode rather than toggling it, so exactly one
 * is always selected; the caller stores the choice and passes it back as [current].
 */
@Composable
fun OrientationPicker(current: OrientationMode, onChange: (OrientationMode) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Orientation", style = MaterialTheme.typography.labelMedium, color = TelvalorColors.textDim)
        // The row does not wrap, so every enum entry adds one more chip to the same line.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Entries come in declaration order, so reordering the enum reorders the chips, and a
            // new mode appears here with no other change.
            OrientationMode.entries.forEach { mode ->
                FilterChip(
                    selected = mode == current,
                    onClick = { onChange(mode) },
                    // AUTO -> "Auto", VERTICAL -> "Vertical".
                    label = { Text(mode.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = TelvalorColors.green,
                        selectedLabelColor = TelvalorColors.Text,
                        labelColor = TelvalorColors.textDim,
                    ),
                )
            }
        }
    }
}
