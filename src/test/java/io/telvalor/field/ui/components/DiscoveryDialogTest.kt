/*
 * Shows DiscoveryDialog in an activity built by Robolectric and records in calls each callback the
 * dialog fires. scanning and open are kept in Compose state, so changing them recomposes the
 * dialog. The expected sequence is: start before any click, nothing for the saved Porch, a pick of
 * fp-2 for Garage, start again from Rescan, dismiss from Close, and stop last.
 */
package io.telvalor.field.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.telvalor.field.discovery.DiscoveredDevice
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoveryDialogTest {
    // An activity built directly: the manifest registers no bare ComponentActivity to launch.
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun scansWhileOpenAndPicksOnlyUnsavedDevices() {
        val calls = mutableListOf<String>()
        var scanning by mutableStateOf(true)
        var open by mutableStateOf(true)
        val saved = DiscoveredDevice("fp-1", "Porch", "127.0.0.1", source = DiscoveredDevice.Source.ONVIF)
        val fresh = DiscoveredDevice("fp-2", "Garage", "127.0.0.2", source = DiscoveredDevice.Source.MDNS)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            if (open) DiscoveryDialog(
                isDiscovering = scanning,
                devices = listOf(saved, fresh),
                savedIds = setOf("fp-1"),
                onStart = { calls += "start" },
                onStop = { calls += "stop" },
                onPick = { calls += "pick ${it.fingerprint}" },
                onDismiss = { calls += "dismiss"; open = false },
            )
        }
        // While scanning, the scan button reads Scanning… and cannot be pressed.
        rule.onNodeWithText("Scanning…").assertIsNotEnabled()
        rule.onNodeWithText("Porch").performClick()
        rule.onNodeWithText("Garage").performClick()
        // Ending the scan turns the same button into an enabled Rescan.
        scanning = false
        rule.onNodeWithText("Rescan").assertIsEnabled().performClick()
        rule.onNodeWithText("Close").performClick()
        // waitForIdle lets the recomposition after open = false finish before calls is checked.
        rule.waitForIdle()
        assertEquals(listOf("start", "pick fp-2", "start", "dismiss", "stop"), calls)
    }
}
