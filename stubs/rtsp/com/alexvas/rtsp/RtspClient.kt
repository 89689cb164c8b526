/*
 * Stand-in for com.alexvas.rtsp.RtspClient of the RTSP client library the app was built with, which
 * Maven Central does not serve. A small working client with only the members the app calls, written
 * from its callers: OPTIONS, DESCRIBE (SDP with sprop-parameter-sets), SETUP interleaved over the
 * RTSP connection, PLAY, H.264/H.265 depacketizing, Basic/Digest auth, TEARDOWN on stop. Video only:
 * the app asks for no audio, so no audio track is set up.
 */
package com.alexvas.rtsp

import android.util.Log
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Socket
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class RtspClient private constructor(
    private val socket: Socket,
    private val uriRtsp: String,
    private val exitFlag: AtomicBoolean,
    private val listener: RtspClientListener,
    private val requestVideo: Boolean,
    private val debug: Boolean,
    private val username: String?,
    private val password: String?,
) {
    interface RtspClientListener {
        fun onRtspConnecting()
        fun onRtspConnected(sdpInfo: SdpInfo)

        /** One access unit: its NAL units each behind 00 00 00 01; [timestamp] in microseconds. */
        fun onRtspVideoNalUnitReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long)
        /**
         * This stub never calls this method, because it sets up no audio track. The library
         * delivers audio samples here when audio is requested.
         */
        fun onRtspAudioSampleReceived(data: ByteArray, offset: Int, length: Int, timestamp: Long)
        fun onRtspDisconnecting()
        fun onRtspDisconnected()
        fun onRtspFailedUnauthorized()
        fun onRtspFailed(message: String?)
    }

    /**
     * The video track of the SDP. [videoCodec] is 0 for H.264, 1 for H.265, -1 for anything else;
     * [sps] and [pps] come from the SDP's parameter sets behind a start code (decoder csd), or null.
     */
    class VideoTrack internal constructor(
        val videoCodec: Int,
        val sps: ByteArray?,
        val pps: ByteArray?,
        internal val payloadType: Int,
        internal val clockRate: Int,
        internal val control: String,
    )

    /**
     * This stub carries only the video track. The library's SdpInfo also describes the audio
     * track.
     */
    class SdpInfo internal constructor(val videoTrack: VideoTrack?)

    class Builder(
        private val socket: Socket,
        private val uriRtsp: String,
        private val exitFlag: AtomicBoolean,
        private val listener: RtspClientListener,
    ) {
        private var requestVideo = true
        private var debug = false
        private var username: String? = null
        private var password: String? = null

        fun requestVideo(requestVideo: Boolean) = apply { this.requestVideo = requestVideo }

        /** Accepted for the callers' sake; audio tracks are never set up (see the file header). */
        fun requestAudio(@Suppress("UNUSED_PARAMETER") requestAudio: Boolean) = this

        fun withDebug(debug: Boolean) = apply { this.debug = debug }

        fun withCredentials(username: String?, password: String?) = apply {
            this.username = username
            this.password = password
        }

        fun build() = RtspClient(socket, uriRtsp, exitFlag, listener, requestVideo, debug, username, password)
    }

    private class Response(val status: Int, val headers: List<Pair<String, String>>, val body: String) {
        fun header(name: String) = headers.firstOrNull { it.first.equals(name, ignoreCase = true) }?.second
    }

    private class UnauthorizedException : IOException("401 Unauthorized")

    private val input = BufferedInputStream(socket.getInputStream())
    private var cseq = 0
    private var session: String? = null
    private var base = uriRtsp
    private var challenges: List<String> = emptyList()
    private val cnonce = UUID.randomUUID().toString().replace("-", "").take(16)

    /**
     * Runs the session on the calling thread until [exitFlag] is set or the camera fails, telling
     * the listener each step. The socket stays open: the caller owns it.
     */
    fun execute() {
        listener.onRtspConnecting()
        var connected = false
        try {
            request("OPTIONS", uriRtsp)
            val describe = request("DESCRIBE", uriRtsp, "Accept: application/sdp")
            base = describe.header("Content-Base") ?: describe.header("Content-Location") ?: uriRtsp
            val track = if (requestVideo) parseSdp(describe.body) else null
            var keepAliveMs = 30_000L
            if (track != null) {
                val setup = request("SETUP", resolve(base, track.control), "Transport: RTP/AVP/TCP;unicast;interleaved=0-1")
                val sessionHeader = setup.header("Session") ?: throw IOException("SETUP answer without Session")
                session = sessionHeader.substringBefore(';').trim()
                // Keep-alives at half the session timeout the camera gives (60 s when it gives none).
                Regex("timeout=(\\d+)").find(sessionHeader)?.let { keepAliveMs = it.groupValues[1].toLong() * 500 }
                request("PLAY", base, "Range: npt=0.000-")
            }
            connected = true
            listener.onRtspConnected(SdpInfo(track))
            if (track != null) readStream(track, keepAliveMs)
        } catch (e: UnauthorizedException) {
            listener.onRtspFailedUnauthorized()
            return
        } catch (e: Exception) {
            // A read that ends because the caller stopped the session is no failure.
            if (!exitFlag.get()) listener.onRtspFailed(e.message ?: e.toString())
        }
        if (connected) {
            listener.onRtspDisconnecting()
            if (session != null) {
                try {
                    send("TEARDOWN", base)
                    readResponse(input.read())
                } catch (_: Exception) {
                }
            }
            listener.onRtspDisconnected()
        }
    }

    private fun readStream(track: VideoTrack, keepAliveMs: Long) {
        val parser = VideoRtpParser(h265 = track.videoCodec == 1) { data, rtpTimestamp ->
            listener.onRtspVideoNalUnitReceived(data, 0, data.size, rtpTimestamp * 1_000_000 / track.clockRate)
        }
        var lastKeepAlive = System.currentTimeMillis()
        while (!exitFlag.get()) {
            val first = input.read()
            if (first < 0) throw IOException("camera closed the connection")
            if (first != '$'.code) {
                readResponse(first) // the answer to a keep-alive
                continue
            }
            val channel = input.read()
            val packet = readFully((input.read() shl 8) or input.read())
            if (channel == 0) handleRtp(packet, track, parser)
            if (System.currentTimeMillis() - lastKeepAlive > keepAliveMs) {
                send("OPTIONS", uriRtsp)
                lastKeepAlive = System.currentTimeMillis()
            }
        }
    }

    private fun handleRtp(p: ByteArray, track: VideoTrack, parser: VideoRtpParser) {
        if (p.size < 12 || (p[0].toInt() and 0xC0) != 0x80) return
        val payloadType = p[1].toInt() and 0x7F
        if (track.payloadType >= 0 && payloadType != track.payloadType) return
        var offset = 12 + (p[0].toInt() and 0x0F) * 4
        if (p[0].toInt() and 0x10 != 0 && offset + 4 <= p.size) {
            offset += 4 + (((p[offset + 2].toInt() and 0xFF) shl 8) or (p[offset + 3].toInt() and 0xFF)) * 4
        }
        var end = p.size
        if (p[0].toInt() and 0x20 != 0) end -= p[p.size - 1].toInt() and 0xFF
        if (offset > end) return
        val seq = ((p[2].toInt() and 0xFF) shl 8) or (p[3].toInt() and 0xFF)
        var timestamp = 0L
        for (i in 4..7) timestamp = (timestamp shl 8) or (p[i].toLong() and 0xFF)
        parser.processRtpPacket(p, offset, end - offset, seq, timestamp, marker = p[1].toInt() and 0x80 != 0)
    }

    /** Sends a request and reads its answer, answering one 401 with credentials. */
    private fun request(method: String, uri: String, vararg headers: String): Response {
        send(method, uri, *headers)
        var response = readResponse(input.read())
        if (response.status == 401 && username != null) {
            // The first challenge, or a fresh nonce after the old one went stale: retry once.
            challenges = response.headers.filter { it.first.equals("WWW-Authenticate", ignoreCase = true) }.map { it.second }
            send(method, uri, *headers)
            response = readResponse(input.read())
        }
        if (response.status == 401) throw UnauthorizedException()
        if (response.status != 200) throw IOException("$method answered ${response.status}")
        return response
    }

    private fun send(method: String, uri: String, vararg headers: String) {
        val text = buildString {
            append("$method $uri RTSP/1.0\r\nCSeq: ${++cseq}\r\n")
            if (username != null && challenges.isNotEmpty()) {
                RtspAuth.authorization(challenges, username, password ?: "", method, uri, cnonce)
                    ?.let { append("Authorization: $it\r\n") }
            }
            session?.let { append("Session: $it\r\n") }
            headers.forEach { append(it).append("\r\n") }
            append("\r\n")
        }
        if (debug) Log.d(TAG, text)
        socket.getOutputStream().apply { write(text.toByteArray()); flush() }
    }

    /** Reads one answer whose first byte is [first], skipping interleaved packets before it. */
    private fun readResponse(first: Int): Response {
        var b = first
        while (b == '$'.code) {
            input.read()
            readFully((input.read() shl 8) or input.read())
            b = input.read()
        }
        if (b < 0) throw IOException("camera closed the connection")
        val statusLine = readLine(b)
        val status = statusLine.split(' ').getOrNull(1)?.toIntOrNull() ?: throw IOException("bad answer: $statusLine")
        val headers = ArrayList<Pair<String, String>>()
        while (true) {
            val line = readLine(input.read())
            if (line.isEmpty()) break
            headers.add(line.substringBefore(':').trim() to line.substringAfter(':').trim())
        }
        val length = headers.firstOrNull { it.first.equals("Content-Length", ignoreCase = true) }?.second?.toIntOrNull() ?: 0
        val body = String(readFully(length))
        if (debug) Log.d(TAG, "$statusLine\n${headers.joinToString("\n") { "${it.first}: ${it.second}" }}\n$body")
        return Response(status, headers, body)
    }

    private fun readLine(first: Int): String {
        val out = ByteArrayOutputStream()
        var b = first
        while (b >= 0 && b != '\n'.code) {
            if (b != '\r'.code) out.write(b)
            b = input.read()
        }
        if (b < 0) throw IOException("camera closed the connection")
        return out.toString()
    }

    private fun readFully(length: Int): ByteArray {
        val data = ByteArray(length)
        var n = 0
        while (n < length) {
            val r = input.read(data, n, length - n)
            if (r < 0) throw IOException("camera closed the connection")
            n += r
        }
        return data
    }

    internal companion object {
        private const val TAG = "RtspClient"

        /** A track's control attribute against the DESCRIBE base URL. */
        fun resolve(base: String, control: String): String = when {
            control.isEmpty() || control == "*" -> base
            control.startsWith("rtsp://", ignoreCase = true) -> control
            base.endsWith("/") -> base + control
            else -> "$base/$control"
        }

        /** The first video track of [sdp], with its codec and the SPS/PPS of its fmtp line. */
        fun parseSdp(sdp: String): VideoTrack? {
            var inVideo = false
            var found = false
            var payloadType = -1
            var codec = -1
            var clockRate = 90_000
            var control = ""
            var sps: ByteArray? = null
            var pps: ByteArray? = null
            for (line in sdp.lines().map { it.trim() }) {
                if (line.startsWith("m=")) {
                    if (found) break
                    inVideo = line.startsWith("m=video")
                    if (inVideo) {
                        found = true
                        payloadType = line.split(' ').getOrNull(3)?.toIntOrNull() ?: -1
                    }
                    continue
                }
                if (!inVideo) continue
                val value = line.substringAfter(' ', "")
                when {
                    line.startsWith("a=rtpmap:") -> {
                        val name = value.substringBefore('/').uppercase()
                        codec = when (name) { "H264" -> 0; "H265", "HEVC" -> 1; else -> -1 }
                        value.split('/').getOrNull(1)?.toIntOrNull()?.let { clockRate = it }
                    }
                    line.startsWith("a=fmtp:") -> for (param in value.split(';')) {
                        val key = param.substringBefore('=').trim().lowercase()
                        val v = param.substringAfter('=', "").trim()
                        when (key) {
                            "sprop-parameter-sets" -> {
                                val sets = v.split(',')
                                sps = sets.getOrNull(0)?.let(::parameterSet)
                                pps = sets.getOrNull(1)?.let(::parameterSet)
                            }
                            "sprop-sps" -> sps = parameterSet(v)
                            "sprop-pps" -> pps = parameterSet(v)
                        }
                    }
                    line.startsWith("a=control:") -> control = line.removePrefix("a=control:").trim()
                }
            }
            if (!found) return null
            return VideoTrack(codec, sps, pps, payloadType, clockRate, control)
        }

        private fun parameterSet(base64: String): ByteArray? =
            if (base64.isEmpty()) null else VideoRtpParser.START_CODE + Base64.getDecoder().decode(base64)
    }
}
