/*
 * Reports whether any device encoder accepts the HEVC MIME type, probing MediaCodecList on first
 * use and logging the result.
 */
package io.telvalor.field.webrtc

import android.media.MediaCodecList
import android.media.MediaFormat

import io.telvalor.field.debug.AppLogger

object CodecCapabilities {
    private const val TAG = "CodecCapabilities"

    fun hasHevcEncoder(): Boolean = hevcEncoderResult
    /**
     * lazy runs the probe once, so later calls return the stored answer without querying codecs
     * again.
     */
    private val hevcEncoderResult: Boolean by lazy { probeHevcEncoder() }

    private fun probeHevcEncoder(): Boolean {
        val infos = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        for (info in infos) {
            if (!info.isEncoder) continue
            if (info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true) }) {
                AppLogger.d(TAG, "HEVC encoder available: ${info.name}")
                return true
            }
        }
        AppLogger.d(TAG, "no HEVC encoder; falling back to H.264")
        return false
    }
}
