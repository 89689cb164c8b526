/*
 * Tests WebRTCClient with a real PeerConnectionFactory against the signaling endpoint of
 * StandInServer. setUp registers an HEVC encoder with Robolectric's MediaCodecList and gives the
 * server token "tok-1". It then builds SignalingClient and WebRTCClient on a single-threaded scope
 * and connects signaling, and got collects every message the client receives. Tests drive
 * client.connect with a track fed by pumpedTrack, then read server.signaling.received to inspect
 * each offer's SDP, the resolution-update payloads and park messages. tearDown disposes the client
 * before it closes signaling, cancels the scope (which also stops the frame pumps) and closes the
 * server.
 */
package io.telvalor.field.webrtc

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat
import androidx.test.core.app.ApplicationProvider
import io.telvalor.field.audio.AudioManager
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.preferences.CodecPreference
import io.telvalor.field.eventually
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.signaling.SignalingMessage
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.webrtc.EglBase
import org.webrtc.JavaI420Buffer
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpSender
import org.webrtc.VideoFrame
import org.webrtc.VideoTrack
import stubs.server.StandInCamera
import stubs.server.StandInServer

/** The device holds an HEVC encoder (Robolectric's MediaCodecList), so the preference decides. */
@RunWith(RobolectricTestRunner::class)
class WebRTCClientTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /** One thread, as the app's main thread: SignalingClient emits each message from its own launch. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val eglBase = EglBase.create()
    private lateinit var server: StandInServer
    private lateinit var signaling: SignalingClient
    private lateinit var client: WebRTCClient
    private lateinit var factory: PeerConnectionFactory
    private val got = CopyOnWriteArrayList<SignalingMessage>()

    @Before
    fun setUp() {
        // This encoder lets an offer put H265 first when HEVC is preferred.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("hevc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                    .setIsEncoder(true).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()
            ).build()
        )
        server = StandInServer().start()
        // Maps the token that setUp connects with to a fingerprint, so the server accepts that
        // token.
        server.broadcast.tokens["tok-1"] = "fp-1"
        // Initialization has to happen before the factory builder is used.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        signaling = SignalingClient(scope)
        // The collector is launched before signaling.connect, so it is already running when the
        // first messages arrive.
        scope.launch { signaling.messages.collect { got += it } }
        client = WebRTCClient(context, signaling, scope, AudioManager(context))
        client.initialize()
        // Blocks until the signaling connection is up, and fails setUp if connect returns false.
        assertTrue(runBlocking { signaling.connect(server.signalingUrl, "tok-1") })
    }

    @After
    fun tearDown() {
        // The client is disposed while signaling is still open, and the scope is cancelled before
        // the server closes.
        client.dispose()
        signaling.close()
        scope.cancel()
        server.close()
    }

    /** A track whose source gets [width]x[height] frames at 25 fps until the test ends. */
    private fun pumpedTrack(width: Int, height: Int): VideoTrack {
        val source = factory.createVideoSource(false)
        // Marks the capturer as started before any frames are fed.
        source.capturerObserver.onCapturerStarted(true)
        scope.launch {
            while (isActive) {
                source.capturerObserver.onFrameCaptured(VideoFrame(JavaI420Buffer.allocate(width, height), 0, System.nanoTime()))
                // Each round feeds a fresh buffer stamped with nanoTime and then waits 40 ms,
                // which is 25 fps. The loop ends when tearDown cancels the scope.
                delay(40)
            }
        }
        // The track id carries the width, for example "t640".
        return factory.createVideoTrack("t$width", source)
    }

    /**
     * Locks on the received list because server threads append to it while the test reads it.
     */
    private fun offers() = synchronized(server.signaling.received) {
        server.signaling.received.filter { it["type"]!!.jsonPrimitive.content == "offer" }
            .map { (it["payload"] as JsonObject)["sdp"]!!.jsonPrimitive.content }
    }

    /** The codec of the first payload type on the offer's video m-line. */
    private fun firstVideoCodec(sdp: String): String {
        // In an m-line such as "m=video 9 UDP/TLS/RTP/SAVPF 96 97", field 3 is the first payload
        // type, 96. Then "a=rtpmap:96 H264/90000" yields "H264".
        val pt = sdp.lines().first { it.startsWith("m=video") }.split(" ")[3]
        return sdp.lines().first { it.startsWith("a=rtpmap:$pt ") }.substringAfter(" ").substringBefore("/")
    }

    /** The direction attribute of the offer's [kind] section, or null without one. */
    private fun direction(sdp: String, kind: String): String? =
        sdp.split("m=").firstOrNull { it.startsWith(kind) }?.lines()
            ?.firstOrNull { it in listOf("a=sendonly", "a=recvonly", "a=inactive", "a=sendrecv") }

    private fun resolutionUpdate(width: Int) = server.signaling.received.toList().any {
        // Works on a copy of the list and matches only a resolution-update whose payload width
        // equals the given width.
        it["type"]!!.jsonPrimitive.content == "resolution-update" && (it["payload"] as JsonObject)["width"]!!.jsonPrimitive.int == width
    }

    @Test
    fun publishConnectsOnceTheAnswerIsSetAndFollowsTheBroadcastStatus() {
        // The server's candidate comes before the offer: it waits for the answer, and the
        // connection needs it, as the server sends none after this answer.
        server.signaling.sendsCandidate = false
        server.signaling.sendToDevices("ice-candidate", buildJsonObject {
            put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host"); put("sdpMid", "0"); put("sdpMLineIndex", 0)
        })
        // Waits until the client has received the candidate, which proves it arrived before any
        // offer.
        eventually("the early candidate") { got.any { it.type == "ice-candidate" } }

        client.connect(pumpedTrack(640, 480), micEnabled = true, iceServers = null)
        eventually("CONNECTED") { client.pcState.value == WebRTCClient.PeerConnectionState.CONNECTED }
        // single() also asserts that exactly one offer was sent.
        val offer = offers().single()
        // Send-only audio, video and the telemetry channel; H.264 first without an HEVC preference.
        assertEquals("a=sendonly", direction(offer, "audio"))
        assertEquals("a=sendonly", direction(offer, "video"))
        assertTrue("m=application" in offer)
        assertEquals("H264", firstVideoCodec(offer))
        eventually("the device's own candidate") { "ice-candidate" in server.signaling.types() }
        // The stats monitor reports what the sender encodes.
        eventually("resolution-update") { resolutionUpdate(640) }

        // The client is not live until broadcast-status reports is_live=true.
        assertFalse(client.isLive.value)
        server.signaling.sendToDevices("broadcast-status", buildJsonObject { put("is_live", true) })
        eventually("live") { client.isLive.value }
        server.signaling.sendToDevices("broadcast-status", buildJsonObject { put("is_live", false) })
        eventually("not live") { !client.isLive.value }
    }

    @Test
    fun serverCommandsReachTheirCallbacks() {
        val calls = CopyOnWriteArrayList<String>()
        client.onReconnectRequested = { calls += "reconnect" }
        client.onDisconnectRequested = { calls += "disconnect" }
        client.onDeviceInfoRequested = { calls += "request-info" }
        client.onVideoScaleRequested = { role, w, h, fps -> calls += "scale $role $w $h $fps" }
        client.onScreenStateRequested = { calls += "screen $it" }
        client.onOrientationRequested = { action, target -> calls += "orientation $action $target" }
        client.onScreenLockRequested = { calls += "lock $it" }
        val s = server.signaling
        s.sendToDevices("reconnect")
        s.sendToDevices("disconnect")
        s.sendToDevices("request-info")
        s.sendToDevices("set-video-scale", buildJsonObject {
            put("role", "sub"); put("max_width", 1280); put("max_height", 720); put("fps", 15); put("max_bitrate", 3000)
        })
        s.sendToDevices("set-video-scale", buildJsonObject {})
        s.sendToDevices("set-screen-state", buildJsonObject { put("state", "off") })
        s.sendToDevices("set-orientation", buildJsonObject { put("action", "lock"); put("target", "landscape") })
        s.sendToDevices("set-orientation", buildJsonObject {})
        s.sendToDevices("set-screen-lock", buildJsonObject { put("locked", true) })
        // Nine commands are sent, and each must produce exactly one callback.
        eventually("every command") { calls.size == 9 }
        assertEquals(
            listOf(
                "reconnect", "disconnect", "request-info", "scale sub 1280 720 15",
                // Absent fields: role main, width 1920, height and fps 0; orientation auto.
                "scale main 1920 0 0", "screen off", "orientation lock landscape", "orientation auto null", "lock true",
            ),
            calls,
        )
    }

    @Test
    fun micChangesAndCodecPreferencesRenegotiateParkDoesNot() {
        CodecPreference.setPreferHevc(context, true)
        client.connect(pumpedTrack(640, 480), micEnabled = false, iceServers = null)
        eventually("CONNECTED") { client.pcState.value == WebRTCClient.PeerConnectionState.CONNECTED }
        // With the mic off at connect, the audio section has no direction attribute, and the
        // stored HEVC preference puts H265 first.
        assertEquals(null, direction(offers()[0], "audio"))
        assertEquals("H265", firstVideoCodec(offers()[0]))

        // The server's preference beats the stored one at the next offer, which the mic makes.
        client.setServerPreferHevc(false)
        client.setMicEnabled(true)
        eventually("second offer") { offers().size == 2 }
        assertEquals("a=sendonly", direction(offers()[1], "audio"))
        assertEquals("H264", firstVideoCodec(offers()[1]))
        // Repeats the current mic state; the count of three offers further down shows it did not
        // renegotiate.
        client.setMicEnabled(true)

        // set-video-scale's codec sets the server preference; mic off leaves an inactive section.
        var scaled = false
        client.onVideoScaleRequested = { _, _, _, _ -> scaled = true }
        // The "HEVC" codec field sets the server preference back to HEVC for the next offer.
        server.signaling.sendToDevices("set-video-scale", buildJsonObject { put("codec", "HEVC") })
        eventually("set-video-scale") { scaled }
        client.setMicEnabled(false)
        eventually("third offer") { offers().size == 3 }
        assertEquals("a=inactive", direction(offers()[2], "audio"))
        assertEquals("H265", firstVideoCodec(offers()[2]))

        // Park and unpark are told to the server; the unparked track is sent without renegotiation.
        client.park()
        client.unpark(pumpedTrack(320, 240))
        eventually("park, unpark") { server.signaling.types().takeLast(2) == listOf("park", "unpark") }
        eventually("the new track's resolution") { resolutionUpdate(320) }
        // Park and unpark added no offer.
        assertEquals(3, offers().size)
    }

    @Test
    fun aMaximumBitrateBelowTheDefaultMinimumBoundsTheMinimum() {
        client.connect(pumpedTrack(640, 480), micEnabled = false, iceServers = null)
        var scaled = false
        client.onVideoScaleRequested = { _, _, _, _ -> scaled = true }
        // max_bitrate 1000 comes out as 1_000_000 bps on the encoding, so the field is read as
        // kbps.
        server.signaling.sendToDevices("set-video-scale", buildJsonObject { put("max_bitrate", 1000) })
        eventually("set-video-scale") { scaled }
        // The SDK's setParameters refuses a minimum above the maximum; the client keeps its sender private.
        val sender = WebRTCClient::class.java.getDeclaredField("videoSender").apply { isAccessible = true }.get(client) as RtpSender
        val encoding = sender.parameters.encodings[0]
        assertEquals(1_000_000, encoding.maxBitrateBps)
        // The message shows the minimum on failure, and the !! fails the test if either bound is
        // unset.
        assertTrue("min ${encoding.minBitrateBps}", encoding.minBitrateBps!! <= encoding.maxBitrateBps!!)
    }

    @Test
    fun passthroughCameraIsSentAsItsOwnH264() {
        // Provides the RTSP stream for IpCameraSource.
        val camera = StandInCamera().start()
        val ip = IpCameraSource(context, factory, eglBase, camera.rtspUrl, null, null, null, h264Passthrough = true)
        try {
            ip.start()
            // Set before connect, so the client has the passthrough source when it builds the
            // connection.
            client.passthroughNalSource = ip.passthroughCapturer
            // No track is passed; video comes through the camera's encoder factory on the shared
            // EGL context.
            client.connect(null, micEnabled = false, iceServers = null, customEncoderFactory = ip.encoderFactory, sharedEglContext = eglBase.eglBaseContext)
            eventually("CONNECTED") { client.pcState.value == WebRTCClient.PeerConnectionState.CONNECTED }
            // The size comes from the camera's SPS through the passthrough encoder's images.
            eventually("resolution-update") { resolutionUpdate(640) }
        } finally {
            // Runs even if an assertion fails, so the source and the camera are always stopped.
            ip.stop()
            camera.close()
        }
    }
}
