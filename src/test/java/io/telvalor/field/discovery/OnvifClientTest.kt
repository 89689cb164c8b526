/*
 * Runs OnvifClient against a StandInOnvifCamera started on loopback. It checks both what the
 * client returns and what the camera holds afterwards, such as its overlays and encoder settings.
 * camera() starts each camera and keeps it so tearDown can close it, and the client calls run
 * inside runBlocking.
 */
package io.telvalor.field.discovery

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInOnvifCamera

/** Robolectric for the client's logging through android.util.Log. */
@RunWith(RobolectricTestRunner::class)
class OnvifClientTest {
    private val rtsp = "rtsp://127.0.0.1:8554/live"
    private val cameras = mutableListOf<StandInOnvifCamera>()

    private fun camera(user: String? = null, pass: String? = null) =
        StandInOnvifCamera(rtsp, user, pass).start().also { cameras += it }

    @After
    fun tearDown() = cameras.forEach { it.close() }

    @Test
    fun profilesAndTheirStreamUris() = runBlocking {
        val cam = camera()
        // A null user and password make the client send its requests without credentials.
        val client = OnvifClient(cam.xAddr, null, null)

        val profiles = client.getProfiles()
        assertEquals(
            listOf(
                OnvifClient.Profile("main", 1920, 1080, 25, "H264"),
                OnvifClient.Profile("hires", 2560, 1440, 20, "H264"),
                OnvifClient.Profile("sub", 640, 360, 15, "H264"),
            ),
            profiles,
        )
        // The label is built from the codec, width×height and fps of the sub profile.
        assertEquals("H264 640×360 @15fps", profiles[2].displayName())
        assertEquals("$rtsp?profile=sub", client.resolveStreamUri("sub")?.url)
        assertEquals("$rtsp?profile=hires", client.resolveStreamUri("hires")?.url)
        // The default is the largest profile within 1920x1080, so the 2560x1440 one is passed over.
        assertEquals(rtsp, client.resolveStreamUri()?.url)
        // A fault (no such profile) is a failure, not a URI.
        assertNull(client.resolveStreamUri("nope"))
    }

    @Test
    fun digestFallbackAndAuthFaults() = runBlocking {
        val cam = camera(user = "admin", pass = "s3cret&<x>")
        // The anonymous try faults, the PasswordDigest retry passes.
        assertEquals(3, OnvifClient(cam.xAddr, "admin", "s3cret&<x>").getProfiles().size)
        assertEquals("$rtsp?profile=sub", OnvifClient(cam.xAddr, "admin", "s3cret&<x>").resolveStreamUri("sub")?.url)
        // Wrong or missing credentials make every call fail: no profiles, no URI, and one error
        // from the overlay call.
        for (client in listOf(OnvifClient(cam.xAddr, "admin", "wrong"), OnvifClient(cam.xAddr, null, null))) {
            assertEquals(emptyList<OnvifClient.Profile>(), client.getProfiles())
            assertNull(client.resolveStreamUri())
            assertEquals(1, client.disableTimeOverlays().errors.size)
        }
        // Neither failed overlay call deleted anything, so both of the camera's overlays remain.
        assertEquals(2, cam.osds.size)
    }

    @Test
    fun dateOverlayRemovedPlainTextKept() = runBlocking {
        val cam = camera()
        val result = OnvifClient(cam.xAddr, null, null).disableTimeOverlays()
        // Only the date overlay counts as found; the plain-text overlay osd-name is neither
        // counted nor deleted.
        assertEquals(OnvifClient.OsdDisableResult(found = 1, deleted = 1, errors = emptyList()), result)
        assertEquals(listOf("osd-name"), cam.osds.map { it.token })
    }

    @Test
    fun streamQualitySetOnTheProfilesEncoder() = runBlocking {
        val cam = camera(user = "admin", pass = "pw")
        val client = OnvifClient(cam.xAddr, "admin", "pw")

        // Only the sub profile's encoder is changed, while main keeps its 4096 kbps.
        val result = client.optimizeStreamQuality("sub")
        assertTrue(result.govLengthSet && result.bitrateSet)
        assertEquals(emptyList<String>(), result.errors)
        val sub = cam.profiles.first { it.token == "sub" }
        // A key frame a second at 15 fps, and the 5 Mbps the WebRTC sender allows.
        assertEquals(15, sub.govLength)
        assertEquals(5000, sub.bitrateKbps)
        assertEquals(4096, cam.profiles.first { it.token == "main" }.bitrateKbps)

        // A profile the camera does not know sets neither value and reports a single error.
        val unknown = client.optimizeStreamQuality("nope")
        assertFalse(unknown.govLengthSet || unknown.bitrateSet)
        assertEquals(1, unknown.errors.size)
    }
}
