/*
 * Shows a black full-screen splash with a centered logo and small spinner while a caller-supplied
 * suspend check runs once, then calls one of two callbacks depending on whether the check returned
 * true.
 */
package io.telvalor.field.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.dp
import io.telvalor.field.R
import io.telvalor.field.ui.theme.TelvalorColors

@Composable
fun SplashScreen(
    onSessionRestored: () -> Unit,
    onNoSession: () -> Unit,
    tryRestore: suspend () -> Boolean
) {
    // Keyed on Unit, so the check starts once when the screen enters composition and is not
    // relaunched on recomposition; leaving composition cancels the coroutine.
    LaunchedEffect(Unit) {
        // Exactly one callback runs per completed check; if tryRestore throws, neither runs.
        if (tryRestore()) onSessionRestored() else onNoSession()
    }

    Box(
        Modifier.fillMaxSize().background(Color.Black),
        Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // FilterQuality.High smooths the bitmap when it is scaled into the 128dp box.
            Image(
                bitmap = ImageBitmap.imageResource(R.drawable.splash_logo),
                contentDescription = "Telvalor",
                modifier = Modifier.size(128.dp),
                filterQuality = FilterQuality.High
            )
            // No progress value is passed, so the spinner is indeterminate.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = TelvalorColors.green,
                strokeWidth = 2.dp
            )
        }
    }
}
