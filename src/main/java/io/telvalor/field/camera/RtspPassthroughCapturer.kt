package io.telvalor.field.camera

import android.content.Context
import android.net.Uri
import com.alexvas.rtsp.RtspClient
import com.alexvas.utils.NetUtils
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.webrtc.H264PassthroughEncoder
import io.telvalor.field.webrtc.H264PassthroughEncoderFactory
import java.io.ByteArrayOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import org.webrtc.CapturerObserver
import org.webrtc.JavaI420Buffer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame

/**
 * VideoCapturer that sends an RTSP camera's H.264 as the camera encoded it: each access unit goes
 * to the passthrough encoder of the [H264PassthroughEncoderFactory] given by [setEncoderFactory],
 * and a blank frame of the stream's size goes to the observers, because WebRTC asks the encoder to
 * encode only when a frame is captured; the encoder ignores the frame's pixels. Credentials are
 * read from the URL's user info, as [RtspNativeFrameCapturer] reads them.
 */
class RtspPassthroughCapturer(private val url: String) : VideoCapturer {

    private var observer: CapturerObserver? = null
    @Volatile private var externalObserver: CapturerObserver? = null
    @Volatile private var encoderFactory: H264PassthroughEncoderFactory? = null

    private val rtspStop = AtomicBoolean(false)
    private var rtspThread: Thread? = null
    @Volatile private var disposed = false

    /** Picture size from the latest SPS (from the SDP, then in-band); 0 until one is read. */
    private var width = 0
    private var height = 0
    private var blank: JavaI420Buffer? = null

    /** Fired when the RTSP session connects. */
    var onConnected: (() -> Unit)? = null

    /** A second observer (the peer connection's video source) fed beside the one of [initialize]. */
    fun setExternalObserver(observer: CapturerObserver?) {
        externalObserver = observer
    }

    /** Its current encoder is read for every access unit, as each H.264 negotiation replaces it. */
    fun setEncoderFactory(factory: H264PassthroughEncoderFactory?) {
        encoderFactory = factory
    }

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, observer: CapturerObserver) {
        this.observer = observer
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        if (disposed) return
        rtspStop.set(false)
        rtspThread = Thread({ runRtsp() }, "RtspPassthroughWorker").also { it.start() }
    }

    /** The camera dictates size and rate; nothing to change. */
    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {}

    override fun stopCapture() {
        // The shared flag ends RtspClient.execute(), which then sends TEARDOWN.
        rtspStop.set(true)
        rtspThread?.interrupt()
        rtspThread = null
    }

    override fun dispose() {
        disposed = true
        stopCapture()
    }

    override fun isScreencast(): Boolean = false

    private fun runRtsp() {
        val u = Uri.parse(url)
        val host = u.host ?: return reportError("invalid URL: no host")
        val socket = try {
            NetUtils.createSocketAndConnect(host, if (u.port > 0) u.port else 554, 10_000)
        } catch (e: Exception) {
            return reportError("socket: ${e.message}")
        }
        val listener = object : RtspClient.RtspClientListener {
            override fun onRtspConnecting() {}
            override fun onRtspConnected(sdpInfo: RtspClient.SdpInfo) {
                sdpInfo.videoTrack?.sps?.let { readSize(it) }
                onConnected?.invoke()
            }
            override fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {
                deliver(data.copyOfRange(offset, offset + length), timestamp)
            }
            override fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long) {}
            override fun onRtspDisconnecting() {}
            override fun onRtspDisconnected() { AppLogger.w(TAG, "RTSP disconnected") }
            override fun onRtspFailedUnauthorized() { reportError("auth failed (401)") }
            override fun onRtspFailed(message: String?) { reportError("RTSP failed: $message") }
        }
        val builder = RtspClient.Builder(socket, u.encodedUserInfo?.let { url.replace("$it@", "") } ?: url, rtspStop, listener)
            .requestVideo(true)
            .requestAudio(false)
        u.userInfo?.let { builder.withCredentials(it.substringBefore(':'), it.substringAfter(':', "")) }
        try {
            builder.build().execute()
        } catch (e: Exception) {
            AppLogger.w(TAG, "RTSP execute threw: ${e.message}")
        } finally {
            try { socket.close() } catch (_: Exception) {}
        }
    }

    /** One access unit: NAL units each behind a start code, [timestampUs] on the camera's clock. */
    private fun deliver(au: ByteArray, timestampUs: Long) {
        val starts = (0 until au.size - 3).filter { au[it] == 0.toByte() && au[it + 1] == 0.toByte() && au[it + 2] == 1.toByte() }.map { it + 3 }
        val types = starts.map { au[it].toInt() and 0x1F }
        if (7 in types) readSize(au)
        encoderFactory?.encoder?.enqueueNal(
            H264PassthroughEncoder.NalFrame(au, isKeyFrame = 5 in types, captureTimeNs = timestampUs * 1000, width = width, height = height)
        )
        if (width <= 0 || height <= 0) return
        val buffer = blank?.takeIf { it.width == width && it.height == height }
            ?: JavaI420Buffer.allocate(width, height).also { blank = it }
        // The frame is stamped on the capture clock WebRTC paces by, not the camera's.
        buffer.retain()
        val frame = VideoFrame(buffer, 0, System.nanoTime())
        observer?.onFrameCaptured(frame)
        externalObserver?.onFrameCaptured(frame)
        frame.release()
    }

    /** Reads the picture size from the first SPS in [data]; a stream it cannot read keeps the last size. */
    private fun readSize(data: ByteArray) {
        val start = (0 until data.size - 3).firstOrNull {
            data[it] == 0.toByte() && data[it + 1] == 0.toByte() && data[it + 2] == 1.toByte() && data[it + 3].toInt() and 0x1F == 7
        } ?: return
        spsSize(data, start + 3)?.let { (w, h) -> width = w; height = h }
    }

    private fun reportError(msg: String) {
        AppLogger.e(TAG, "Error: $msg")
    }

    companion object {
        private const val TAG = "RtspPassthrough"
        private val HIGH_PROFILES = setOf(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135)

        /** Width and height (cropping applied) of the H.264 SPS whose NAL header is at [start]. */
        private fun spsSize(data: ByteArray, start: Int): Pair<Int, Int>? = runCatching {
            // The emulation-prevention bytes (00 00 03) are dropped; the next start code ends it.
            val rbsp = ByteArrayOutputStream()
            var zeros = 0
            for (i in start + 1 until data.size) {
                val b = data[i].toInt() and 0xFF
                if (zeros >= 2 && b == 1) break
                if (zeros >= 2 && b == 3) { zeros = 0; continue }
                zeros = if (b == 0) zeros + 1 else 0
                rbsp.write(b)
            }
            val bytes = rbsp.toByteArray()
            var pos = 0
            fun u(n: Int): Int {
                var v = 0
                repeat(n) { v = (v shl 1) or (bytes[pos shr 3].toInt() shr (7 - (pos and 7)) and 1); pos++ }
                return v
            }
            fun ue(): Int { var z = 0; while (u(1) == 0) z++; return (1 shl z) - 1 + u(z) }
            fun se(): Int = ue().let { if (it % 2 == 1) (it + 1) / 2 else -(it / 2) }

            val profile = u(8); u(16); ue()
            var chroma = 1
            if (profile in HIGH_PROFILES) {
                chroma = ue()
                if (chroma == 3) u(1)
                ue(); ue(); u(1)
                // Scaling lists are skipped by reading their deltas.
                if (u(1) == 1) repeat(if (chroma == 3) 12 else 8) { i ->
                    if (u(1) == 1) {
                        var last = 8
                        var next = 8
                        repeat(if (i < 6) 16 else 64) {
                            if (next != 0) next = (last + se() + 256) % 256
                            if (next != 0) last = next
                        }
                    }
                }
            }
            ue()
            when (ue()) {
                0 -> ue()
                1 -> { u(1); se(); se(); repeat(ue()) { se() } }
            }
            ue(); u(1)
            val widthMbs = ue() + 1
            val heightUnits = ue() + 1
            val frameMbsOnly = u(1)
            if (frameMbsOnly == 0) u(1)
            u(1)
            var w = widthMbs * 16
            var h = (2 - frameMbsOnly) * heightUnits * 16
            if (u(1) == 1) {
                val cropX = if (chroma == 1 || chroma == 2) 2 else 1
                val cropY = (if (chroma == 1) 2 else 1) * (2 - frameMbsOnly)
                w -= cropX * (ue() + ue())
                h -= cropY * (ue() + ue())
            }
            w to h
        }.getOrNull()
    }
}
