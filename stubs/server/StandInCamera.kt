/*
 * Stand-in for an IP camera (a device, not part of the app): its RTSP server, on 127.0.0.1 only.
 * It describes one H.264 track with sprop-parameter-sets and, once played, streams access units it
 * builds itself (SPS, PPS, an IDR slice and non-IDR slices, the large ones split into FU-A) as RTP
 * interleaved in the RTSP connection, until TEARDOWN. With [username] set it asks for Digest (or,
 * with digest = false, Basic) credentials, as cameras do.
 */
package stubs.server

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class StandInCamera(
    val username: String? = null,
    val password: String? = null,
    val digest: Boolean = true,
) : Closeable {
    private val server = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
    private val clients = CopyOnWriteArrayList<Socket>()
    private val nonce = UUID.randomUUID().toString().replace("-", "")

    val rtspUrl: String get() = "rtsp://127.0.0.1:${server.localPort}/stream1"

    /** The methods of the requests received, in order, so tests can see what a client sent. */
    val methods = CopyOnWriteArrayList<String>()

    /** Parameter sets of a 640x480 baseline stream, and the slices it sends. */
    val sps: ByteArray = Bits().apply {
        u(8, 66); u(8, 0xC0); u(8, 30) // profile_idc baseline, constraint flags, level 3.0
        ue(0); ue(0); ue(2); ue(1); u(1, 0) // sps id, log2_max_frame_num-4, poc type 2, 1 ref frame
        ue(640 / 16 - 1); ue(480 / 16 - 1); u(1, 1); u(1, 1); u(1, 0); u(1, 0) // size in macroblocks
    }.nal(0x67)
    val pps: ByteArray = Bits().apply {
        ue(0); ue(0); u(1, 0); u(1, 0); ue(0); ue(0); ue(0); u(1, 0); u(2, 0)
        se(0); se(0); se(0); u(1, 1); u(1, 0); u(1, 0)
    }.nal(0x68)
    val idr: ByteArray = slice(0x65, 4000)
    val nonIdrSlices: List<ByteArray> = listOf(slice(0x41, 300), slice(0x41, 2000))

    fun start(): StandInCamera {
        thread(isDaemon = true, name = "StandInCamera") {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (_: IOException) { break }
                clients.add(socket)
                thread(isDaemon = true) { serve(socket) }
            }
        }
        return this
    }

    override fun close() {
        server.close()
        clients.forEach { it.close() }
    }

    private fun serve(socket: Socket) {
        val input = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.ISO_8859_1))
        val out = socket.getOutputStream()
        var playing = false
        try {
            while (true) {
                val requestLine = input.readLine() ?: break
                if (requestLine.isBlank()) continue
                val headers = HashMap<String, String>()
                while (true) {
                    val line = input.readLine() ?: break
                    if (line.isEmpty()) break
                    headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
                }
                val method = requestLine.substringBefore(' ')
                methods.add(method)
                val cseq = "CSeq: ${headers["cseq"]}"
                if (!authorized(method, headers["authorization"])) {
                    val challenge = if (digest) "Digest realm=\"$REALM\", nonce=\"$nonce\"" else "Basic realm=\"$REALM\""
                    respond(out, "401 Unauthorized", cseq, "WWW-Authenticate: $challenge")
                    continue
                }
                // No branch reads the request's Session header, so PLAY and TEARDOWN succeed with
                // any session or none. RTSP servers answer an unknown session with 454 Session Not
                // Found.
                when (method) {
                    "OPTIONS" -> respond(out, "200 OK", cseq, "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN")
                    "DESCRIBE" -> respond(out, "200 OK", cseq, "Content-Base: $rtspUrl/", "Content-Type: application/sdp", body = sdp())
                    "SETUP" -> respond(out, "200 OK", cseq, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1", "Session: $SESSION;timeout=60")
                    "PLAY" -> {
                        respond(out, "200 OK", cseq, "Session: $SESSION")
                        if (!playing) thread(isDaemon = true) { stream(socket, out) }
                        playing = true
                    }
                    "TEARDOWN" -> {
                        respond(out, "200 OK", cseq, "Session: $SESSION")
                        break
                    }
                    else -> respond(out, "501 Not Implemented", cseq)
                }
            }
        } catch (_: IOException) {
        } finally {
            socket.close()
        }
    }

    private fun authorized(method: String, authorization: String?): Boolean {
        val user = username ?: return true
        if (authorization == null) return false
        if (!digest) return authorization == "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        if (!authorization.startsWith("Digest ")) return false
        val p = Regex("""(\w+)="([^"]*)"""").findAll(authorization).associate { it.groupValues[1] to it.groupValues[2] }
        val expected = md5("${md5("$user:$REALM:$password")}:$nonce:${md5("$method:${p["uri"]}")}")
        return p["username"] == user && p["nonce"] == nonce && p["response"] == expected
    }

    private fun sdp(): String {
        val sets = listOf(sps, pps).joinToString(",") { Base64.getEncoder().encodeToString(it) }
        return "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=Stand-in camera\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" +
            "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n" +
            "a=fmtp:96 packetization-mode=1;profile-level-id=42C01E;sprop-parameter-sets=$sets\r\n" +
            "a=control:trackID=1\r\n"
    }

    private fun respond(out: OutputStream, status: String, vararg headers: String, body: String = "") {
        val text = buildString {
            append("RTSP/1.0 $status\r\n")
            headers.forEach { append(it).append("\r\n") }
            if (body.isNotEmpty()) append("Content-Length: ${body.length}\r\n")
            append("\r\n").append(body)
        }
        synchronized(out) { out.write(text.toByteArray(Charsets.ISO_8859_1)); out.flush() }
    }

    /** 25 frames a second: a keyframe (SPS, PPS, IDR) every 10 frames, non-IDR slices between. */
    private fun stream(socket: Socket, out: OutputStream) {
        // Sequence numbers and timestamps start at 0 for every session, and the SSRC is the same
        // fixed value each time. RTP (RFC 3550) has senders pick random initial values for all
        // three.
        var seq = 0
        var frame = 0
        try {
            while (!socket.isClosed) {
                val units = if (frame % 10 == 0) listOf(sps, pps, idr) else listOf(nonIdrSlices[frame % 2])
                val timestamp = frame * 3600L
                for ((i, nal) in units.withIndex()) {
                    val last = i == units.lastIndex
                    if (nal.size <= MTU) {
                        rtp(out, seq++, timestamp, last, nal)
                    } else {
                        // FU-A: the NAL header goes into the FU indicator and header of each piece.
                        val pieces = (1 until nal.size step MTU).map { nal.copyOfRange(it, minOf(it + MTU, nal.size)) }
                        pieces.forEachIndexed { k, piece ->
                            val fuHeader = (if (k == 0) 0x80 else 0) or (if (k == pieces.lastIndex) 0x40 else 0) or (nal[0].toInt() and 0x1F)
                            val indicator = (nal[0].toInt() and 0xE0) or 28
                            rtp(out, seq++, timestamp, last && k == pieces.lastIndex, byteArrayOf(indicator.toByte(), fuHeader.toByte()) + piece)
                        }
                    }
                }
                frame++
                Thread.sleep(40)
            }
        } catch (_: IOException) {
        }
    }

    private fun rtp(out: OutputStream, seq: Int, timestamp: Long, marker: Boolean, payload: ByteArray) {
        val length = 12 + payload.size
        val packet = ByteArrayOutputStream(4 + length).apply {
            write('$'.code); write(0); write(length shr 8); write(length and 0xFF)
            write(0x80); write((if (marker) 0x80 else 0) or 96); write(seq shr 8 and 0xFF); write(seq and 0xFF)
            for (shift in 24 downTo 0 step 8) write((timestamp shr shift).toInt() and 0xFF)
            write(byteArrayOf(0x5E, 0x7A, 0x1D, 0x01)) // SSRC
            write(payload)
        }.toByteArray()
        synchronized(out) { out.write(packet); out.flush() }
    }

    private fun slice(header: Int, size: Int) = ByteArray(size) { if (it == 0) header.toByte() else (it % 250 + 1).toByte() }

    /** An RBSP bit writer, with Exp-Golomb codes for the parameter sets. */
    private class Bits {
        private val bits = ArrayList<Int>()
        fun u(n: Int, v: Int) = (n - 1 downTo 0).forEach { bits.add(v shr it and 1) }
        fun ue(v: Int) {
            val n = 32 - Integer.numberOfLeadingZeros(v + 1)
            u(n - 1, 0); u(n, v + 1)
        }
        fun se(v: Int) = ue(if (v > 0) 2 * v - 1 else -2 * v)

        /** The NAL unit: header byte, RBSP with its stop bit, emulation prevention bytes. */
        fun nal(header: Int): ByteArray {
            bits.add(1)
            while (bits.size % 8 != 0) bits.add(0)
            val out = ByteArrayOutputStream().apply { write(header) }
            var zeros = 0
            for (i in bits.indices step 8) {
                val b = (0 until 8).fold(0) { acc, k -> acc shl 1 or bits[i + k] }
                if (zeros >= 2 && b <= 3) { out.write(3); zeros = 0 }
                out.write(b)
                zeros = if (b == 0) zeros + 1 else 0
            }
            return out.toByteArray()
        }
    }

    private companion object {
        const val REALM = "StandInCamera"
        const val SESSION = "5E7A1D01"
        const val MTU = 1400

        fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
