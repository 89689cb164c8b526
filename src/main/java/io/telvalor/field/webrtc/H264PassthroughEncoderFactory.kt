/*
 * Supplies WebRTC encoders. Any codec named H264, case-insensitively, gets a fresh
 * H264PassthroughEncoder, which is exposed through encoder so callers can feed it NAL data. Other
 * codecs are built by DefaultVideoEncoderFactory, and the advertised codec list is exactly that
 * factory's list.
 */
package io.telvalor.field.webrtc

import android.util.Log

import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder
import org.webrtc.VideoEncoderFactory

class H264PassthroughEncoderFactory(eglContext: EglBase.Context) : VideoEncoderFactory {

    var encoder: H264PassthroughEncoder? = null
        private set

    private val delegate = DefaultVideoEncoderFactory(eglContext, true, true)

    override fun getSupportedCodecs(): Array<VideoCodecInfo> =
        delegate.supportedCodecs

    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? {
        Log.d("H264PassthroughFactory", "createEncoder called: ${info.name} params=${info.params}")

        // H264 jde přes passthrough encoder, ostatní kodeky řeší default factory.
        if (info.name.equals("H264", ignoreCase = true)) {
            val enc = H264PassthroughEncoder()
            // Each H264 request overwrites this reference, so it holds only the most recently
            // created instance.
            encoder = enc
            Log.w("H264PassthroughFactory", "Created PASSTHROUGH encoder for H264")
            return enc
        }

        val delegated = delegate.createEncoder(info)
        Log.w("H264PassthroughFactory", "Delegated to HW encoder for ${info.name}: ${delegated != null}")
        return delegated
    }
}
