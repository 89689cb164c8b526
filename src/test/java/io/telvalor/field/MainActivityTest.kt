/*
 * Drives MainActivity through its Compose tree under Robolectric, against the server and cameras
 * that StandInWorld provides. The RuleChain starts the world before the activity and tears it down
 * after. Helpers wait for text to appear, join by code, and walk through the permission step to
 * setup. Each test then checks the visible result and, through vm, the view model's state. Tests
 * cover startup with and without a saved session, joining, passwords, device choices, adding an IP
 * camera by hand and finding one by discovery.
 */
package io.telvalor.field

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.Broadcast
import stubs.server.StandInWorld

/** MainActivity through its Compose tree, against the stand-in server and cameras. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // GPS devices off, so a join goes straight to the password or setup screen.
    private val world = StandInWorld(Broadcast(allowGpsDevices = false))
    /**
     * Launches MainActivity for each test; it sits inside the world rule in the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * The world is the outer rule, so the server exists before the activity starts and outlives
     * it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(world).around(compose)
    /**
     * Looked up from the activity each time, so it returns the same AppViewModel the screen uses.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    /**
     * Passes once any node shows the text, or fails after 10 s.
     */
    private fun await(text: String) = eventually { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun eventually(check: () -> Boolean) = compose.waitUntil(timeoutMillis = 10_000, condition = check)

    /**
     * Waits for the join button, replaces the code in the screen's text field (found by its
     * set-text action), and taps Join.
     */
    private fun join(code: String) {
        await("Join the Broadcast")
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("Join the Broadcast").performClick()
    }

    /** Joins, taps the permission button and answers the system's request as a person allowing it. */
    private fun toSetup() {
        join("ABC123")
        await("Grant Camera & Microphone")
        compose.onNodeWithText("Grant Camera & Microphone").performClick()
        // Answers the system permission request as granted for the running activity.
        world.allowRequestedPermissions(compose.activity)
        await("Back camera")
    }

    private fun openCameraMenu(selected: String) = compose.onNodeWithText(selected).performClick()

    /**
     * Only matches nodes inside a dialog, so a node with the same text elsewhere is ignored. It
     * scrolls the node into view before clicking.
     */
    private fun clickInDialog(text: String) =
        compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performScrollTo().performClick()

    @Test
    fun startWithoutSessionShowsJoin() {
        await("Connect your device")
        assertEquals(AppViewModel.Screen.JOIN, vm.screen.value)
    }

    @Test
    fun startRestoresSavedSessionAndDropsAnInvalidOne() {
        await("Join the Broadcast")
        // Closes the first launch so each relaunch below starts a fresh activity that reads the
        // saved session.
        compose.activityRule.scenario.close()
        val sessions = SessionManager(world.app)
        // Registers the token with the server so the saved session counts as valid.
        world.broadcast.tokens["tok-saved"] = "fp"
        sessions.saveSession("tok-saved", world.broadcast.id, world.server.signalingUrl, null, null)
        // A valid saved session skips the join screen and goes straight to the permission step.
        ActivityScenario.launch(MainActivity::class.java).use { await("Grant Permissions") }
        // A token the server does not know must send the user back to join and clear the stored
        // session.
        sessions.saveSession("tok-unknown", world.broadcast.id, world.server.signalingUrl, null, null)
        ActivityScenario.launch(MainActivity::class.java).use { await("Join the Broadcast") }
        assertFalse(sessions.hasSession())
    }

    @Test
    fun joinByCode() {
        await("Join the Broadcast")
        // With an empty code the join button is disabled.
        compose.onNodeWithText("Join the Broadcast").assertIsNotEnabled()
        join("ZZZ999")
        await("Broadcast not found")
        // The lower-case code reaches the same broadcast as "ABC123".
        join("abc123") // the field upper-cases what is typed
        await("Grant Permissions")
    }

    @Test
    fun passwordScreenBackWrongAndRight() {
        world.broadcast.password = "secret"
        join("ABC123")
        await("This broadcast requires a password")
        // Back returns to the join screen, so joining again must ask for the password again.
        compose.onNodeWithText("Back").performClick()
        join("ABC123")
        await("This broadcast requires a password")
        compose.onNode(hasSetTextAction()).performTextReplacement("wrong")
        compose.onNodeWithText("Continue").performClick()
        await("Invalid password")
        compose.onNode(hasSetTextAction()).performTextReplacement("secret")
        compose.onNodeWithText("Continue").performClick()
        await("Grant Permissions")
    }

    @Test
    fun setupListsCamerasAndMicrophonesAndTogglesMicAndGps() {
        toSetup()
        compose.onNodeWithText("Phone microphone").assertExists()
        openCameraMenu("Back camera")
        compose.onNodeWithText("Front camera").performClick()
        compose.waitForIdle()
        // The front camera's id is "1".
        assertEquals("1", vm.selectedCameraId.value)
        compose.onNodeWithContentDescription("Toggle microphone").performClick()
        compose.onNodeWithContentDescription("Toggle GPS").performClick()
        compose.waitForIdle()
        // Mic and GPS both start on, so one tap each leaves both off.
        assertEquals(false to false, vm.micEnabled.value to vm.gpsEnabled.value)
    }

    @Test
    fun addIpCameraByHandAndForgetIt() {
        toSetup()
        openCameraMenu("Back camera")
        compose.onNodeWithText("Add IP camera").performClick()
        compose.onNodeWithText("Camera URL").performTextInput(world.camera.rtspUrl)
        compose.onNodeWithText("Name (optional)").performTextInput("Gate")
        clickInDialog("Connect")
        // Saving happens asynchronously, so the test waits for the list to fill before reading the
        // name.
        eventually { vm.savedDevices.value.isNotEmpty() }
        await("Gate")
        assertEquals(listOf(world.camera.rtspUrl), vm.savedDevices.value.map { it.url })
        openCameraMenu("Gate")
        // Forgetting removes the camera, and the selection falls back to the back camera.
        compose.onNodeWithContentDescription("Forget Gate").performClick()
        await("Back camera")
        assertEquals(emptyList<Any>(), vm.savedDevices.value)
    }

    @Test
    fun discoveryFindsTheStandInCameraAndPrefillsTheDialog() {
        toSetup()
        openCameraMenu("Back camera")
        compose.onNodeWithText("Discover cameras").performClick()
        await("Yard Camera")
        compose.onNodeWithText("Yard Camera").performClick()
        await("Connect to Yard Camera")
        // The ONVIF profiles arrive after the pick; the largest is chosen.
        await("H264 2560×1440 @20fps")
        compose.onNodeWithText("rtsp://127.0.0.1:554/").assertExists()
        clickInDialog("Connect")
        eventually { vm.savedDevices.value.isNotEmpty() }
        // The stream URL comes from the camera's GetStreamUri for the chosen profile.
        assertEquals(world.onvif.streamUrl(world.onvif.profiles[1]), vm.savedDevices.value.single().url)
    }
}
