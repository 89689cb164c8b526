/*
 * Runs one outbound WebRTC session. connect builds a fresh factory on a new audio device module
 * and adds a video track, which is either the caller's track or a passthrough source fed by
 * passthroughNalSource. It also adds an optional mic track and an ordered data channel, then sends
 * an offer through the signaling client. The collector started in initialize passes every
 * signaling message to handleSignalingMessage, which applies the answer, buffers or adds remote
 * candidates and forwards control requests to the on…Requested callbacks. Once connected, a
 * two-second stats loop reports resolution changes over signaling, sends JSON telemetry over the
 * data channel and publishes encode fps and send kbps as StateFlows. disconnect tears down the
 * connection but keeps the factory; dispose releases the rest.
 */
package io.telvalor.field.webrtc

import android.content.Context
import android.util.Log
import io.telvalor.field.audio.AudioManager
import io.telvalor.field.camera.RtspPassthroughCapturer
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.preferences.CodecPreference
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.signaling.SignalingMessage
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpParameters
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule

/**
 * The peerConnection field refers to the current connection. audioFactory supplies a new
 * AudioDeviceModule for every factory, and scope runs both the signaling collector and the stats
 * loop.
 */
class WebRTCClient(
    private val context: Context,
    private val signalingClient: SignalingClient,
    private val scope: CoroutineScope,
    private val audioFactory: AudioManager
) {
    companion object {
        private const val TAG = "WebRTCClient"
    }

    /**
     * Rebuilt by createFactory on each connect, kept across disconnect, and released in dispose or
     * by the next createFactory.
     */
    private var peerConnectionFactory: PeerConnectionFactory? = null
    /** The codecs' EGL base when the caller shares none; made once, released at dispose. */
    private var ownEglBase: EglBase? = null
    /**
     * The ADM the current factory was built on; it is replaced and released together with that
     * factory.
     */
    private var audioDeviceModule: AudioDeviceModule? = null
    private var peerConnection: PeerConnection? = null
    private var dataChannel: DataChannel? = null
    /**
     * Sender for whichever video track connect added. applyVideoEncodingParams, replaceVideoTrack
     * and the stats loop all go through it, and each does nothing while it is null.
     */
    private var videoSender: RtpSender? = null
    private var audioSender: RtpSender? = null
    /**
     * The stats loop started by startResolutionMonitor; it is cancelled on park, on disconnect and
     * before every restart.
     */
    private var resolutionMonitorJob: Job? = null
    /**
     * Set by park and cleared by unpark; while true, a DISCONNECTED state does not trigger an ICE
     * restart.
     */
    private var parked = false
    /**
     * Becomes true on the first CONNECTED and is cleared by disconnect, so an ICE restart is only
     * tried for a connection that had actually connected.
     */
    private var pcWasConnected = false
    /**
     * Server limits in kbps and fps; a zero or negative entry makes applyVideoEncodingParams use
     * its default for that value.
     */
    private data class ServerEncodeParams(val fps: Int, val maxBitrateKbps: Int, val minBitrateKbps: Int)
    private var serverEncodeParams: ServerEncodeParams? = null
    /**
     * A true or false value overrides the local CodecPreference when the next offer is built, and
     * null defers to it. It is written from the signaling collector and read in the SDK's offer
     * callback, hence volatile.
     */
    @Volatile private var serverPreferHevc: Boolean? = null

    /**
     * These exist only while the mic is on; setMicEnabled and disconnect dispose the track before
     * its source.
     */
    private var localAudioTrack: AudioTrack? = null
    private var localAudioSource: AudioSource? = null

    /**
     * Set by the owner before connect. Together with an H264PassthroughEncoderFactory, it switches
     * connect to the passthrough video path.
     */
    var passthroughNalSource: RtspPassthroughCapturer? = null
    private var passthroughPumpHelper: SurfaceTextureHelper? = null
    /**
     * Source and track built for passthrough mode; disconnect detaches the NAL source from them
     * and then disposes them.
     */
    private var passthroughVideoSource: VideoSource? = null
    private var passthroughVideoTrack: VideoTrack? = null

    /**
     * Last values sent through sendResolutionUpdate; the stats loop skips reports that match them,
     * with fps matching when it is within 1.0.
     */
    private var lastReportedWidth = 0
    private var lastReportedHeight = 0
    private var lastReportedFps = 0.0

    /**
     * Remote candidates that arrived before the answer was applied. This list and
     * remoteDescriptionSet are guarded by synchronizing on the list itself.
     */
    private val pendingIceCandidates = mutableListOf<IceCandidate>()
    private var remoteDescriptionSet = false

    /**
     * Mirrors the SDK connection state into this class's enum; disconnect forces it to CLOSED.
     */
    private val _pcState = MutableStateFlow(PeerConnectionState.NEW)
    val pcState: StateFlow<PeerConnectionState> = _pcState
    /**
     * Set from broadcast-status messages, where a missing or non-boolean is_live reads as false;
     * disconnect resets it.
     */
    private val _isLive = MutableStateFlow(false)
    val isLive: StateFlow<Boolean> = _isLive

    /**
     * Updated only when telemetry computes deltas, which happens from the second stats tick on and
     * only with an open data channel. disconnect does not reset it.
     */
    private val _encodeFps = MutableStateFlow(0.0)
    val encodeFps: StateFlow<Double> = _encodeFps
    private val _sendKbps = MutableStateFlow(0L)
    val sendKbps: StateFlow<Long> = _sendKbps

    /**
     * NEW is only the initial value; nothing sets the flow back to it.
     */
    enum class PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    /**
     * Most SDK callbacks are ignored; only local ICE candidates and connection state changes are
     * acted on.
     */
    private val pcObserver = object : PeerConnection.Observer {
        override fun onSignalingChange(state: PeerConnection.SignalingState) {}
        override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {}
        override fun onIceConnectionReceivingChange(receiving: Boolean) {}
        override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {}
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {}
        override fun onAddStream(stream: MediaStream) {}
        override fun onRemoveStream(stream: MediaStream) {}
        override fun onDataChannel(dc: DataChannel) {}
        override fun onRenegotiationNeeded() {}
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {}

        // Each local candidate is trickled to the server as soon as it is gathered. With continual
        // gathering, this can keep happening for the whole life of the connection.
        override fun onIceCandidate(candidate: IceCandidate) {
            signalingClient.sendIceCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex)
        }

        // CONNECTED starts or restarts the stats loop. DISCONNECTED tries an in-place ICE restart
        // when the link had been up and the client is not parked. FAILED is left to
        // onReconnectRequested. The else branch covers NEW, which is never mapped.
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            AppLogger.d(TAG, "PC state: $newState")
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTING -> _pcState.value = PeerConnectionState.CONNECTING
                PeerConnection.PeerConnectionState.CONNECTED -> {
                    _pcState.value = PeerConnectionState.CONNECTED
                    pcWasConnected = true
                    startResolutionMonitor()
                }
                PeerConnection.PeerConnectionState.DISCONNECTED -> {
                    _pcState.value = PeerConnectionState.DISCONNECTED
                    if (pcWasConnected && !parked) {
                        AppLogger.d(TAG, "ICE restart")
                        createOffer(iceRestart = true)
                    }
                }
                PeerConnection.PeerConnectionState.FAILED -> {
                    _pcState.value = PeerConnectionState.FAILED
                    onReconnectRequested?.invoke()
                }
                PeerConnection.PeerConnectionState.CLOSED -> _pcState.value = PeerConnectionState.CLOSED
                else -> {}
            }
        }
    }

    /**
     * Must run before connect so that the answer to the first offer is collected. The collector
     * lives until scope is cancelled or the flow ends.
     */
    fun initialize() {
        scope.launch {
            signalingClient.messages.collect { msg ->
                handleSignalingMessage(msg)
            }
        }
    }

    /**
     * Builds a new factory for every connect. When customEncoderFactory is null, the SDK default
     * encoder factory is used; a custom one, such as the passthrough factory, replaces it
     * entirely.
     */
    private fun createFactory(
        customEncoderFactory: org.webrtc.VideoEncoderFactory? = null,
        sharedEglContext: org.webrtc.EglBase.Context? = null
    ) {
        // Encoder and decoder factories share one EGL context; without a shared one the client's
        // own EglBase serves the codecs.
        val codecEglContext = sharedEglContext ?: (ownEglBase ?: EglBase.create().also { ownEglBase = it }).eglBaseContext
        // The two true flags enable the Intel VP8 encoder and H.264 High profile in the SDK's
        // default encoder factory.
        val encoderFactory = customEncoderFactory
            ?: DefaultVideoEncoderFactory(
                codecEglContext,
                true,
                true
            )
        // The previous factory and ADM are released only after the new factory has been built on
        // the new ADM; a throw from the ADM's release is logged and swallowed so the new factory
        // stays in place.
        val previousFactory = peerConnectionFactory
        val previousAdm = audioDeviceModule
        // createAdm runs once per factory build, so every connect gets a new ADM. The old ADM is
        // released only after the new factory exists.
        val newAdm = audioFactory.createAdm()
        audioDeviceModule = newAdm
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(newAdm)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(codecEglContext))
            .createPeerConnectionFactory()
        previousFactory?.dispose()
        if (previousAdm != null) {
            try { previousAdm.release() }
            catch (e: Throwable) { AppLogger.w(TAG, "previous ADM release threw: ${e.message}") }
        }
        AppLogger.d(TAG, "Fresh PeerConnectionFactory created (encoder=${encoderFactory.javaClass.simpleName}, sharedEgl=${sharedEglContext != null})")
    }

    /**
     * Tracks and the data channel are added before createOffer so the first offer carries their
     * m-lines. If the peer connection cannot be created, no offer is sent.
     */
    fun connect(videoTrack: VideoTrack?, micEnabled: Boolean, iceServers: List<IceServerConfig>?, customEncoderFactory: org.webrtc.VideoEncoderFactory? = null, sharedEglContext: org.webrtc.EglBase.Context? = null) {
        createFactory(customEncoderFactory, sharedEglContext)
        val iceServersList = buildIceServers(iceServers)
        // Unified Plan gives each addTrack its own transceiver. Continual gathering keeps
        // gathering after the first round, so onIceCandidate can fire at any time during the
        // connection.
        val config = PeerConnection.RTCConfiguration(iceServersList).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }

        val connection = peerConnectionFactory?.createPeerConnection(config, pcObserver)

        // On this path the new factory and ADM stay in place and the state flows are left as they
        // were.
        if (connection == null) {
            AppLogger.e(TAG, "Failed to create PeerConnection")
            return
        }
        peerConnection = connection

        // Passthrough mode needs both a NAL source and the matching encoder factory. Otherwise the
        // caller's videoTrack is used, and with neither the offer carries no video.
        if (passthroughNalSource != null && customEncoderFactory is H264PassthroughEncoderFactory) {
            Log.w(TAG, "PASSTHROUGH: creating video pipeline from same factory")
            // The source comes from this connection's own factory, whose encoder factory is the
            // passthrough one; false marks it as not a screencast.
            val videoSource = peerConnectionFactory!!.createVideoSource( false)
            passthroughVideoSource = videoSource
            val observer = videoSource.capturerObserver
            // No VideoCapturer is started on this source, so the observer is started here by hand
            // and then handed to the NAL source, which delivers frames to it.
            observer.onCapturerStarted(true)
            passthroughNalSource!!.setExternalObserver(observer)
            Log.w(TAG, "PASSTHROUGH: VideoSource created, observer started + wired")
            val track = peerConnectionFactory!!.createVideoTrack("video-passthrough", videoSource)
            passthroughVideoTrack = track
            track.setEnabled(true)
            // Audio and video share the stream id "telvalor-stream" so the receiver groups them as
            // one stream.
            videoSender = peerConnection?.addTrack(track, listOf("telvalor-stream"))
            Log.w(TAG, "PASSTHROUGH: track added, sender=${videoSender != null}")
            passthroughNalSource!!.setEncoderFactory(customEncoderFactory)
        } else if (videoTrack != null) {
            videoSender = peerConnection?.addTrack(videoTrack, listOf("telvalor-stream"))
            AppLogger.d(TAG, "Video track added")
            // Only the caller-track path applies encoding limits here. In passthrough mode they
            // are applied only when server parameters arrive later.
            applyVideoEncodingParams()
        }

        // With the mic off, the offer has no audio m-line. Turning the mic on later goes through
        // setMicEnabled, which renegotiates.
        if (micEnabled) {
            addFreshAudioTrack()
        } else {
            AppLogger.d(TAG, "Connect with mic OFF — no audio track in offer")
        }

        // maxRetransmits and maxRetransmitTimeMs keep their unset defaults, so the channel is
        // reliable as well as ordered.
        val dcInit = DataChannel.Init().apply { ordered = true }
        // Only the stats loop writes to this channel, and only once its state is OPEN.
        dataChannel = peerConnection?.createDataChannel("telemetry", dcInit)

        createOffer(iceRestart = false)
    }

    /**
     * Stores the server limits and applies them to the current video sender right away. With no
     * sender yet, they wait for the caller-track path in connect.
     */
    fun setServerEncodeParams(fps: Int, maxBitrateKbps: Int, minBitrateKbps: Int) {
        serverEncodeParams = ServerEncodeParams(fps, maxBitrateKbps, minBitrateKbps)
        applyVideoEncodingParams()
    }

    /**
     * Takes effect on the next offer only; this method starts no renegotiation.
     */
    fun setServerPreferHevc(prefer: Boolean?) {
        serverPreferHevc = prefer
    }

    /**
     * Does nothing before connect has created a factory and a connection. Setting the four
     * processing constraints to false turns off echo cancellation, gain control, noise suppression
     * and the high-pass filter for this source.
     */
    private fun addFreshAudioTrack() {
        if (peerConnectionFactory == null || peerConnection == null) return
        val constraints = org.webrtc.MediaConstraints().apply {
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("googEchoCancellation", "false"))
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("googAutoGainControl", "false"))
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("googNoiseSuppression", "false"))
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("googHighpassFilter", "false"))
        }
        localAudioSource = peerConnectionFactory?.createAudioSource(constraints)
        localAudioTrack = peerConnectionFactory?.createAudioTrack("audio-local", localAudioSource)
        localAudioTrack?.setEnabled(true)

        localAudioTrack?.let { track ->
            audioSender = peerConnection?.addTrack(track, listOf("telvalor-stream"))
            AppLogger.d(TAG, "Audio track added to PC")
        }
    }

    // Moves the payload types of the preferred codecs to the front of every video m-line.
    private fun preferCodecsInSdp(sdp: String, preferredCodecs: List<String>): String {
        // Example: with preferredCodecs [H265, H264], a payload list of 96 97 98 99, where rtpmap
        // maps 98 to H265 and 96 and 99 to H264, becomes 98 96 99 97. Payload types not named by a
        // preferred rtpmap, such as rtx, keep their relative order behind the preferred ones.
        val lines = sdp.split("\r\n").toMutableList()
        var i = 0
        while (i < lines.size) {
            val line = lines[i]
            // Only video m-lines are changed; audio and application sections pass through as they
            // are.
            if (line.startsWith("m=video")) {
                val payloadsByCodec = mutableMapOf<String, MutableList<String>>()
                preferredCodecs.forEach { payloadsByCodec[it] = mutableListOf() }
                // mline holds just the payload-type list after the profile token, and prefix keeps
                // the m=video, port and profile text.
                val mline = line.substringAfter("UDP/TLS/RTP/SAVPF ").split(" ").toMutableList()
                var j = i + 1
                // The scan stops at the next m= line, so rtpmap entries from other sections are
                // never counted.
                while (j < lines.size && !lines[j].startsWith("m=")) {
                    // Group 1 is the payload type and group 2 is the encoding name before the
                    // slash, so "a=rtpmap:96 H264/90000" gives 96 and H264. Matching against
                    // preferredCodecs is case-sensitive.
                    val rtpmapMatch = Regex("^a=rtpmap:(\\d+) (\\S+)/").find(lines[j])
                    if (rtpmapMatch != null) {
                        val pt = rtpmapMatch.groupValues[1]
                        val codec = rtpmapMatch.groupValues[2]
                        if (payloadsByCodec.containsKey(codec)) {
                            payloadsByCodec[codec]!!.add(pt)
                        }
                    }
                    j++
                }
                val preferredIds = preferredCodecs.flatMap { payloadsByCodec[it].orEmpty() }
                // When none of the preferred codecs is present, the line is left as it is.
                if (preferredIds.isNotEmpty()) {
                    val rest = mline.filterNot { it in preferredIds }
                    val reordered = preferredIds + rest
                    val prefix = line.substringBefore("UDP/TLS/RTP/SAVPF ")
                    lines[i] = prefix + "UDP/TLS/RTP/SAVPF " + reordered.joinToString(" ")
                }
            }
            i++
        }
        // Splitting keeps the empty element after the final CRLF, so joining restores the trailing
        // line ending.
        return lines.joinToString("\r\n")
    }

    /**
     * Reads the sender's current parameters, edits them and writes them back. MAINTAIN_RESOLUTION
     * makes the encoder give up frame rate rather than resolution when constrained. Does nothing
     * until a video sender exists.
     */
    private fun applyVideoEncodingParams() {
        val sender = videoSender ?: return
        val params = sender.parameters
        params.degradationPreference = RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION
        // Missing or non-positive server values fall back to 5 Mbps, 2 Mbps (at most the maximum,
        // which setParameters requires) and 30 fps. Example: maxBitrateKbps 3000 gives 3_000_000 bps.
        val maxBps = serverEncodeParams?.maxBitrateKbps
            ?.takeIf { it > 0 }?.times(1000) ?: WebRTCConfig.MAX_VIDEO_BITRATE_BPS
        val minBps = serverEncodeParams?.minBitrateKbps
            ?.takeIf { it > 0 }?.times(1000) ?: WebRTCConfig.MIN_VIDEO_BITRATE_BPS.coerceAtMost(maxBps)
        val maxFps = serverEncodeParams?.fps?.takeIf { it > 0 } ?: 30
        // Only the first encoding is set, since addTrack without simulcast creates a single
        // encoding. An empty list still gets the degradation preference.
        if (params.encodings.isNotEmpty()) {
            params.encodings[0].maxBitrateBps = maxBps
            params.encodings[0].minBitrateBps = minBps
            params.encodings[0].maxFramerate = maxFps
        }
        sender.setParameters(params)
    }

    /**
     * Used for the first offer, for ICE restarts and for mic renegotiation; the answer is handled
     * separately in handleSignalingMessage.
     */
    private fun createOffer(iceRestart: Boolean) {
        // Diagnostic only: logs each transceiver's mid, media type, direction and track kind.
        peerConnection?.transceivers?.forEachIndexed { idx, t ->
            val trackKind = t.sender?.track()?.kind()
            android.util.Log.w(TAG,
                "DIAG: transceiver[$idx] mid=${t.mid} kind=${t.mediaType} direction=${t.direction} sender.track=$trackKind")
        }
        // Builds a send-only offer that asks to receive neither audio nor video. IceRestart makes
        // the offer carry new ICE credentials.
        val constraints = org.webrtc.MediaConstraints().apply {
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"))
            mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
            if (iceRestart) mandatory.add(org.webrtc.MediaConstraints.KeyValuePair("IceRestart", "true"))
        }
        peerConnection?.createOffer(object : SdpObserverAdapter() {
            override fun onCreateSuccess(sdp: SessionDescription) {
                // Diagnostic only; the filtered lines are logged and not used again.
                val mLines = sdp.description.lines().filter {
                    it.startsWith("m=") || it.contains("H264") || it.contains("a=mid")
                }
                android.util.Log.w(TAG, "DIAG SDP m-lines: $mLines")
                // The server's choice wins over the local preference. HEVC is put first only if
                // CodecCapabilities reports an HEVC encoder, and H264 is listed in both cases.
                val preferHevc = serverPreferHevc
                    ?: CodecPreference.preferHevc(context)
                val preferred = if (preferHevc && CodecCapabilities.hasHevcEncoder())
                    listOf("H265", "H264") else listOf("H264")
                val mungedSdp = SessionDescription(
                    sdp.type,
                    preferCodecsInSdp(sdp.description, preferred)
                )
                // The munged SDP is both set locally and sent, so the local and sent descriptions
                // match.
                peerConnection?.setLocalDescription(SdpObserverAdapter(), mungedSdp)
                signalingClient.sendOffer(mungedSdp.description)
            }
            override fun onCreateFailure(error: String) {
                AppLogger.e(TAG, "Offer creation failed: $error")
            }
        }, constraints)
    }

    /**
     * Unknown message types are ignored. Handlers that need a payload return early when it is
     * missing, while broadcast-status treats a missing payload as not live.
     */
    private fun handleSignalingMessage(msg: SignalingMessage) {
        when (msg.type) {
            "answer" -> {
                // A missing payload or sdp drops the message without any log.
                val payload = msg.payload?.jsonObject ?: return
                val sdp = payload["sdp"]?.jsonPrimitive?.contentOrNull ?: return
                val answer = SessionDescription(SessionDescription.Type.ANSWER, sdp)
                peerConnection?.setRemoteDescription(object : SdpObserverAdapter() {
                    override fun onSetSuccess() {
                        // Candidates that arrived before the answer are buffered and applied here,
                        // in arrival order, once the remote description exists. The flag is set
                        // under the lock the candidate handler reads it under, so no candidate is
                        // queued after this drain.
                        synchronized(pendingIceCandidates) {
                            remoteDescriptionSet = true
                            pendingIceCandidates.forEach { peerConnection?.addIceCandidate(it) }
                            pendingIceCandidates.clear()
                        }
                        AppLogger.d(TAG, "Remote description set")
                    }
                    override fun onSetFailure(error: String) {
                        AppLogger.e(TAG, "Failed to set remote description: $error")
                    }
                }, answer)
            }
            "ice-candidate" -> {
                val payload = msg.payload?.jsonObject ?: return
                val candidate = payload["candidate"]?.jsonPrimitive?.contentOrNull ?: return
                val sdpMid = payload["sdpMid"]?.jsonPrimitive?.contentOrNull
                // A missing sdpMid stays null, and a missing index becomes 0, the first m-line.
                val sdpMLineIndex = payload["sdpMLineIndex"]?.jsonPrimitive?.intOrNull ?: 0
                val iceCandidate = IceCandidate(sdpMid, sdpMLineIndex, candidate)
                // remoteDescriptionSet is reset only by disconnect, so candidates after a
                // renegotiation go straight to the peer connection.
                // The flag is read under the lock onSetSuccess sets it under; the candidate is
                // added outside it, as the SDK runs that call on the thread that takes the lock.
                val queued = synchronized(pendingIceCandidates) {
                    // add returns true, so queued is true exactly when the remote description is
                    // not yet set.
                    !remoteDescriptionSet && pendingIceCandidates.add(iceCandidate)
                }
                if (!queued) peerConnection?.addIceCandidate(iceCandidate)
            }
            "broadcast-status" -> {
                val payload = msg.payload?.jsonObject
                val isLive = payload?.get("is_live")?.jsonPrimitive?.booleanOrNull ?: false
                _isLive.value = isLive
            }
            "reconnect" -> {
                AppLogger.d(TAG, "Server requested reconnect")
                // Handled the same way as a FAILED connection state: both only invoke
                // onReconnectRequested.
                onReconnectRequested?.invoke()
            }
            "set-screen-lock" -> {
                val payload = msg.payload?.jsonObject ?: return
                val locked = payload["locked"]?.jsonPrimitive?.booleanOrNull ?: false
                AppLogger.d(TAG, "set-screen-lock locked=$locked")
                onScreenLockRequested?.invoke(locked)
            }
            "set-orientation" -> {
                val payload = msg.payload?.jsonObject ?: return
                // Defaults to action "auto" and target null when these fields are missing.
                val action = payload["action"]?.jsonPrimitive?.contentOrNull ?: "auto"
                val target = payload["target"]?.jsonPrimitive?.contentOrNull
                AppLogger.d(TAG, "set-orientation action=$action target=$target")
                onOrientationRequested?.invoke(action, target)
            }
            "set-screen-state" -> {
                val payload = msg.payload?.jsonObject ?: return
                // A missing state defaults to "on".
                val state = payload["state"]?.jsonPrimitive?.contentOrNull ?: "on"
                AppLogger.d(TAG, "set-screen-state state=$state")
                onScreenStateRequested?.invoke(state)
            }
            "disconnect" -> {
                AppLogger.d(TAG, "Admin requested disconnect")
                onDisconnectRequested?.invoke()
            }
            "request-info" -> {
                onDeviceInfoRequested?.invoke()
            }
            "set-video-scale" -> {
                val payload = msg.payload?.jsonObject ?: return
                // Each limit missing from the payload becomes 0, which applyVideoEncodingParams
                // treats as "use the default"; only max_width falls back to MAX_CAPTURE_WIDTH.
                // This message therefore replaces all earlier server limits, not just the ones it
                // names.
                val role = payload["role"]?.jsonPrimitive?.contentOrNull ?: "main"
                val w = payload["max_width"]?.jsonPrimitive?.intOrNull ?: WebRTCConfig.MAX_CAPTURE_WIDTH
                val h = payload["max_height"]?.jsonPrimitive?.intOrNull ?: 0
                val fps = payload["fps"]?.jsonPrimitive?.intOrNull ?: 0
                val maxBr = payload["max_bitrate"]?.jsonPrimitive?.intOrNull ?: 0
                val minBr = payload["min_bitrate"]?.jsonPrimitive?.intOrNull ?: 0
                serverEncodeParams = ServerEncodeParams(fps = fps, maxBitrateKbps = maxBr, minBitrateKbps = minBr)
                applyVideoEncodingParams()
                val codec = payload["codec"]?.jsonPrimitive?.contentOrNull
                // Any codec other than h265 or hevc (case-insensitive) sets the preference to
                // false, and a missing codec field keeps the earlier value. The choice applies
                // only to the next offer this client creates.
                if (codec != null) {
                    serverPreferHevc = codec.equals("h265", true) || codec.equals("hevc", true)
                }
                AppLogger.d(TAG, "set-video-scale role=$role max_width=$w max_height=$h fps=$fps bitrate=$maxBr/$minBr codec=$codec")
                // The callback gets width, height and fps; the bitrates are already applied above.
                onVideoScaleRequested?.invoke(role, w, h, fps)
            }
        }
    }

    /**
     * Callbacks set by the owner; while one is null, the matching request or state change is
     * dropped.
     */
    var onDisconnectRequested: (() -> Unit)? = null
    var onReconnectRequested: (() -> Unit)? = null
    var onOrientationRequested: ((action: String, target: String?) -> Unit)? = null
    var onVideoScaleRequested: ((role: String, maxWidth: Int, maxHeight: Int, fps: Int) -> Unit)? = null
    var onScreenStateRequested: ((state: String) -> Unit)? = null
    var onScreenLockRequested: ((locked: Boolean) -> Unit)? = null
    var onDeviceInfoRequested: (() -> Unit)? = null

    /**
     * Swaps the track on the existing sender without renegotiation. Passing false for
     * takeOwnership leaves disposing both the old and the new track to the caller. A null track
     * stops sending video.
     */
    fun replaceVideoTrack(track: VideoTrack?) {
        videoSender?.setTrack(track, false)
    }

    /**
     * Adding or removing the mic changes the m-lines, so both directions send a new offer. A call
     * that matches the current state does nothing, and so does any call before connect.
     */
    fun setMicEnabled(enabled: Boolean) {
        val pc = peerConnection ?: return
        when {
            enabled && audioSender == null -> {
                addFreshAudioTrack()
                createOffer(iceRestart = false)
                AppLogger.d(TAG, "Mic ON — renegotiating with audio track")
            }
            !enabled && audioSender != null -> {
                // The sender is removed before its track and source are disposed, and the track is
                // disposed before its source.
                pc.removeTrack(audioSender)
                audioSender = null
                localAudioTrack?.dispose()
                localAudioTrack = null
                localAudioSource?.dispose()
                localAudioSource = null
                createOffer(iceRestart = false)
                AppLogger.d(TAG, "Mic OFF — renegotiating without audio track")
            }
        }
    }

    /**
     * Keeps the connection open but tells the server, stops the stats loop and suppresses ICE
     * restarts; the video track stays on the sender.
     */
    fun park() {
        parked = true
        signalingClient.sendPark()
        resolutionMonitorJob?.cancel()
    }

    /**
     * The given track, which may be null, replaces whatever the sender held, and the stats loop
     * restarts with a fresh telemetry baseline.
     */
    fun unpark(videoTrack: VideoTrack?) {
        parked = false
        signalingClient.sendUnpark()
        replaceVideoTrack(videoTrack)
        startResolutionMonitor()
    }

    /**
     * Clearing lastStatsSnapshot makes the first telemetry after a start carry no deltas. The loop
     * waits 2 s, then polls sender stats every 2 s until cancelled. getStats answers
     * asynchronously, so its callback may run after the next delay has begun.
     */
    private fun startResolutionMonitor() {
        resolutionMonitorJob?.cancel()
        lastStatsSnapshot = null
        resolutionMonitorJob = scope.launch {
            delay(2000)
            while (isActive) {
                val sender = videoSender
                if (sender != null) {
                    // Stats are requested for the video sender only, so the report holds that
                    // sender's outbound-rtp entry and the entries linked to it.
                    peerConnection?.getStats(sender) { report ->
                        report.statsMap.values.forEach { stats ->
                            if (stats.type == "outbound-rtp" && stats.members.containsKey("frameWidth")) {
                                val w = (stats.members["frameWidth"] as? Number)?.toInt() ?: 0
                                val h = (stats.members["frameHeight"] as? Number)?.toInt() ?: 0
                                val fps = (stats.members["framesPerSecond"] as? Number)?.toDouble()
                                if (w > 0 && h > 0) {
                                    val targetBps = stats.members["targetBitrate"] as? Number
                                    val bytesSent = stats.members["bytesSent"] as? Number
                                    val nackCount = stats.members["nackCount"] as? Number
                                    val limReason = stats.members["qualityLimitationReason"]?.toString()
                                    val limDur = stats.members["qualityLimitationDurations"]?.toString()
                                    android.util.Log.e(TAG,
                                        "outbound-rtp: ${w}x$h fps=$fps targetBps=$targetBps bytes=$bytesSent nacks=$nackCount limit=$limReason dur=$limDur")
                                    // Skips a report whose size is unchanged and whose fps is
                                    // within 1.0 of the last one sent. Example: with 1280x720 at
                                    // 30.0 last sent, 1280x720 at 30.6 is skipped and 28.9 is
                                    // sent. A report without framesPerSecond is compared on size
                                    // alone and keeps the previous fps.
                                    if (w == lastReportedWidth && h == lastReportedHeight &&
                                        (fps == null || kotlin.math.abs(fps - lastReportedFps) < 1.0)) return@forEach
                                    lastReportedWidth = w
                                    lastReportedHeight = h
                                    lastReportedFps = fps ?: lastReportedFps
                                    signalingClient.sendResolutionUpdate(w, h, fps)
                                }
                            }
                        }
                        // Telemetry goes out only over an open data channel. Any exception while
                        // building it is logged, so the loop keeps running.
                        val dc = dataChannel
                        if (dc != null && dc.state() == DataChannel.State.OPEN) {
                            runCatching { buildAndSendSenderTelemetry(report, dc) }
                                .onFailure { AppLogger.w(TAG, "telemetry build error: ${it.message}") }
                        }
                    }
                }
                delay(2000)
            }
        }
    }

    /**
     * Releases the connection and everything attached to it, resets negotiation state, and sets
     * the flows to CLOSED and not live. The parked flag, callbacks, server parameters and last
     * reported resolution are kept.
     */
    fun disconnect() {
        resolutionMonitorJob?.cancel()
        lastStatsSnapshot = null
        dataChannel?.close()
        dataChannel = null
        peerConnection?.close()
        // close stops the connection; dispose frees it. Its tracks and sources go after it.
        peerConnection?.dispose()
        peerConnection = null
        videoSender = null
        audioSender = null
        localAudioTrack?.dispose()
        localAudioTrack = null
        localAudioSource?.dispose()
        localAudioSource = null
        // The NAL source stops feeding the passthrough source before that source is disposed.
        passthroughNalSource?.setExternalObserver(null)
        passthroughVideoTrack?.dispose()
        passthroughVideoTrack = null
        passthroughVideoSource?.dispose()
        passthroughVideoSource = null
        // Cleared so the next connection queues candidates until its own answer has been applied.
        remoteDescriptionSet = false
        pendingIceCandidates.clear()
        pcWasConnected = false
        // The factory and ADM are kept here; the next connect or dispose releases them.
        _pcState.value = PeerConnectionState.CLOSED
        _isLive.value = false
    }

    /**
     * Full teardown: the EGL base is released only after the factory whose codecs used it. A later
     * connect builds a new factory, ADM and EGL base.
     */
    fun dispose() {
        disconnect()
        peerConnectionFactory?.dispose()
        peerConnectionFactory = null
        try { audioDeviceModule?.release() }
        catch (e: Throwable) { AppLogger.w(TAG, "ADM release on dispose threw: ${e.message}") }
        audioDeviceModule = null
        ownEglBase?.release()
        ownEglBase = null
    }

    /**
     * The default STUN server always comes first, followed by the supplied servers, with
     * credentials set only when present. A null or empty list leaves just the STUN entry.
     */
    private fun buildIceServers(servers: List<IceServerConfig>?): List<PeerConnection.IceServer> {
        val result = mutableListOf<PeerConnection.IceServer>()
        result.add(
            PeerConnection.IceServer.builder(WebRTCConfig.DEFAULT_STUN_URL).createIceServer()
        )
        servers?.forEach { cfg ->
            val builder = PeerConnection.IceServer.builder(cfg.urls)
            cfg.username?.let { builder.setUsername(it) }
            cfg.credential?.let { builder.setPassword(it) }
            result.add(builder.createIceServer())
        }
        return result
    }

    /**
     * Cumulative counters from one stats tick plus its wall-clock time; the difference between two
     * snapshots gives per-second rates.
     */
    private data class SenderStatsSnapshot(
        val tMs: Long,
        val framesEncoded: Long,
        val framesSent: Long,
        val keyFramesEncoded: Long,
        val bytesSent: Long,
        val nack: Long,
        val pli: Long,
        val fir: Long,
        val totalEncodeTime: Double,
    )

    /**
     * The previous tick's snapshot; startResolutionMonitor and disconnect reset it, so deltas
     * never span a restart.
     */
    private var lastStatsSnapshot: SenderStatsSnapshot? = null

    /**
     * Missing or non-numeric stats members count as 0 (0.0 in numDouble).
     */
    private fun numLong(v: Any?): Long = when (v) {
        is java.math.BigInteger -> v.toLong()
        is Number -> v.toLong()
        else -> 0L
    }
    private fun numDouble(v: Any?): Double = when (v) {
        is java.math.BigInteger -> v.toDouble()
        is Number -> v.toDouble()
        else -> 0.0
    }

    /**
     * Rounds to two or one decimal places: round2(1.996) gives 2.0 and round1(29.94) gives 29.9.
     */
    private fun round2(v: Double): Double = kotlin.math.round(v * 100) / 100
    private fun round1(v: Double): Double = kotlin.math.round(v * 10) / 10

    // Sends a JSON summary of the outbound video stats (plus deltas since the previous call) over the data channel.
    private fun buildAndSendSenderTelemetry(report: org.webrtc.RTCStatsReport, dc: DataChannel) {
        // When several video outbound-rtp entries exist, the one with the most bytes sent is used.
        // remote-inbound-rtp and media-source keep the last video entry seen.
        var outbound: Map<String, Any?>? = null
        var remoteIn: Map<String, Any?>? = null
        var mediaSrc: Map<String, Any?>? = null
        var outboundBytes = -1L
        for (s in report.statsMap.values) {
            when (s.type) {
                "outbound-rtp" -> {
                    val m = s.members
                    if (m["kind"] == "video") {
                        val bs = numLong(m["bytesSent"])
                        if (outbound == null || bs > outboundBytes) {
                            outboundBytes = bs
                            @Suppress("UNCHECKED_CAST")
                            outbound = m as Map<String, Any?>
                        }
                    }
                }
                "remote-inbound-rtp" -> {
                    val m = s.members
                    if (m["kind"] == "video") {
                        @Suppress("UNCHECKED_CAST")
                        remoteIn = m as Map<String, Any?>
                    }
                }
                "media-source" -> {
                    val m = s.members
                    if (m["kind"] == "video") {
                        @Suppress("UNCHECKED_CAST")
                        mediaSrc = m as Map<String, Any?>
                    }
                }
            }
        }
        // Without a video outbound entry, nothing is sent and the snapshot is not updated.
        val out = outbound ?: return

        val now = System.currentTimeMillis()
        val curFramesEncoded = numLong(out["framesEncoded"])
        val curFramesSent = numLong(out["framesSent"])
        val curKeyFrames = numLong(out["keyFramesEncoded"])
        val curBytes = numLong(out["bytesSent"])
        val curNack = numLong(out["nackCount"])
        val curPli = numLong(out["pliCount"])
        val curFir = numLong(out["firCount"])
        val curEncodeTime = numDouble(out["totalEncodeTime"])
        val snap = SenderStatsSnapshot(
            now, curFramesEncoded, curFramesSent, curKeyFrames, curBytes,
            curNack, curPli, curFir, curEncodeTime
        )
        val prev = lastStatsSnapshot
        // The snapshot is stored before the JSON is built, so the next tick's deltas start from
        // this one even if the send fails.
        lastStatsSnapshot = snap

        // The JSON is built by hand. The flag first tracks whether a comma is needed before the
        // next key, and members missing from the stats appear as 0.
        val sb = StringBuilder(512)
        sb.append('{')
        fun jsonNumRaw(key: String, value: String, first: Boolean) {
            if (!first) sb.append(',')
            sb.append('"').append(key).append("\":").append(value)
        }
        fun jsonNum(key: String, value: Number?, first: Boolean) =
            jsonNumRaw(key, value.toString(), first)
        fun jsonStr(key: String, value: String?, first: Boolean) {
            if (!first) sb.append(',')
            sb.append('"').append(key).append("\":")
            if (value == null) sb.append("null") else sb.append('"').append(value).append('"')
        }
        var first = true
        jsonNum("ts", now, first); first = false
        // The reason defaults to "none", and qualityDurations is written only when that stats
        // member is a map.
        jsonStr("qualityLimitation", out["qualityLimitationReason"] as? String ?: "none", first); first = false
        val durations = out["qualityLimitationDurations"] as? Map<*, *>
        if (durations != null) {
            if (!first) sb.append(',')
            sb.append("\"qualityDurations\":{")
            var firstDuration = true
            for ((k, v) in durations) {
                if (!firstDuration) sb.append(',')
                sb.append('"').append(k).append("\":").append(numDouble(v))
                firstDuration = false
            }
            sb.append('}')
            first = false
        }
        jsonNum("targetBitrate", numDouble(out["targetBitrate"]), first); first = false
        jsonNum("frameWidth", numLong(out["frameWidth"]), first); first = false
        jsonNum("frameHeight", numLong(out["frameHeight"]), first); first = false
        jsonNum("framesPerSecond", numDouble(out["framesPerSecond"]), first); first = false
        jsonNum("sourceFps", numDouble(mediaSrc?.get("framesPerSecond")), first); first = false
        jsonNum("sourceWidth", numLong(mediaSrc?.get("width")), first); first = false
        jsonNum("sourceHeight", numLong(mediaSrc?.get("height")), first); first = false
        jsonNum("rtt", numDouble(remoteIn?.get("roundTripTime")), first); first = false
        jsonNum("fractionLost", numDouble(remoteIn?.get("fractionLost")), first); first = false
        jsonNum("jitter", numDouble(remoteIn?.get("jitter")), first); first = false
        // Deltas need a previous snapshot more than 0.1 s older. Example: 2.0 s apart, with
        // framesEncoded up by 60 and bytesSent up by 500000, gives encFps 30.0 and kbps
        // 500000*8/1000/2 = 2000.
        if (prev != null && (snap.tMs - prev.tMs) / 1000.0 > 0.1) {
            val dtSec = (snap.tMs - prev.tMs) / 1000.0
            if (!first) sb.append(',')
            sb.append("\"deltas\":{")
            var firstDelta = true
            jsonNumRaw("dt", round2(dtSec).toString(), firstDelta); firstDelta = false
            val encFps = round1((snap.framesEncoded - prev.framesEncoded) / dtSec)
            val kbps = (snap.bytesSent - prev.bytesSent) * 8 / 1000.0 / dtSec
            // The StateFlows change only here, so they hold the last computed rates until the next
            // delta.
            _encodeFps.value = encFps
            _sendKbps.value = kbps.toLong()
            jsonNumRaw("encFps", encFps.toString(), firstDelta); firstDelta = false
            jsonNumRaw("sendFps", round1((snap.framesSent - prev.framesSent) / dtSec).toString(), firstDelta); firstDelta = false
            jsonNumRaw("kbps", kbps.toLong().toString(), firstDelta); firstDelta = false
            jsonNumRaw("keyFrames", (snap.keyFramesEncoded - prev.keyFramesEncoded).toString(), firstDelta); firstDelta = false
            jsonNumRaw("nack", (snap.nack - prev.nack).toString(), firstDelta); firstDelta = false
            jsonNumRaw("pli", (snap.pli - prev.pli).toString(), firstDelta); firstDelta = false
            jsonNumRaw("fir", (snap.fir - prev.fir).toString(), firstDelta); firstDelta = false
            // totalEncodeTime is in seconds. The change is turned into milliseconds and divided by
            // the frames encoded in the interval, floored at 1 so an idle interval does not divide
            // by zero. Example: 0.3 s over 60 frames gives 5.0 ms.
            val avgEnc = round1((snap.totalEncodeTime - prev.totalEncodeTime) * 1000.0 /
                (snap.framesEncoded - prev.framesEncoded).coerceAtLeast(1L))
            jsonNumRaw("avgEncodeMs", avgEnc.toString(), firstDelta); firstDelta = false
            sb.append('}')
        }
        sb.append('}')

        val payload = sb.toString()
        runCatching {
            val bytes = payload.toByteArray(Charsets.UTF_8)
            val buf = ByteBuffer.wrap(bytes)
            // Sent as a text message, since the binary flag is false. A send failure is swallowed
            // by runCatching, and that tick's telemetry is lost.
            dc.send(DataChannel.Buffer(buf, false))
        }
    }
}
