/*
 * Checks BuiltInCameraSource against cameras registered in Robolectric's CameraManager shadow. It
 * covers listing cameras with facing labels, listing each camera's distinct YUV_420_888 output
 * sizes, and choosing a capture profile from width, height and fps caps when a source starts. A
 * real PeerConnectionFactory and EglBase back each source, so start() returns a WebRTC video
 * track, which is checked to receive frames of the chosen size. Each source built through start is
 * recorded and stopped after the test.
 */
package io.telvalor.field.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import io.telvalor.field.webrtc.WebRTCConfig
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoSink

/** Cameras come from Robolectric's ShadowCameraManager: back "0" and front "1" with sizes, back "2" without. */
@RunWith(RobolectricTestRunner::class)
class BuiltInCameraSourceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Filled by start(), so tearDown stops every source a test built, even when an assertion fails
     * partway through.
     */
    private val started = mutableListOf<BuiltInCameraSource>()
    private lateinit var factory: PeerConnectionFactory
    private val eglBase = EglBase.create()

    /**
     * Sets only LENS_FACING when no sizes are given, so such a camera has no stream configuration
     * map at all. Duplicate sizes are added exactly as passed.
     */
    private fun addCamera(id: String, facing: Int, vararg sizes: Size) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
        if (sizes.isNotEmpty()) {
            val map = StreamConfigurationMapBuilder.newBuilder()
            sizes.forEach { map.addOutputSize(ImageFormat.YUV_420_888, it) }
            shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        }
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, chars)
    }

    @Before
    fun setUp() {
        // Camera 0 lists 1280x720 twice and the sizes out of order, so the listing must remove the
        // duplicate and sort the rest.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, Size(640, 480), Size(1920, 1080), Size(1280, 720), Size(1280, 720))
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, Size(1280, 720), Size(640, 480))
        addCamera("2", CameraCharacteristics.LENS_FACING_BACK)
        // initialize must run before the factory is built, and both run again for each test.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
    }

    @After
    fun tearDown() = started.forEach { it.stop() }

    /**
     * A cap of 0 means nothing was asked for. Returns the source paired with the track from
     * start(), which is null when the camera cannot be opened.
     */
    private fun start(id: String, maxWidth: Int = 0, maxHeight: Int = 0, maxFps: Int = 0) =
        BuiltInCameraSource(context, factory, eglBase, id, "cam $id", maxWidth, maxHeight, maxFps)
            .also { started += it }
            .let { it to it.start() }

    @Test
    fun camerasAreListedWithFacingAndSizes() {
        // enumerate keeps id order and labels each camera by its LENS_FACING value alone, so
        // camera 2 is a Back camera even though it has no sizes. Each listed resolution carries 30
        // as its fps.
        assertEquals(
            listOf(CameraOption("0", "Back camera"), CameraOption("1", "Front camera"), CameraOption("2", "Back camera")),
            BuiltInCameraSource.enumerate(context),
        )
        // Distinct sizes, largest first; a camera without a configuration map lists none.
        assertEquals(
            listOf(Triple(1920, 1080, 30), Triple(1280, 720, 30), Triple(640, 480, 30)),
            BuiltInCameraSource.supportedResolutions(context, "0"),
        )
        assertEquals(emptyList<Triple<Int, Int, Int>>(), BuiltInCameraSource.supportedResolutions(context, "2"))
    }

    @Test
    fun captureStartsWithTheExactClosestOrFallbackProfile() {
        // Exact match, with the fps cap below the profile's 30.
        val (exact, track) = start("0", maxWidth = 1280, maxHeight = 720, maxFps = 15)
        // The profile below keeps the exact 1280x720 size, and the fps cap of 15 replaces 30.
        assertNotNull(track)
        assertEquals(WebRTCConfig.CaptureProfile(1280, 720, 15), exact.activeProfile)
        assertTrue(exact.isActive)
        // The camera delivers frames of the chosen size to the track.
        val frameSize = CountDownLatch(1)
        // Counts down only for a frame of exactly 1280x720, so the latch proves the track carries
        // the chosen size.
        track!!.addSink(VideoSink { f -> if (f.buffer.width == 1280 && f.buffer.height == 720) frameSize.countDown() })
        assertTrue(frameSize.await(5, TimeUnit.SECONDS))

        // No exact match: the single closest advertised size.
        assertEquals(WebRTCConfig.CaptureProfile(1280, 720, 30), start("1", maxWidth = 1000, maxHeight = 700).first.activeProfile)
        // No size asked: the widest advertised one.
        assertEquals(WebRTCConfig.CaptureProfile(1920, 1080, 30), start("0").first.activeProfile)
        // No sizes advertised: the canonical profiles, first one first.
        assertEquals(WebRTCConfig.CAPTURE_PROFILES.first(), start("2").first.activeProfile)

        // The FPS lock and thread boost reach into SDK internals the stand-in lacks: they give up softly.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        // After the main looper has run six seconds of delayed tasks, the source must still be
        // active.
        assertTrue(exact.isActive)
        exact.stop()
        assertFalse(exact.isActive)
    }

    @Test
    fun unknownCameraGivesNoTrack() {
        // No camera with id 9 is registered.
        val (source, track) = start("9")
        assertNull(track)
        assertNull(source.activeProfile)
        assertFalse(source.isActive)
    }
}
