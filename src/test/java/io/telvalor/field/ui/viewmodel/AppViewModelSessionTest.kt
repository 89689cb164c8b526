package io.telvalor.field.ui.viewmodel

import io.telvalor.field.data.preferences.GpsPickerPreference
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.ui.viewmodel.AppViewModel.Screen
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Join, restore and password routing, the GPS picker and GPS mode, through the view model. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelSessionTest : ViewModelHarness() {
    /**
     * A getter, so every use builds a new SessionManager over app.
     */
    private val session get() = SessionManager(app)

    @Test
    fun joinRoutesByTheBroadcastsFlags() {
        val vm = newViewModel()
        vm.joinBroadcast("NOPE")
        // The lookup runs asynchronously, so the error is read only once loading has finished.
        eventually("join error") { !vm.isLoading.value }
        assertEquals("Broadcast not found", vm.error.value)
        assertEquals(Screen.SPLASH, vm.screen.value)

        // Mode selection needs participants and GPS devices allowed (a missing flag allows them);
        // then a password, then the setup.
        val b = server.broadcast
        listOf(
            Triple(true, null, Screen.MODE_SELECTION),
            Triple(null, "pw", Screen.MODE_SELECTION),
            Triple(false, "pw", Screen.PASSWORD),
            Triple(false, null, Screen.PERMISSIONS),
        ).forEach { (allowGps, password, expected) ->
            b.allowGpsDevices = allowGps
            b.password = password
            // Each row joins again on the same view model, so the screen it reaches depends only
            // on that row's flags.
            vm.join()
            assertEquals("allowGps=$allowGps password=$password", expected, vm.screen.value)
            // None of these routes reports an error.
            assertNull(vm.error.value)
        }
    }

    @Test
    fun passwordIsAskedAfterModeSelectionAndAgainWhenItsVersionChanges() {
        // This version is stored once the password is accepted, and later compared with the
        // server's.
        val b = server.broadcast.apply { password = "pw"; passwordVersion = 3 }
        val vm = newViewModel().join()
        assertEquals(Screen.MODE_SELECTION, vm.screen.value)
        vm.selectCameraMode()
        assertEquals(Screen.PASSWORD, vm.screen.value)
        // A wrong password leaves the view model on PASSWORD with an error.
        vm.submitPassword("wrong")
        eventually("rejection") { !vm.isLoading.value }
        assertEquals("Invalid password", vm.error.value)
        assertEquals(Screen.PASSWORD, vm.screen.value)
        vm.submitPassword("pw")
        vm.awaitScreen(Screen.PERMISSIONS)
        assertEquals(3, session.getPasswordVersion())

        // The next launch trusts the saved version while the server's matches: mode selection, and
        // camera mode goes straight on after the server confirms the version.
        val relaunched = newViewModel()
        // true means the saved token was still accepted by the server.
        assertTrue(relaunched.restore())
        relaunched.onSessionRestored()
        assertEquals(Screen.MODE_SELECTION, relaunched.screen.value)
        relaunched.selectCameraMode()
        relaunched.awaitScreen(Screen.PERMISSIONS)

        // A changed version, or none from the server, asks for the password again.
        b.passwordVersion = 4
        // The first view model stored version 3. Against the server's 4 it asks again, without a
        // relaunch.
        vm.navigateTo(Screen.MODE_SELECTION)
        vm.selectCameraMode()
        vm.awaitScreen(Screen.PASSWORD)
        for (version in listOf(4, null)) {
            b.passwordVersion = version
            val next = newViewModel()
            assertTrue(next.restore())
            next.onSessionRestored()
            assertEquals("server version $version", Screen.PASSWORD, next.screen.value)
        }

        // A token the server no longer knows drops the saved session.
        b.tokens.clear()
        // The second restore fails too, because nothing is left saved.
        assertFalse(newViewModel().restore())
        assertFalse(session.hasSession())
        assertFalse(newViewModel().restore())
    }

    @Test
    fun gpsPickerPreselectsTheRememberedChoiceAndForgetsStaleOnes() {
        val vm = newViewModel().join()
        // Stores a remembered choice, opens the picker, and returns what it pre-selected once
        // loading ends. An empty string means nothing was pre-selected.
        fun pick(classId: String, participantId: String): Pair<String, String> {
            GpsPickerPreference.save(app, classId, participantId)
            vm.navigateTo(Screen.MODE_SELECTION)
            vm.selectGpsMode()
            vm.awaitScreen(Screen.GPS_PICKER)
            eventually("picker loaded") { !vm.isGpsPickerLoading.value }
            return vm.gpsPickerPreClassId.value to vm.gpsPickerPreParticipantId.value
        }
        // Class and participant both still exist, so both are pre-selected.
        assertEquals("class-a" to "p-2", pick("class-a", "p-2"))
        assertEquals(listOf("Juniors", "Seniors"), vm.participantClasses.value.map { it.title })
        // A participant gone from the class: the class stays remembered, the participant not.
        assertEquals("class-a" to "", pick("class-a", "p-9"))
        assertEquals("class-a", GpsPickerPreference.getClassId(app))
        // The stale participant is also removed from the stored preference.
        assertNull(GpsPickerPreference.getParticipantId(app))
        // A class gone: nothing is pre-selected or remembered.
        assertEquals("" to "", pick("class-x", "p-1"))
        // A missing class clears the remembered class as well.
        assertNull(GpsPickerPreference.getClassId(app))
    }

    @Test
    fun gpsBindingFollowsTheServerAndIsRestoredOnLaunchAndJoin() {
        val vm = newViewModel().join()
        vm.selectGpsMode()
        vm.awaitScreen(Screen.GPS_PICKER)
        vm.startGpsMode("p-2", classId = "class-a")
        vm.awaitScreen(Screen.GPS_ACTIVE)
        // The device is bound by its token's subject, not by the token.
        val ben = server.broadcast.participant("p-2")!!.second
        // The bound device equals the value the server maps this session's token to.
        assertEquals(server.broadcast.tokens[session.token], ben.boundDevice)
        assertEquals("#12 Ben" to "Juniors", vm.gpsParticipantName.value to vm.gpsClassTitle.value)
        assertEquals("p-2", GpsPickerPreference.getParticipantId(app))

        // The server confirms the participant: the status reaches the screen, and fixes are sent.
        eventually("gps socket") { "gps-status" in server.gps.types() }
        server.gps.setParticipantStatus("p-2", "confirmed")
        eventually("confirmed") { vm.gpsParticipantStatus.value == "confirmed" }
        simulateFix(1.5, 2.5)
        eventually("fix sent") { server.gps.payloads("gps-update").isNotEmpty() }
        assertEquals(1.5 to 2.5, vm.gpsLatitude.value to vm.gpsLongitude.value)
        // A delta of 0.0 requires the exact latitude to be forwarded, with no rounding.
        assertEquals(1.5, server.gps.payloads("gps-update").last()["lat"]!!.jsonPrimitive.double, 0.0)

        // The next launch, and the next join of this code, go straight back to GPS mode.
        val relaunched = newViewModel()
        assertTrue(relaunched.restore())
        relaunched.onSessionRestored()
        relaunched.awaitScreen(Screen.GPS_ACTIVE)
        // After relaunch the participant status is confirmed again, without a new
        // setParticipantStatus.
        assertEquals("confirmed", relaunched.gpsParticipantStatus.value)
        newViewModel().join().awaitScreen(Screen.GPS_ACTIVE)
        // That join got a new token of the same subject, and the GPS socket still knows the device.
        assertEquals(2, server.broadcast.tokens.size)
        // Three GPS authentications: the first view model, the relaunch and the new join. The last
        // one reports p-2.
        eventually("third gps auth") { server.gps.reported.size >= 3 }
        assertEquals("p-2", server.gps.reported.last())

        // Once the server has dropped the device, the binding is forgotten at the next join.
        ben.boundDevice = null
        // Without a server-side binding, the join goes to mode selection instead of GPS mode.
        newViewModel().join().awaitScreen(Screen.MODE_SELECTION)
        assertNull(session.getGpsBinding(server.broadcast.code))
    }

    @Test
    fun scriptedGpsStartBindsOnlyAConfirmedParticipant() {
        val vm = newViewModel()
        // Cleo is not confirmed yet, so the scripted start must stop at the picker.
        vm.autoJoinGpsMode(server.broadcast.code, "Seniors", "Cleo")
        vm.awaitScreen(Screen.GPS_PICKER)
        eventually("picker loaded") { vm.participantClasses.value.isNotEmpty() }
        // Gives a late move to GPS_ACTIVE time to happen, so staying on the picker is meaningful.
        settle(1_000)
        assertEquals(Screen.GPS_PICKER, vm.screen.value)

        // Confirmed, with real fixes suppressed: they show on the screen but are not sent.
        server.gps.setParticipantStatus("p-3", "confirmed")
        vm.autoJoinGpsMode(server.broadcast.code, "Seniors", "Cleo", suppressRealGps = true)
        vm.awaitScreen(Screen.GPS_ACTIVE)
        assertNotNull(server.broadcast.participant("p-3")!!.second.boundDevice)
        assertEquals("#31 Cleo", vm.gpsParticipantName.value)
        eventually("gps socket") { "gps-status" in server.gps.types() }
        simulateFix(3.0, 4.0)
        eventually("fix shown") { vm.gpsLatitude.value == 3.0 }
        // With suppressRealGps the fix updates the screen, but the server receives no gps-update.
        assertTrue(server.gps.payloads("gps-update").isEmpty())
    }
}
