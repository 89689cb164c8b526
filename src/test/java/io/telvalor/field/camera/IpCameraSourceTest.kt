/*
 * Runs IpCameraSource against a StandInCamera RTSP server in each of its two modes. With H.264
 * passthrough, the test connects the source's encoder factory and capturer the way a WebRTC client
 * would. The camera's access units must then reach H264PassthroughEncoder's callback unchanged,
 * while a decoded 640x480 preview still reaches the track. Without passthrough, the stream goes to
 * an AVC decoder registered in Robolectric's MediaCodec shadow, and only that decoder's input is
 * checked. Further tests cover a user name with an empty password, and a key frame larger than the
 * decoder's input buffer.
 */
package io.telvalor.field.camera

import android.content.Context
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import io.telvalor.field.eventually
import io.telvalor.field.webrtc.H264PassthroughEncoder
import io.telvalor.field.webrtc.H264PassthroughEncoderFactory
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import org.webrtc.CapturerObserver
import org.webrtc.EglBase
import org.webrtc.EncodedImage
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import stubs.server.StandInCamera

/** The camera asks for Digest credentials; the password needs URL encoding in the user info. */
@RunWith(RobolectricTestRunner::class)
class IpCameraSourceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val eglBase = EglBase.create()
    /**
     * Started as the test instance is built, so each test gets its own camera, which tearDown
     * closes.
     */
    private val camera = StandInCamera(username = "admin", password = "p w:1@x").start()
    private lateinit var factory: PeerConnectionFactory
    /**
     * Kept so tearDown stops whichever source the test created, including the one built inside the
     * use block.
     */
    private var source: IpCameraSource? = null

    @Before
    fun setUp() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
    }

    @After
    fun tearDown() {
        source?.stop()
        camera.close()
    }

    /**
     * Every source here scales to a target width of 320 and uses the same Digest credentials as
     * the camera.
     */
    private fun ipSource(passthrough: Boolean) =
        IpCameraSource(context, factory, eglBase, camera.rtspUrl, "admin", "p w:1@x", scaleTargetWidth = 320, h264Passthrough = passthrough)
            .also { source = it }

    /**
     * Joins NAL units in Annex B form, each after the four-byte start code 0 0 0 1. Expected
     * access units are built this way to compare them byte for byte.
     */
    private fun annexB(vararg nals: ByteArray) =
        ByteArrayOutputStream().apply { nals.forEach { write(byteArrayOf(0, 0, 0, 1)); write(it) } }.toByteArray()

    @Test
    fun passthroughHandsTheCamerasAccessUnitsToTheEncoder() {
        val src = ipSource(passthrough = true)
        // Not null only in passthrough mode; the decoder test checks the reverse.
        val capturer = src.passthroughCapturer!!
        val connected = CountDownLatch(1)
        // Called once the RTSP session is up.
        capturer.onConnected = { connected.countDown() }

        // What the WebRTC client wires: the encoder its factory made, and its source's observer,
        // whose frames make the encoder send what was queued.
        val encoderFactory = src.encoderFactory as H264PassthroughEncoderFactory
        val encoder = encoderFactory.createEncoder(VideoCodecInfo("H264", emptyMap())) as H264PassthroughEncoder
        val sent = CopyOnWriteArrayList<Triple<ByteArray, Boolean, Pair<Int, Int>>>()
        // Copies each image's bytes through a duplicate buffer so the original's position is
        // untouched. It records whether the image is a key frame and its encoded width and height.
        encoder.initEncode(VideoEncoder.Settings(0, 0, 0, 30)) { image, _ ->
            val bytes = ByteArray(image.buffer.remaining()).also { image.buffer.duplicate().get(it) }
            sent += Triple(bytes, image.frameType == EncodedImage.FrameType.VideoFrameKey, image.encodedWidth to image.encodedHeight)
        }
        // Every frame is encoded with a delta request, so the key flags recorded above must come
        // from the queued access units themselves.
        capturer.setEncoderFactory(encoderFactory)
        capturer.setExternalObserver(object : CapturerObserver {
            override fun onCapturerStarted(success: Boolean) {}
            override fun onCapturerStopped() {}
            override fun onFrameCaptured(frame: VideoFrame) {
                encoder.encode(frame, VideoEncoder.EncodeInfo(arrayOf(EncodedImage.FrameType.VideoFrameDelta)))
            }
        })

        val previewFrame = CountDownLatch(1)
        // The preview track still gets decoded frames at the camera's own 640x480, even with
        // scaleTargetWidth set to 320.
        src.start()!!.addSink(VideoSink { if (it.buffer.width == 640 && it.buffer.height == 480) previewFrame.countDown() })
        assertTrue(src.isActive)
        assertTrue(connected.await(8, TimeUnit.SECONDS))
        assertTrue(previewFrame.await(8, TimeUnit.SECONDS))

        // Whole access units as the camera sent them, sized from its SPS, the IDR one as a key frame.
        eventually("a key frame and a delta frame") { sent.any { it.second } && sent.any { !it.second } }
        val key = sent.first { it.second }
        // The key frame is SPS, PPS and IDR as one Annex B unit, sized from the SPS. Every delta
        // must equal exactly one of the camera's non-IDR slices.
        assertArrayEquals(annexB(camera.sps, camera.pps, camera.idr), key.first)
        assertEquals(640 to 480, key.third)
        assertTrue(sent.filter { !it.second }.all { d -> camera.nonIdrSlices.any { annexB(it).contentEquals(d.first) } })

        src.stop()
        assertFalse(src.isActive)
        // Stopping ends the RTSP session, so the camera records a TEARDOWN among the methods it
        // received.
        eventually("TEARDOWN") { "TEARDOWN" in camera.methods }
    }

    @Test
    fun withoutPassthroughTheStreamGoesToAnAvcDecoder() {
        // Robolectric's MediaCodec runs this fake decoder but renders nothing to the Surface, so
        // only the decoder's input is checked here, not the decoded frames.
        val decoderInput = CopyOnWriteArrayList<ByteArray>()
        // Registers an AVC decoder whose callback copies the remaining bytes of each input buffer
        // it is given.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(200_000, 1000) { input, _ ->
            decoderInput += ByteArray(input.remaining()).also { input.get(it) }
        })
        val src = ipSource(passthrough = false)
        // Without passthrough there is neither a passthrough capturer nor an encoder factory.
        assertNull(src.passthroughCapturer)
        assertNull(src.encoderFactory)
        src.start()
        // The decoder must receive SPS, PPS and IDR together in one input buffer.
        eventually("an IDR access unit at the decoder") { decoderInput.any { it.contentEquals(annexB(camera.sps, camera.pps, camera.idr)) } }
    }

    @Test
    fun aUserNameWithoutAPasswordReachesTheCamera() {
        val decoderInput = CopyOnWriteArrayList<ByteArray>()
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(200_000, 1000) { input, _ ->
            decoderInput += ByteArray(input.remaining()).also { input.get(it) }
        })
        // A second camera that takes the user viewer with an empty password. use closes it at the
        // end, and storing the source lets tearDown stop it as well.
        StandInCamera(username = "viewer", password = "").start().use { open ->
            source = IpCameraSource(context, factory, eglBase, open.rtspUrl, "viewer", "", scaleTargetWidth = 320, h264Passthrough = false)
            source!!.start()
            eventually("an IDR access unit at the decoder") { decoderInput.any { it.contentEquals(annexB(open.sps, open.pps, open.idr)) } }
        }
    }

    @Test
    fun aKeyFrameTooLargeForTheDecodersInputBufferDoesNotStallIt() {
        // The keyframe's access unit (SPS, PPS and a 4000-byte IDR) does not fit; the slices between do.
        val slices = CopyOnWriteArrayList<Int>()
        // Input buffers of 3000 bytes are smaller than the 4000-byte IDR alone. Only the sizes of
        // non-empty inputs are recorded.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(3000, 1000) { input, _ ->
            if (input.remaining() > 0) slices += input.remaining()
        })
        ipSource(passthrough = false).start()
        // The codec has 10 input buffers; more than 81 slices come only after a tenth keyframe.
        eventually("slices after ten keyframes") { slices.size > 90 }
    }
}
