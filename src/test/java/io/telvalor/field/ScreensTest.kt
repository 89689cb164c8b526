/*
 * Drives MainActivity through its Compose UI under Robolectric, with StandInWorld as the outer
 * rule, so the world is set up before the activity launches and torn down after it closes. Each
 * test first joins with a short code to reach mode selection. It then walks one path: moving
 * between modes; the GPS participant picker, server confirmation, location display, identity reset
 * and disconnect; or the camera streaming screen with pause, camera and width choices and commands
 * sent from the server. Helpers wait for text to appear rather than sleeping, and the activity's
 * AppViewModel is read or called directly where the UI cannot show the state.
 */
package io.telvalor.field

import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import io.telvalor.field.ui.viewmodel.AppViewModel
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInWorld

/** The mode selection, GPS and streaming screens, from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Wrapped around the Compose rule by the RuleChain below, so its setup runs first and its
     * teardown runs last.
     */
    private val world = StandInWorld()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * outerRule(world).around(compose) fixes the order: the world starts before MainActivity is
     * launched and is closed only after the activity has gone.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(world).around(compose)
    /**
     * Looked up again on each access. ViewModelProvider returns the activity's existing
     * AppViewModel, the same one the screens use, so tests can read its state or drive it
     * directly.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    /**
     * Polls for up to 10 seconds until at least one node carries the text, and fails the test on
     * timeout. Joins, permission grants and server messages all update the UI asynchronously, so
     * every step after one of them waits here.
     */
    private fun await(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls first so a node below the visible area can still be clicked. onNodeWithText fails if
     * no node or more than one node matches.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Limits the match to nodes inside a dialog, because the confirmation button has the same
     * label, Disconnect, as the screen button that opened the dialog.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * After this helper, each test starts on the mode selection screen with a joined session.
     */
    private fun joinToModeSelection() {
        await("Join the Broadcast")
        // onNode requires exactly one editable node, so the join screen must have a single text
        // field.
        compose.onNode(hasSetTextAction()).performTextReplacement("ABC123")
        compose.onNodeWithText("Join the Broadcast").performClick()
        await("How will this device join?")
    }

    @Test
    fun modeSelectionLeadsToEachMode() {
        joinToModeSelection()
        click("Camera")
        await("Grant Camera & Microphone")
        // Goes back to mode selection through the view model instead of granting camera
        // permissions first.
        vm.navigateTo(AppViewModel.Screen.MODE_SELECTION)
        click("GPS Tracker")
        await("Class / Group")
        click("Back to mode selection")
        click("Leave broadcast")
        await("Join the Broadcast")
    }

    @Test
    fun gpsPickerStartsGpsThenResetAndDisconnect() {
        // Binds the second Juniors participant to another device before joining, so the picker
        // must show it as taken and disabled.
        world.broadcast.classes[0].participants[1].boundDevice = "someone-else"
        joinToModeSelection()
        click("GPS Tracker")
        await("Select class")
        click("Select class")
        click("Juniors")
        click("Select your name")
        compose.onNodeWithText("#12 Ben (taken)").assertIsNotEnabled()
        click("#7 Ada")
        click("Start GPS")
        // Grants the permissions the activity requested. The GPS tracking screen with Reset
        // Identity only appears after this.
        world.allowRequestedPermissions(compose.activity)
        await("Reset Identity")
        await("#7 Ada")

        // Once the server confirms the participant, positions flow and show.
        world.server.gps.setParticipantStatus("p-1", "confirmed")
        // The status is shown in capitals once the server's change reaches the device.
        await("CONFIRMED")
        // Feeds a fix through Robolectric's LocationManager shadow. The screen then shows the
        // latitude with six decimals, so 52.2297 appears as 52.229700.
        val locations = world.app.getSystemService(LocationManager::class.java)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.2297; longitude = 21.0122; accuracy = 5f; time = System.currentTimeMillis()
        })
        await("52.229700")

        click("Reset Identity")
        await("Start GPS")
        // Resetting the identity must also unbind p-1 on the server, which leaves its boundDevice
        // null.
        assertEquals(null, world.broadcast.participant("p-1")!!.second.boundDevice)
        click("Start GPS") // the remembered class and name are pre-selected
        world.allowRequestedPermissions(compose.activity)
        await("Reset Identity")
        // Disconnect asks for confirmation first: the warning text is awaited, then the dialog's
        // own button is clicked.
        click("Disconnect")
        await("GPS tracking will stop.")
        clickInDialog("Disconnect")
        await("Start GPS")
    }

    @Test
    fun streamingScreenControlsAndServerCommands() {
        joinToModeSelection()
        click("Camera")
        await("Grant Camera & Microphone")
        click("Grant Camera & Microphone")
        world.allowRequestedPermissions(compose.activity)
        // Back camera appears once the permissions are granted, and it is the camera selected
        // first.
        await("Back camera")
        click("Connect")
        await("Pause")
        // Pause only exists after connecting, and the view model must now report the STREAMING
        // screen.
        assertEquals(AppViewModel.Screen.STREAMING, vm.screen.value)

        click("Pause")
        await("Resume")
        click("Resume")
        await("Pause")

        // Picks the front camera from the menu. The switch is confirmed by the view model's
        // selected id becoming "1", not by the label alone.
        click("Back camera")
        click("Front camera")
        compose.waitUntil(10_000) { vm.selectedCameraId.value == "1" }

        // Auto opens the width choice, and picking 640 px must set the view model's capture width
        // cap to 640.
        click("Auto")
        click("640 px wide")
        compose.waitUntil(10_000) { vm.userCaptureMaxWidth.value == 640 }

        // Messages pushed to devices over signaling: broadcast-status with is_live true shows
        // LIVE, and set-screen-lock with locked true shows an element described as Screen locked.
        world.server.signaling.sendToDevices("broadcast-status", buildJsonObject { put("is_live", true) })
        await("LIVE")
        world.server.signaling.sendToDevices("set-screen-lock", buildJsonObject { put("locked", true) })
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Screen locked")).fetchSemanticsNodes().isNotEmpty() }
        // Unlocks through the view model before the following clicks on the streaming screen.
        vm.setScreenLocked(false)

        click("Disconnect")
        await("You will stop streaming to this broadcast.")
        clickInDialog("Disconnect")
        await("Connect")
        // After disconnecting, the app returns to the permissions screen, not to mode selection,
        // so Connect can reconnect straight away.
        assertEquals(AppViewModel.Screen.PERMISSIONS, vm.screen.value)

        click("Connect")
        await("Pause")
        // Leaving the broadcast from the streaming screen goes all the way back to the join
        // screen.
        click("Leave broadcast")
        await("Join the Broadcast")
    }
}
