package io.telvalor.field.camera

import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoTrack

/**
 * Implementations that need no custom encoder can leave encoderFactory at its null default.
 */
interface CameraSource {
    val id: String
    val label: String

    fun start(): VideoTrack?
    fun stop()
    val isActive: Boolean

    /**
     * The encoder factory for this source; null by default.
     */
    val encoderFactory: org.webrtc.VideoEncoderFactory? get() = null
}
