package io.telvalor.field.camera

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import android.view.Surface
import com.alexvas.rtsp.RtspClient
import com.alexvas.utils.NetUtils
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.CapturerObserver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer

/**
 * VideoCapturer that pipes H.264/H.265 NAL units from an RTSP camera through
 * Android's MediaCodec decoder, rendering each decoded frame directly to a
 * Surface backed by the SurfaceTexture of the WebRTC SurfaceTextureHelper.
 * The frames then flow into libwebrtc.
 *
 * Threading:
 *  - RTSP socket runs on the [rtspThread]; for each NAL it dequeues an input
 *    buffer on the MediaCodec, writes the NAL (with an Annex B start code if
 *    missing) and queues it back to the codec.
 *  - A separate [drainExecutor] dequeues decoded output buffers and releases
 *    them to the rendering Surface; the resulting texture frames are forwarded
 *    to [CapturerObserver.onFrameCaptured].
 */
class RtspNativeFrameCapturer(
    private val context: Context,
    private val url: String,
    /**
     * Optional cap on the output frame width. When set below the decoded
     * width, the SurfaceTexture's default buffer size is scaled down to it,
     * preserving the aspect ratio and rounding to even dimensions.
     * null = no clamp, keep the native decode size.
     */
    private val targetWidth: Int? = null,
) : VideoCapturer {

    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var capturerObserver: CapturerObserver? = null

    private var rtspThread: Thread? = null
    private val rtspStop = AtomicBoolean(false)

    @Volatile
    private var codec: MediaCodec? = null
    private val drainExecutor = Executors.newSingleThreadExecutor { r -> Thread(r, "RtspNativeDrain") }

    private var renderSurface: Surface? = null
    /** The SDP's codec, which the lazy decoder init follows when the SDP has no parameter sets. */
    private var streamMime = MediaFormat.MIMETYPE_VIDEO_AVC
    @Volatile
    private var disposed = false

    /** Fired when the RTSP session connects. */
    var onConnected: (() -> Unit)? = null

    /** Fired on any failure — auth, socket, codec init failure. */
    var onError: ((String) -> Unit)? = null

    /** Number of NAL units received; used to throttle logging. */
    @Volatile
    private var nalCount = 0
    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper,
        context: Context,
        observer: CapturerObserver,
    ) {
        this.surfaceTextureHelper = surfaceTextureHelper
        this.capturerObserver = observer
        // The decoder is configured with this Surface, so decoded frames land in the helper's
        // SurfaceTexture.
        this.renderSurface = Surface(surfaceTextureHelper.surfaceTexture)

        // Forward each texture frame to the WebRTC observer unchanged.
        surfaceTextureHelper.startListening { frame ->
            capturerObserver?.onFrameCaptured(frame)
        }
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        // A disposed capturer never starts a new worker.
        if (disposed) return
        rtspStop.set(false)
        rtspThread = Thread({ runRtsp() }, "RtspNativeWorker").also { it.start() }
        Log.d(TAG, "RTSP native capture started: $url")
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        // Decoded frame size + framerate is dictated by the camera. Nothing to change here.
    }

    override fun stopCapture() {
        // The flag is set first so the drain loop and the RtspClient started with it both stop,
        // and the codec is released afterwards.
        rtspStop.set(true)
        try { codec?.stop() } catch (_: Exception) {}
        try { codec?.release() } catch (_: Exception) {}
        // With codec null, feedNal returns before touching a released codec, and drainOutput
        // breaks out.
        codec = null
        rtspThread?.interrupt()
        rtspThread = null
        Log.d(TAG, "RTSP native capture stopped")
    }

    override fun dispose() {
        // This is set before stopCapture so that a later startCapture returns immediately and a
        // running drain loop exits.
        disposed = true
        stopCapture()
        surfaceTextureHelper?.stopListening()
        renderSurface?.release()
        renderSurface = null
        // shutdownNow interrupts the drain thread. Once shut down, no further drain task can be
        // submitted.
        drainExecutor.shutdownNow()
        Log.d(TAG, "RTSP native capturer disposed")
    }

    override fun isScreencast(): Boolean = false

    // -------- RTSP receive loop --------

    private fun runRtsp() {
        val u = Uri.parse(url)
        val host = u.host ?: run { reportError("invalid URL: no host"); return }
        // Uri reports -1 when no port is given, so the URL falls back to 554, the default RTSP
        // port.
        val port = if (u.port > 0) u.port else 554
        val userInfo = u.userInfo
        var username = ""
        var password = ""
        // userInfo without a colon is a user name with an empty password, as IpCameraSource
        // writes it when no password is set. With limit = 2, any further colons stay in the password.
        if (userInfo != null) {
            val parts = userInfo.split(":", limit = 2)
            username = parts[0]; password = parts.getOrElse(1) { "" }
        }
        val scheme = u.scheme
        // Rebuild the URL without userInfo; credentials are passed
        // separately via withCredentials().
        val cleanPath = u.path ?: ""
        val query = u.query?.let { "?$it" } ?: ""
        val cleanUrl = "$scheme://$host:$port$cleanPath$query"

        val socket: Socket = try {
            // The connect timeout is 10_000 ms. On failure the error is reported and the worker
            // thread ends.
            NetUtils.createSocketAndConnect(host, port, 10_000)
        } catch (e: Exception) {
            reportError("socket: ${e.message}"); return
        }

        val listener = object : RtspClient.RtspClientListener {
            override fun onRtspConnecting() { Log.d(TAG, "RTSP connecting") }
            override fun onRtspConnected(sdpInfo: RtspClient.SdpInfo) {
                val video = sdpInfo.videoTrack
                Log.d(TAG, "RTSP connected. video=${video?.videoCodec} sps=${video?.sps?.size} pps=${video?.pps?.size}")
                if (video == null) {
                    reportError("no video track in SDP")
                    return
                }
                configureCodec(video)
                onConnected?.invoke()
            }
            override fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
                feedNal(data, offset, length, timestamp)
            }
            override fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {}
            override fun onRtspDisconnecting() { Log.d(TAG, "RTSP disconnecting") }
            override fun onRtspDisconnected() { Log.w(TAG, "RTSP disconnected") }
            override fun onRtspFailedUnauthorized() { reportError("auth failed (401)") }
            override fun onRtspFailed(message: String?) { reportError("RTSP failed: $message") }
        }

        // The shared rtspStop flag is what lets stopCapture end execute().
        val builder = RtspClient.Builder(socket, cleanUrl, rtspStop, listener)
            .requestVideo(true)
            .requestAudio(false)
            .withDebug(true)
        if (username.isNotEmpty()) {
            builder.withCredentials(username, password)
        }
        try {
            builder.build().execute()
        } catch (e: Exception) {
            Log.w(TAG, "RTSP execute threw: ${e.message}")
        } finally {
            // The socket is closed whether execute returns or throws.
            try { socket.close() } catch (_: Exception) {}
        }
    }

    private fun configureCodec(v: RtspClient.VideoTrack) {
        val mime = when (v.videoCodec) {
            0 -> MediaFormat.MIMETYPE_VIDEO_AVC
            1 -> MediaFormat.MIMETYPE_VIDEO_HEVC
            else -> { reportError("unsupported codec ${v.videoCodec}"); return }
        }
        streamMime = mime

        // Configure with SDP-provided SPS/PPS as csd-0 / csd-1.
        // If SDP didn't include them, the codec will be configured lazily once
        // we see an inline SPS+PPS in the NAL stream.
        val sps = v.sps; val pps = v.pps
        if (sps == null || pps == null) {
            Log.d(TAG, "No SPS/PPS in SDP — will init decoder from inline NALs")
            return
        }

        // 1280x720 is only the initial size. The real frame size comes from the output format
        // change in drainOutput.
        val format = MediaFormat.createVideoFormat(mime, 1280, 720)
        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps))
        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps))

        val surface = renderSurface ?: run { reportError("no render surface"); return }
        try {
            codec = MediaCodec.createDecoderByType(mime).apply {
                configure(format, surface, null, 0)
                start()
            }
        } catch (e: Exception) {
            reportError("MediaCodec config: ${e.message}"); return
        }
        // Each successful configuration starts one drain task, and the single-thread executor runs
        // the tasks one after another.
        drainExecutor.execute { drainOutput() }
        Log.d(TAG, "MediaCodec configured: $mime")
    }

    private fun feedNal(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
        nalCount++
        if (nalCount % 30 == 0) {
            Log.d(TAG, "NAL #$nalCount len=$length ts=$timestamp")
        }
        // Lazy codec init: if the SDP didn't carry SPS+PPS, look for inline
        // NAL types 7 (SPS) + 8 (PPS) (H.265: 32-34) within this NAL. Once we find them,
        // configure the decoder and feed this NAL to it as well. A stopped capture makes none.
        if (codec == null && length > 8 && !rtspStop.get()) {
            tryLazyDecoderInit(data, offset, length)
        }
        val c = codec ?: return
        val dequeueStart = System.nanoTime()
        // The wait is 10_000 µs (10 ms) on the RTSP thread. A throw is treated as -1, so the NAL
        // is dropped.
        val idx = try { c.dequeueInputBuffer(10_000) } catch (_: Exception) { -1 }
        val waitMs = (System.nanoTime() - dequeueStart) / 1_000_000
        // Waits longer than 100 ms are logged as warnings.
        if (waitMs > 100) {
            Log.w(TAG, "dequeueInput waited ${waitMs}ms idx=$idx")
        }
        if (idx < 0) {
            Log.w(TAG, "dequeueInput returned $idx (no buffer)")
            return
        }
        val buf = c.getInputBuffer(idx) ?: return
        buf.clear()
        try {
            // Only the 4-byte 00 00 00 01 form counts as already prefixed. Any other start makes
            // the next branch prepend a 4-byte start code.
            if (length >= 4 && data[offset] == 0.toByte() && data[offset + 1] == 0.toByte() && data[offset + 2] == 0.toByte() && data[offset + 3] == 1.toByte()) {
                buf.put(data, offset, length)
                c.queueInputBuffer(idx, 0, length, timestamp, 0)
            } else {
                val startCode = byteArrayOf(0, 0, 0, 1)
                buf.put(startCode)
                buf.put(data, offset, length)
                // Four extra bytes are written, so a NAL that does not fit the input buffer
                // overflows, and the throw is caught and logged below.
                c.queueInputBuffer(idx, 0, length + 4, timestamp, 0)
            }
        } catch (e: Exception) {
            Log.w(TAG, "queueInputBuffer: ${e.message}")
            // The dropped NAL's buffer goes back empty, or each overflow would keep one for good.
            try { c.queueInputBuffer(idx, 0, 0, timestamp, 0) } catch (_: Exception) {}
        }
    }

    @Volatile
    private var firstFrameLogged = false
    private fun drainOutput() {
        val info = MediaCodec.BufferInfo()
        while (!disposed && !rtspStop.get()) {
            val c = codec ?: break
            // The 50 ms timeout makes the loop recheck disposed and rtspStop at least that often.
            // A throw, such as after stopCapture released the codec, ends the loop.
            val outIdx = try { c.dequeueOutputBuffer(info, 50_000) } catch (_: Exception) { break }
            if (outIdx >= 0) {
                if (!firstFrameLogged) { firstFrameLogged = true; Log.d(TAG, "First frame decoded") }
                // Passing true renders the buffer to the configured Surface, which is how frames
                // reach the SurfaceTexture listener.
                try { c.releaseOutputBuffer(outIdx, true) } catch (_: Exception) {}
            } else if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Resize the SurfaceTexture's default buffer to the size the codec
                // is actually producing, clamped to targetWidth if set.
                val fmt = c.outputFormat
                Log.d(TAG, "Codec output format: $fmt")
                val nativeW = fmt.getInteger(MediaFormat.KEY_WIDTH)
                val nativeH = fmt.getInteger(MediaFormat.KEY_HEIGHT)
                if (nativeW > 0 && nativeH > 0) {
                    val outW: Int
                    val outH: Int
                    val cap = targetWidth
                    // Scaling happens only when cap is at least 1 and below the native width. A
                    // cap of zero, a negative cap or one at least as wide as the frame keeps the
                    // native size.
                    if (cap != null && cap in 1 until nativeW) {
                        val fit = fitWidth(nativeW, nativeH, cap)
                        outW = fit.first; outH = fit.second
                    } else {
                        outW = nativeW; outH = nativeH
                    }
                    surfaceTextureHelper?.surfaceTexture?.setDefaultBufferSize(outW, outH)
                    surfaceTextureHelper?.setTextureSize(outW, outH)
                    Log.d(TAG, "SurfaceTexture buffer sized ${outW}x${outH} (native ${nativeW}x${nativeH})")
                }
            }
        }
    }

    private fun fitWidth(w: Int, h: Int, maxW: Int): Pair<Int, Int> {
        if (w <= maxW) return Pair(w, h)
        val s = maxW.toDouble() / w.toDouble()
        // Round down to even dimensions by masking the low bit.
        val newW = (w * s).toInt().coerceAtLeast(2)
        val newH = (h * s).toInt().coerceAtLeast(2)
        // The low-bit mask can drop each side by one below the scaled value. For example, 1024x576
        // with maxW 513 gives s = 513/1024, which scales to 513x288 and masks to 512x288. With
        // 1920x1080 and maxW 960, s = 0.5 gives 960x540 unchanged.
        return Pair(newW and 1.inv(), newH and 1.inv())
    }

    private fun reportError(msg: String) {
        Log.e(TAG, "Error: $msg")
        onError?.invoke(msg)
    }

    private fun tryLazyDecoderInit(data: ByteArray, offset: Int, length: Int) {
        // Look for SPS (7) and PPS (8) NAL units within this NAL; for H.265 VPS (32), SPS (33) and
        // PPS (34).
        val hevc = streamMime == MediaFormat.MIMETYPE_VIDEO_HEVC
        val nal = data.copyOfRange(offset, offset + length)
        // Minimal NAL-unit scanner: collect offsets of 00 00 01 and 00 00 00 01 start codes.
        val starts = ArrayList<Int>()
        var i = 0
        // The scan stops 3 bytes before the end, so every index read below is within nal.
        while (i < nal.size - 3) {
            if (nal[i] == 0.toByte() && nal[i + 1] == 0.toByte()) {
                val long = i + 3 < nal.size && nal[i + 2] == 0.toByte() && nal[i + 3] == 1.toByte()
                val short = nal[i + 2] == 1.toByte()
                if (long || short) {
                    starts.add(i)
                    // The scan skips past the whole start code so its trailing 00 bytes are not
                    // matched again.
                    i += if (long) 4 else 3
                    continue
                }
            }
            i++
        }
        // Each unit keeps its start code; the NAL type is in the byte following it.
        val typedUnits = ArrayList<Pair<Int, ByteArray>>()
        for (k in starts.indices) {
            val end = if (k + 1 < starts.size) starts[k + 1] else nal.size
            val nalUnit = nal.copyOfRange(starts[k], end)
            // A size above 4 is required before reading index 3. Otherwise the unit is treated as
            // having a 3-byte start code.
            val hdrLen = if (nalUnit.size > 4 && nalUnit[2] == 0.toByte() && nalUnit[3] == 1.toByte()) 4 else 3
            if (hdrLen < nalUnit.size) {
                // H.264 keeps nal_unit_type in the low 5 bits of the header byte, H.265 in bits 1-6.
                val type = if (hevc) (nalUnit[hdrLen].toInt() shr 1) and 0x3F else nalUnit[hdrLen].toInt() and 0x1F
                typedUnits.add(Pair(type, nalUnit))
            }
        }
        // If a NAL holds several SPS or PPS units, the first of each is used.
        val vps = typedUnits.firstOrNull { it.first == 32 }?.second
        val sps = typedUnits.firstOrNull { it.first == if (hevc) 33 else 7 }?.second
        val pps = typedUnits.firstOrNull { it.first == if (hevc) 34 else 8 }?.second
        if (sps == null || pps == null || (hevc && vps == null)) return

        Log.d(TAG, "Lazy init: found inline SPS(${sps.size}B) + PPS(${pps.size}B)")
        val surface = renderSurface ?: return
        // Placeholder size; the SPS carries the actual dimensions.
        val fmt = MediaFormat.createVideoFormat(streamMime, 1920, 1080)
        // An HEVC decoder takes VPS, SPS and PPS together in csd-0.
        fmt.setByteBuffer("csd-0", ByteBuffer.wrap(if (hevc) vps!! + sps + pps else sps))
        if (!hevc) fmt.setByteBuffer("csd-1", ByteBuffer.wrap(pps))
        try {
            codec = MediaCodec.createDecoderByType(streamMime).apply {
                configure(fmt, surface, null, 0)
                start()
            }
        } catch (e: Exception) {
            reportError("Lazy decoder init: ${e.message}")
            return
        }
        drainExecutor.execute { drainOutput() }
        Log.d(TAG, "Decoder configured from inline SPS/PPS")
    }

    companion object {
        private const val TAG = "RtspNativeCapturer"
    }
}
