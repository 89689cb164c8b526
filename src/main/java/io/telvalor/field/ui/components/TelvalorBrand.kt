package io.telvalor.field.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.telvalor.field.ui.theme.TelvalorColors

/**
 * The word mark at the top of the join, password and setup screens: the name with the product line
 * under it. [compact] takes the smaller title size where the mark shares the screen with more;
 * [alignEnd] puts the product line under the end of the name instead of its middle.
 */
@Composable
fun TelvalorBrand(compact: Boolean = false, alignEnd: Boolean = false) {
    // The column is as wide as the name, so this alignment only moves the shorter product line
    // beneath it.
    Column(horizontalAlignment = if (alignEnd) Alignment.End else Alignment.CenterHorizontally) {
        Text(
            text = "TELVALOR",
            color = TelvalorColors.green,
            style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            letterSpacing = 4.sp,
        )
        // The product line keeps one size whether or not compact is set; only the name shrinks.
        Text(
            text = "FIELD",
            color = TelvalorColors.textDim,
            style = MaterialTheme.typography.labelMedium,
            letterSpacing = 3.sp,
        )
    }
}
