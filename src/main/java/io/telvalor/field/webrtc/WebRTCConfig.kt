package io.telvalor.field.webrtc

import android.content.Context

import io.telvalor.field.data.preferences.CodecPreference

object WebRTCConfig {
    const val DEFAULT_STUN_URL = "stun:stun.l.google.com:19302"
    const val CONNECTION_TIMEOUT_MS = 10_000L
    const val MAX_VIDEO_BITRATE_BPS = 5_000_000
    /**
     * Video bitrate stays between 2 and 5 Mbps.
     */
    const val MIN_VIDEO_BITRATE_BPS = 2_000_000

    const val MAX_CAPTURE_WIDTH = 1920

    /** Nabízené šířky pro downscale. */
    val IP_DOWNSCALE_OPTIONS: List<Int> = listOf(1920, 1280, 960, 640)

    /** Capture profily seřazené od nejvyššího rozlišení po nejnižší. */
    val CAPTURE_PROFILES: List<CaptureProfile> = listOf(
        CaptureProfile(width = 1920, height = 1080, fps = 30),
        CaptureProfile(width = 1280, height = 720, fps = 30),
        CaptureProfile(width = 640, height = 480, fps = 30),
        CaptureProfile(width = 352, height = 288, fps = 30)
    )

    data class CaptureProfile(val width: Int, val height: Int, val fps: Int)

    /**
     * Pořadí video kodeků: defaultně jen H264, s preferencí HEVC ["H265", "H264"].
     */
    private val DEFAULT_VIDEO_CODECS = listOf("H264")
    /**
     * Earlier entries are preferred; H264 stays as a fallback after H265.
     */
    private val HEVC_PREFERRED_VIDEO_CODECS = listOf("H265", "H264")

    /** Returns the preferred codec list according to user settings. */
    fun preferredVideoCodecs(context: Context): List<String> =
        if (CodecPreference.preferHevc(context)) HEVC_PREFERRED_VIDEO_CODECS else DEFAULT_VIDEO_CODECS
}
