/*
 * Tests H264PassthroughEncoder and its factory. NAL units given to enqueueNal go to the
 * VideoEncoder.Callback on the next encode after initEncode, each stamped with that frame's
 * capture time. callback records every delivered image as an Out, and nal builds a three-byte unit
 * whose first byte is the given number, so that byte identifies the unit in the assertions.
 */
package io.telvalor.field.webrtc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.EglBase
import org.webrtc.EncodedImage
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoCodecStatus
import org.webrtc.VideoEncoder
import org.webrtc.VideoFrame

@RunWith(RobolectricTestRunner::class)
class H264PassthroughEncoderTest {
    private data class Out(val first: Byte, val key: Boolean, val width: Int, val height: Int, val timeNs: Long)

    private val out = mutableListOf<Out>()
    private val callback = VideoEncoder.Callback { image, _ ->
        out += Out(image.buffer.get(0), image.frameType == EncodedImage.FrameType.VideoFrameKey,
            image.encodedWidth, image.encodedHeight, image.captureTimeNs)
    }

    /**
     * A width and height of 0 mean no size, which the encoder replaces with the size from its
     * settings.
     */
    private fun nal(n: Int, key: Boolean = false, width: Int = 0, height: Int = 0) =
        H264PassthroughEncoder.NalFrame(byteArrayOf(n.toByte(), 1, 2), key, 0L, width, height)

    /**
     * The frame is a 2×2 dummy and EncodeInfo asks for a delta frame. A unit queued as key still
     * comes out as key, so the frame type follows the NalFrame.
     */
    private fun H264PassthroughEncoder.encodeAt(timeNs: Long) =
        encode(VideoFrame(JavaI420Buffer.allocate(2, 2), 0, timeNs), VideoEncoder.EncodeInfo(arrayOf(EncodedImage.FrameType.VideoFrameDelta)))

    @Test
    fun factoryGivesThePassthroughEncoderForH264Only() {
        val factory = H264PassthroughEncoderFactory(EglBase.create().eglBaseContext)
        // Lower-case "h264" still gives the passthrough encoder, and the factory keeps it in
        // encoder.
        val h264 = factory.createEncoder(VideoCodecInfo("h264", emptyMap()))
        assertTrue(h264 is H264PassthroughEncoder)
        assertSame(h264, factory.encoder)
        assertFalse(factory.createEncoder(VideoCodecInfo("VP8", emptyMap())) is H264PassthroughEncoder)
        // Creating a VP8 encoder leaves encoder pointing at the H.264 one.
        assertSame(h264, factory.encoder)
        assertTrue(factory.supportedCodecs.any { it.name == "H264" })
    }

    @Test
    fun queuedNalUnitsLeaveOnTheNextEncode() {
        val encoder = H264PassthroughEncoder()
        // Before initEncode frames are not drained, and OK is returned.
        encoder.enqueueNal(nal(1, key = true, width = 1280, height = 720))
        encoder.enqueueNal(nal(2))
        // Before initEncode, encode returns OK and leaves the queue in place.
        assertEquals(VideoCodecStatus.OK, encoder.encodeAt(5))
        assertEquals(emptyList<Out>(), out)

        encoder.initEncode(VideoEncoder.Settings(640, 480, 0, 30), callback)
        assertEquals(VideoCodecStatus.OK, encoder.encodeAt(111))
        // All queued units, stamped with this frame's time; a unit without a size takes the encoder's.
        assertEquals(listOf(Out(1, true, 1280, 720, 111), Out(2, false, 640, 480, 111)), out)
        out.clear()
        encoder.encodeAt(112)
        assertEquals(emptyList<Out>(), out)

        // At most 31 wait: the oldest are dropped first.
        (1..35).forEach { encoder.enqueueNal(nal(it)) }
        encoder.encodeAt(113)
        assertEquals((5..35).map { it.toByte() }, out.map { it.first })
        out.clear()

        // release drops the queue and the callback; what comes later waits for initEncode.
        encoder.enqueueNal(nal(40))
        // Unit 40 is lost with the queue, while 41, queued after release, waits for the next
        // initEncode.
        encoder.release()
        encoder.enqueueNal(nal(41))
        encoder.encodeAt(114)
        assertEquals(emptyList<Out>(), out)
        encoder.initEncode(VideoEncoder.Settings(320, 240, 0, 30), callback)
        encoder.encodeAt(115)
        // Unit 41 takes the new 320×240 settings and the time of the first encode after re-init.
        assertEquals(listOf(Out(41, false, 320, 240, 115)), out)
    }
}
