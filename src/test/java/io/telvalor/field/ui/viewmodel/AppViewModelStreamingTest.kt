/*
 * Drives AppViewModel end to end against StandInServer and the two cameras that ViewModelHarness
 * registers, then checks both the view model's state flows and the messages the device sends over
 * signaling. Most tests start from streaming(), which joins the broadcast, grants permissions,
 * checks the camera list and then connects; its hook runs on the setup screen just before connect,
 * so settings made there can be tested. sentAfter notes how many messages were sent before an
 * action, so later checks see only what came after it. Asynchronous effects are awaited with
 * eventually, which turns the paused main looper, and settle turns the looper for a fixed time
 * where something must not happen.
 */
package io.telvalor.field.ui.viewmodel

import android.content.Intent
import io.telvalor.field.StreamingService
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.preferences.OrientationPreference
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.ui.viewmodel.AppViewModel.Screen
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Setup, connect, the server's commands, the streaming controls and the scripted camera start. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelStreamingTest : ViewModelHarness() {
    private val signaling get() = server.signaling

    /** Joined (no mode selection), cameras listed, streaming from the back camera. */
    private fun streaming(beforeConnect: (AppViewModel) -> Unit = {}): AppViewModel {
        // Set before join, so the broadcast the device joins already carries this setting.
        server.broadcast.allowGpsDevices = false
        val vm = newViewModel().join()
        assertEquals(Screen.PERMISSIONS, vm.screen.value)
        vm.onPermissionsGranted()
        // The harness registers camera "0" (back) and camera "1" (front), and "0" is selected by
        // default.
        assertEquals(listOf("Back camera", "Front camera"), vm.cameras.value.map { it.label })
        assertEquals("0", vm.selectedCameraId.value)
        // Runs after the cameras are listed and before connect, so whatever the hook changes is
        // already in place when streaming starts.
        beforeConnect(vm)
        vm.connect()
        vm.awaitScreen(Screen.STREAMING)
        return vm
    }

    /**
     * Null-safe all the way down, so eventually can poll it before any device-info has arrived.
     */
    private fun videoLabel() = signaling.last("device-info")?.get("video")?.jsonObject?.get("label")?.jsonPrimitive?.content

    /**
     * Counts every offer sent since the test began, so the value is cumulative: 1 after the first
     * connect and 2 after a renegotiating reconnect.
     */
    private fun offers() = signaling.types().count { it == "offer" }

    /**
     * A missing key throws at the lookup, which fails the test there instead of comparing against
     * null.
     */
    private fun JsonObject.int(key: String) = this[key]!!.jsonPrimitive.int

    /** The messages the device sends from now on, once [what] has been done. */
    private fun sentAfter(what: () -> Unit): () -> List<String> {
        // The index is taken before what() runs, so messages sent during the action itself are
        // included by the drop.
        val from = signaling.types().size
        what()
        // The returned lambda re-reads the list on every call, so it can be polled inside
        // eventually.
        return { signaling.types().drop(from) }
    }

    /**
     * nextStartedService removes each intent from Robolectric's queue and returns null once the
     * queue is empty, which ends the sequence. Each call therefore consumes the intents it
     * returns, and a second call sees only services started after the first.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    @Test
    fun connectStreamsAtTheServersPinAndIgnoresOtherUserPicksWhilePinned() {
        // This encoding is the pin that the join hands to the device.
        server.broadcast.encoding = buildJsonObject { put("width", 1280); put("height", 720) }
        val vm = streaming { vm ->
            assertEquals("1920×1080", vm.resolutionLabel.value)
            vm.setUserCaptureMaxWidth(640)
            assertEquals(640, vm.effectiveCaptureMaxWidth.value)
        }
        // Exactly one service start is expected, and its "mode" extra is "streaming".
        assertEquals(listOf("streaming"), startedServices().map { it.getStringExtra("mode") })
        eventually("offer, device-info, statuses") { signaling.types().containsAll(listOf("offer", "device-info", "mic-status", "gps-status")) }
        assertEquals("Back camera", videoLabel())
        val video = signaling.last("device-info")!!["video"]!!.jsonObject
        assertEquals(1280 to 720, video.int("width") to video.int("height"))
        assertTrue(signaling.last("mic-status")!!["enabled"]!!.jsonPrimitive.boolean)
        assertTrue(signaling.last("gps-status")!!["enabled"]!!.jsonPrimitive.boolean)
        // The join's pin replaces the user's pick.
        assertEquals(Triple(0, 1280, 1280), Triple(vm.userCaptureMaxWidth.value, vm.serverPinnedMaxWidth.value, vm.effectiveCaptureMaxWidth.value))
        assertEquals("1280×720", vm.resolutionLabel.value)

        // Another pick while pinned is kept but not applied to the capture.
        vm.setUserCaptureMaxWidth(640)
        // Gives a capture change 300 ms to happen, so the unchanged label below shows that none
        // did.
        settle(300)
        assertEquals("1280×720", vm.resolutionLabel.value)
        // The effective width now reports the kept pick of 640, while the capture stays at the
        // pinned 1280×720.
        assertEquals(640, vm.effectiveCaptureMaxWidth.value)
        // Disconnecting drops the pin; then a pick lands on that profile, and "Auto" on the largest.
        vm.disconnect()
        assertEquals(Screen.PERMISSIONS, vm.screen.value)
        // After disconnect the pin is 0, and the effective width is still the 640 picked while
        // pinned.
        assertEquals(0 to 640, vm.serverPinnedMaxWidth.value to vm.effectiveCaptureMaxWidth.value)
        vm.setUserCaptureMaxWidth(640)
        // A pick of 640 lands on the 640×480 profile, and 0 ("Auto") lands on the largest profile,
        // 1920×1080.
        eventually("640 capture") { vm.resolutionLabel.value == "640×480" }
        vm.setUserCaptureMaxWidth(0)
        eventually("auto capture") { vm.resolutionLabel.value == "1920×1080" }
    }

    @Test
    fun gpsSwitchedOffBeforeConnectSendsNoPositions() {
        // The toggle runs in the pre-connect hook, so the first gps-status the device sends
        // already reports GPS as disabled.
        val vm = streaming { it.toggleGps() }
        eventually("gps-status") { signaling.last("gps-status") != null }
        assertFalse(signaling.last("gps-status")!!["enabled"]!!.jsonPrimitive.boolean)
        assertEquals("Not available", vm.deviceInfo.value.gpsStatus)
        // A fix is delivered, and the looper is then turned for 500 ms to prove that no gps-update
        // follows.
        simulateFix(1.0, 2.0)
        settle(500)
        assertFalse("gps-update" in signaling.types())
    }

    @Test
    fun serverCommandsTakeEffectAndAreAnswered() {
        val vm = streaming()
        assertEquals(OrientationMode.AUTO, vm.orientationMode.value)
        // The reply is checked with containsAll, so its five message types may arrive in any
        // order.
        val afterInfo = sentAfter { signaling.sendToDevices("request-info") }
        val reply = listOf("device-info", "mic-status", "gps-status", "screen-lock-status", "supported-resolutions")
        eventually("request-info reply") { afterInfo().containsAll(reply) }
        val profiles = signaling.last("supported-resolutions")!!["profiles"]!!.jsonArray.map { it.jsonObject }
        // These are the back camera's three sizes, largest first.
        assertEquals(listOf(1920, 1280, 640), profiles.map { it.int("width") })

        // No role is given here, and the ack reports "main"; the pin and the label both follow the
        // requested 1280.
        signaling.sendToDevices("set-video-scale", buildJsonObject { put("max_width", 1280); put("max_height", 720); put("fps", 15) })
        eventually("set-video-scale-ack") { signaling.last("set-video-scale-ack") != null }
        val ack = signaling.last("set-video-scale-ack")!!
        assertEquals(Triple("main", 1280, 720), Triple(ack["role"]!!.jsonPrimitive.content, ack.int("width"), ack.int("height")))
        assertEquals(1280 to "1280×720", vm.serverPinnedMaxWidth.value to vm.resolutionLabel.value)

        // Each set-screen-state command raises the id by one, so two requests with the same state
        // still differ.
        val screenId = vm.screenStateRequest.value.id
        signaling.sendToDevices("set-screen-state", buildJsonObject { put("state", "off") })
        eventually("screen off") { vm.screenStateRequest.value == AppViewModel.ScreenStateRequest(false, screenId + 1) }
        // Drains the services started so far, so the wake check below sees only the start caused
        // by "on".
        startedServices()
        signaling.sendToDevices("set-screen-state", buildJsonObject { put("state", "on") })
        eventually("screen on") { vm.screenStateRequest.value == AppViewModel.ScreenStateRequest(true, screenId + 2) }
        assertEquals(listOf("io.telvalor.field.WAKE_SCREEN"), startedServices().map { it.action })

        // Orientation: a named axis, a nudge away from the (portrait) device, then automatic.
        for ((command, mode) in listOf(
            buildJsonObject { put("action", "lock"); put("target", "portrait") } to OrientationMode.VERTICAL,
            buildJsonObject { put("action", "nudge") } to OrientationMode.HORIZONTAL,
        )) {
            // Each command must show up twice: as the lowercased mode name in device-info
            // telemetry, and as the mode stored through OrientationPreference. A nudge from the
            // portrait device yields HORIZONTAL.
            signaling.sendToDevices("set-orientation", command)
            eventually("orientation $mode reported") {
                signaling.last("device-info")!!["telemetry"]!!.jsonObject["orientationMode"]!!.jsonPrimitive.content == mode.name.lowercase()
            }
            assertEquals(mode to mode, vm.orientationMode.value to OrientationPreference.selected(app))
        }
        // "auto" returns the mode to AUTO, which the test checks in the view model only.
        signaling.sendToDevices("set-orientation", buildJsonObject { put("action", "auto") })
        eventually("orientation auto") { vm.orientationMode.value == OrientationMode.AUTO }

        // The lock must show both in the view model and in a screen-lock-status message reporting
        // locked=true.
        signaling.sendToDevices("set-screen-lock", buildJsonObject { put("locked", true) })
        eventually("screen lock") { vm.isScreenLocked.value && signaling.last("screen-lock-status")?.get("locked")?.jsonPrimitive?.boolean == true }

        // Reconnect rebuilds the connection with a new offer and reports the device again.
        val afterReconnect = sentAfter { signaling.sendToDevices("reconnect") }
        // Also waits for isReconnecting to clear, so the check ends only once the reconnect is
        // over.
        eventually("reconnected") { afterReconnect().containsAll(listOf("offer", "device-info", "mic-status")) && !vm.isReconnecting.value }
        // One offer came from connect and one from the reconnect.
        assertEquals(2, offers())

        // Disconnect returns to the setup screen with the screen released and the service stopped.
        signaling.sendToDevices("disconnect")
        // A server-sent disconnect leads to the same setup screen that a local disconnect does.
        vm.awaitScreen(Screen.PERMISSIONS)
        assertFalse(vm.screenStateRequest.value.on)
        // Checks that the service stopped is StreamingService, by class name.
        assertEquals(StreamingService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertEquals("Disconnected", vm.connectionState.value)
    }

    @Test
    fun pauseSwitchCameraDisconnectAndLeave() {
        val vm = streaming()
        val sent = sentAfter { vm.pause(); vm.resume() }
        // The endsWith filter keeps both "park" and "unpark", and they must appear in that order.
        eventually("park, unpark") { sent().filter { it.endsWith("park") } == listOf("park", "unpark") }
        assertFalse(vm.isPaused.value)

        // The front camera (640×480 only) is sent on the same connection.
        vm.switchCamera("1")
        eventually("front camera sent") {
            signaling.last("resolution-update")?.get("width")?.jsonPrimitive?.int == 640
        }
        assertEquals(1, offers())

        vm.disconnect()
        assertEquals(Screen.PERMISSIONS, vm.screen.value)
        vm.connect()
        vm.awaitScreen(Screen.STREAMING)
        // Each connect authenticates again, so there are two authentications in total.
        assertEquals(2, signaling.authCount)
        // The camera chosen before disconnect is still in use after the reconnect.
        eventually("front camera reported") { videoLabel() == "Front camera" }

        // leave goes back to JOIN, clears the stored session, empties the camera list and drops
        // the short code.
        vm.leave()
        assertEquals(Screen.JOIN, vm.screen.value)
        assertFalse(SessionManager(app).hasSession())
        assertTrue(vm.cameras.value.isEmpty())
        assertNull(vm.shortCode.value)
    }

    @Test
    fun scriptedCameraStartStreamsTheWantedFacing() {
        // No join() here, because autoStartCameraStream is given the broadcast code directly.
        val vm = newViewModel()
        vm.autoStartCameraStream(server.broadcast.code, cameraFacing = "FRONT", captureMaxWidth = 640)
        // Past mode selection, the setup screen lists the cameras once permissions are granted.
        vm.awaitScreen(Screen.PERMISSIONS)
        vm.onPermissionsGranted()
        vm.awaitScreen(Screen.STREAMING)
        // Facing "FRONT" selects camera "1", and captureMaxWidth becomes the user's pick.
        assertEquals("1", vm.selectedCameraId.value)
        assertEquals(640, vm.userCaptureMaxWidth.value)
        eventually("front camera reported") { videoLabel() == "Front camera" }
    }
}
