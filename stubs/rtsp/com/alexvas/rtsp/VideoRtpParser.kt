/*
 * Part of the stand-in for com.alexvas.rtsp (not served by Maven Central): RTP depacketizing of
 * H.264 (RFC 6184) and H.265 (RFC 7798) video, written from what the app's callers expect.
 */
package com.alexvas.rtsp

import java.io.ByteArrayOutputStream

/**
 * Turns the RTP payloads of one video track into access units: every NAL unit of one RTP timestamp,
 * each behind a 00 00 00 01 start code, handed out when the packet with the marker bit arrives (or
 * the timestamp moves on). Callers feed the units to a decoder or a passthrough encoder as whole
 * frames, and look for inline SPS/PPS start codes inside one unit.
 */
internal class VideoRtpParser(private val h265: Boolean, private val onFrame: (data: ByteArray, rtpTimestamp: Long) -> Unit) {
    private val frame = ByteArrayOutputStream()
    private var frameTimestamp = -1L
    private var fragment: ByteArrayOutputStream? = null
    private var lastSeq = -1

    /** Handles one RTP payload; [onFrame] gets each access unit once it is complete. */
    fun processRtpPacket(payload: ByteArray, offset: Int, length: Int, seq: Int, timestamp: Long, marker: Boolean) {
        if (frameTimestamp != timestamp) flush()
        frameTimestamp = timestamp
        // A lost packet spoils the NAL unit being reassembled from fragments.
        if (lastSeq >= 0 && seq != (lastSeq + 1) and 0xFFFF) fragment = null
        lastSeq = seq
        if (length > 0) depacketize(payload, offset, length)
        if (marker) flush()
    }

    private fun depacketize(p: ByteArray, off: Int, len: Int) {
        val headerLen = if (h265) 2 else 1
        if (len <= headerLen) return
        val type = if (h265) (p[off].toInt() shr 1) and 0x3F else p[off].toInt() and 0x1F
        when {
            type == (if (h265) 48 else 24) -> { // aggregation packet: 16-bit size before each NAL unit
                var i = off + headerLen
                while (i + 2 <= off + len) {
                    val size = ((p[i].toInt() and 0xFF) shl 8) or (p[i + 1].toInt() and 0xFF)
                    if (size == 0 || i + 2 + size > off + len) break
                    addNal(p, i + 2, size)
                    i += 2 + size
                }
            }
            type == (if (h265) 49 else 28) -> fragmentUnit(p, off, len, headerLen)
            else -> addNal(p, off, len)
        }
    }

    /** FU-A / H.265 FU: the start fragment rebuilds the NAL header, the end fragment completes it. */
    private fun fragmentUnit(p: ByteArray, off: Int, len: Int, headerLen: Int) {
        val fu = p[off + headerLen].toInt() and 0xFF
        val start = fu and 0x80 != 0
        val end = fu and 0x40 != 0
        if (start) {
            fragment = ByteArrayOutputStream().apply {
                if (h265) {
                    write((p[off].toInt() and 0x81) or ((fu and 0x3F) shl 1))
                    write(p[off + 1].toInt())
                } else {
                    write((p[off].toInt() and 0xE0) or (fu and 0x1F))
                }
            }
        }
        val f = fragment ?: return
        f.write(p, off + headerLen + 1, len - headerLen - 1)
        if (end) {
            val nal = f.toByteArray()
            addNal(nal, 0, nal.size)
            fragment = null
        }
    }

    private fun addNal(p: ByteArray, off: Int, len: Int) {
        frame.write(START_CODE, 0, START_CODE.size)
        frame.write(p, off, len)
    }

    private fun flush() {
        if (frame.size() == 0) return
        val data = frame.toByteArray()
        frame.reset()
        onFrame(data, frameTimestamp)
    }

    companion object {
        val START_CODE = byteArrayOf(0, 0, 0, 1)
    }
}
