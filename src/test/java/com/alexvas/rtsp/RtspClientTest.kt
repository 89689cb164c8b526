package com.alexvas.rtsp

import com.alexvas.utils.NetUtils
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StandInCamera

class RtspClientTest {
    /**
     * Listener that records everything the client reports, using thread-safe lists because
     * callbacks arrive on the worker thread while the test thread reads.
     */
    private class Recorder(units: Int) : RtspClient.RtspClientListener {
        val events = CopyOnWriteArrayList<String>()
        val units = CopyOnWriteArrayList<Pair<ByteArray, Long>>()
        /**
         * Counts down once per video unit, so await returns after the requested number of units.
         */
        val enough = CountDownLatch(units)
        var sdpInfo: RtspClient.SdpInfo? = null
        override fun onRtspConnecting() { events.add("connecting") }
        /**
         * Keeps the SDP so tests can check the video track the client parsed.
         */
        override fun onRtspConnected(sdpInfo: RtspClient.SdpInfo) { this.sdpInfo = sdpInfo; events.add("connected") }
        override fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
            // Stores its own array of just the bytes from offset to offset + length, paired with
            // the timestamp.
            units.add(data.copyOfRange(offset, offset + length) to timestamp)
            enough.countDown()
        }
        /**
         * Audio is logged as an event, so asserting an exact event list also proves that no audio
         * sample arrived.
         */
        override fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) { events.add("audio") }
        override fun onRtspDisconnecting() { events.add("disconnecting") }
        override fun onRtspDisconnected() { events.add("disconnected") }
        /**
         * Three counts release the wait for the default of three units, so a failed session ends
         * session quickly instead of running into the 10 s timeout.
         */
        override fun onRtspFailedUnauthorized() { events.add("unauthorized"); repeat(3) { enough.countDown() } }
        override fun onRtspFailed(message: String?) { events.add("failed: $message"); repeat(3) { enough.countDown() } }
    }

    /** Runs a session against [camera] until [units] access units came (or it failed), then stops it. */
    private fun session(camera: StandInCamera, user: String?, password: String?, units: Int = 3): Recorder {
        val recorder = Recorder(units)
        val stop = AtomicBoolean(false)
        // Connects with a 5 s timeout to the port taken from the camera's URL. The client is then
        // built on this already-connected socket.
        val socket = NetUtils.createSocketAndConnect("127.0.0.1", URI(camera.rtspUrl).port, 5_000)
        // Video only, so the audio callback should never fire.
        val builder = RtspClient.Builder(socket, camera.rtspUrl, stop, recorder).requestVideo(true).requestAudio(false).withDebug(false)
        // With a null user no credentials are set at all, which is the missing-credentials case.
        if (user != null) builder.withCredentials(user, password)
        // execute blocks, so it runs on its own thread while this thread waits on the latch.
        val worker = thread { builder.build().execute() }
        // Fails the test if neither the units nor a failure arrive within 10 s.
        assertTrue(recorder.enough.await(10, TimeUnit.SECONDS))
        // Stop is raised before join so execute can return and send its teardown. The socket is
        // closed only after the worker has ended or 10 s have passed.
        stop.set(true)
        worker.join(10_000)
        socket.close()
        return recorder
    }

    /**
     * Four-byte start code that the client puts before every NAL it delivers.
     */
    private val sc = byteArrayOf(0, 0, 0, 1)

    @Test
    fun receivesSdpAndAccessUnitsFromTheCameraWithDigestAuth() {
        StandInCamera(username = "admin", password = "secret").start().use { camera ->
            val r = session(camera, "admin", "secret")
            // The exact sequence has no "audio" and no failure: a full, clean session lifecycle.
            assertEquals(listOf("connecting", "connected", "disconnecting", "disconnected"), r.events)
            val video = r.sdpInfo!!.videoTrack!!
            assertEquals(0, video.videoCodec)
            // SPS and PPS from the SDP come back with a start code in front of each.
            assertArrayEquals(sc + camera.sps, video.sps)
            assertArrayEquals(sc + camera.pps, video.pps)
            // The keyframe: SPS, PPS and the IDR slice reassembled from FU-A, then the non-IDR slices.
            assertArrayEquals(sc + camera.sps + sc + camera.pps + sc + camera.idr, r.units[0].first)
            assertArrayEquals(sc + camera.nonIdrSlices[1], r.units[1].first)
            assertArrayEquals(sc + camera.nonIdrSlices[0], r.units[2].first)
            // 3600 ticks at 90 kHz is 0.04 s, so the first two units' timestamps are 40 000 µs
            // apart.
            assertEquals(40_000L, r.units[1].second - r.units[0].second) // 3600 ticks of 90 kHz in µs
            // Pins the order of the first five requests and checks that the stop produced a
            // TEARDOWN as the last request.
            assertEquals(listOf("OPTIONS", "OPTIONS", "DESCRIBE", "SETUP", "PLAY"), camera.methods.take(5))
            assertEquals("TEARDOWN", camera.methods.last())
        }
    }

    @Test
    fun refusedOrMissingCredentialsReportUnauthorizedAndBasicAuthConnects() {
        StandInCamera(username = "admin", password = "secret").start().use { camera ->
            assertEquals(listOf("connecting", "unauthorized"), session(camera, "admin", "wrong").events)
            assertEquals(listOf("connecting", "unauthorized"), session(camera, null, null).events)
        }
        StandInCamera(username = "admin", password = "secret", digest = false).start().use { camera ->
            assertEquals(listOf("connecting", "connected", "disconnecting", "disconnected"), session(camera, "admin", "secret", units = 1).events)
        }
    }

    @Test
    fun depacketizesSingleNalStapAndFragmentsIntoAccessUnits() {
        val frames = ArrayList<Pair<List<Int>, Long>>()
        // Each finished unit is recorded as unsigned ints, so it can be compared with the plain
        // int lists below.
        fun parser(h265: Boolean) = VideoRtpParser(h265) { data, ts -> frames.add(data.map { it.toInt() and 0xFF } to ts) }
        // Puts two filler bytes in front of the payload and passes offset 2, so the parser must
        // read from the given offset, not from index 0.
        fun VideoRtpParser.rtp(seq: Int, ts: Long, marker: Boolean, vararg b: Int) =
            processRtpPacket(ByteArray(b.size + 2) { if (it < 2) 9 else b[it - 2].toByte() }, 2, b.size, seq, ts, marker)
        val sc = listOf(0, 0, 0, 1)

        val h264 = parser(h265 = false)
        h264.rtp(1, 100, true, 0x41, 1, 2) // single NAL
        // Type 24 (0x18) aggregates NALs, each behind a two-byte size (0, 2). The SPS and PPS come
        // out as two start-code-prefixed NALs.
        h264.rtp(2, 200, false, 0x18, 0, 2, 0x67, 9, 0, 2, 0x68, 8) // STAP-A: SPS + PPS
        // In 0x85 the start bit 0x80 is set and the low five bits give type 5. The rebuilt header
        // is 0x7C & 0xE0 = 0x60 plus 5, which is 0x65, as the expected unit shows.
        h264.rtp(3, 200, false, 0x7C, 0x85, 0x0A) // FU-A start of an IDR (NRI 3)
        h264.rtp(4, 200, false, 0x7C, 0x05, 0x0B)
        // 0x45 carries the end bit 0x40. With the marker set, the SPS, PPS and reassembled IDR are
        // delivered together as one unit at timestamp 200.
        h264.rtp(5, 200, true, 0x7C, 0x45, 0x0C)
        // Sequence 7 never arrives, so the gap from 6 to 8 discards this fragment run, and nothing
        // at timestamp 300 appears in frames.
        h264.rtp(6, 300, false, 0x7C, 0x85, 0x0A) // the middle fragment is lost: the NAL is dropped
        h264.rtp(8, 300, true, 0x7C, 0x45, 0x0C)
        // Without a marker, this unit is delivered only when the packet with timestamp 500
        // arrives.
        h264.rtp(9, 400, false, 0x41, 3) // no marker: a new timestamp ends the unit
        h264.rtp(10, 500, true, 0x41, 4)
        assertEquals(
            listOf(
                sc + listOf(0x41, 1, 2) to 100L,
                sc + listOf(0x67, 9) + sc + listOf(0x68, 8) + sc + listOf(0x65, 0x0A, 0x0B, 0x0C) to 200L,
                sc + listOf(0x41, 3) to 400L,
                sc + listOf(0x41, 4) to 500L,
            ),
            frames,
        )

        frames.clear()
        val h265 = parser(h265 = true)
        // The leading 0x60 0x01 marks an aggregation packet. Each NAL that follows has a two-byte
        // size, here 3 bytes each.
        h265.rtp(1, 7, false, 0x60, 0x01, 0, 3, 0x40, 0x01, 0x0C, 0, 3, 0x42, 0x01, 0x01) // AP: VPS + SPS
        // In 0x93 the start bit 0x80 is set and the low six bits give type 19. The rebuilt header
        // keeps the first byte's outer bits (0x62 & 0x81 = 0) and puts 19 << 1 = 0x26 in front of
        // 0x01.
        h265.rtp(2, 7, false, 0x62, 0x01, 0x93, 0xAA) // FU start of an IDR_W_RADL (type 19)
        h265.rtp(3, 7, true, 0x62, 0x01, 0x53, 0xBB)
        // A new timestamp with the marker set, so it is its own unit at 8.
        h265.rtp(4, 8, true, 0x02, 0x01, 0xCC) // single TRAIL_R
        assertEquals(
            listOf(
                sc + listOf(0x40, 0x01, 0x0C) + sc + listOf(0x42, 0x01, 0x01) + sc + listOf(0x26, 0x01, 0xAA, 0xBB) to 7L,
                sc + listOf(0x02, 0x01, 0xCC) to 8L,
            ),
            frames,
        )
    }

    @Test
    fun authorizationHeaderFollowsTheChallenge() {
        // RFC 2617's example: qop=auth, the opaque echoed.
        val rfc = RtspAuth.authorization(
            listOf("Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""),
            "Mufasa", "Circle Of Life", "GET", "/dir/index.html", "0a4f113b",
        )!!
        // The response digest must match the standard's worked value for these inputs.
        assertTrue(rfc, rfc.contains("response=\"6629fae49393a05397450978507c4ef1\""))
        // With qop the header carries qop=auth, the first nonce count and the given cnonce, and it
        // echoes the opaque back.
        assertTrue(rfc, rfc.contains("qop=auth, nc=00000001, cnonce=\"0a4f113b\"") && rfc.contains("opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""))
        // Digest without qop is preferred over Basic when both are offered.
        assertEquals(
            "Digest username=\"admin\", realm=\"cam\", nonce=\"abc\", uri=\"rtsp://127.0.0.1/s\", response=\"7d6a2d81bb93704efd8aac4ff57e00fd\"",
            RtspAuth.authorization(listOf("Basic realm=\"cam\"", "Digest realm=\"cam\", nonce=\"abc\""), "admin", "secret", "DESCRIBE", "rtsp://127.0.0.1/s", "x"),
        )
        // Basic is used when it is the only scheme offered. The password contains a colon and is
        // still accepted.
        assertEquals("Basic YWRtaW46cGE6c3M=", RtspAuth.authorization(listOf("Basic realm=\"cam\""), "admin", "pa:ss", "DESCRIBE", "rtsp://127.0.0.1/s", "x"))
        // An unknown scheme gives null rather than a header.
        assertNull(RtspAuth.authorization(listOf("Bearer realm=\"cam\""), "admin", "secret", "DESCRIBE", "rtsp://127.0.0.1/s", "x"))
    }
}
