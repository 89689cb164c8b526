package io.telvalor.field.camera

import android.content.Context
import io.telvalor.field.webrtc.H264PassthroughEncoderFactory
import java.net.URLEncoder
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * An IP camera's RTSP stream as a video track. With [h264Passthrough] the camera's own H.264 is
 * sent as it is, through [passthroughCapturer] and the passthrough [encoderFactory], which the
 * WebRTC client wires to its peer connection; otherwise [RtspNativeFrameCapturer] decodes the
 * stream into frames, capped at [scaleTargetWidth]. The capturers read the credentials from the
 * URL, so they are folded into its user info.
 */
class IpCameraSource(
    private val context: Context,
    private val factory: PeerConnectionFactory,
    private val eglBase: EglBase,
    rtspUrl: String,
    username: String?,
    password: String?,
    private val scaleTargetWidth: Int?,
    h264Passthrough: Boolean,
) : CameraSource {
    override val id: String = "ip-${rtspUrl.hashCode()}"
    override val label: String = rtspUrl.substringAfter("://").take(30)

    /** Credentials go after the scheme unless the URL already carries user info. */
    private val authUrl: String = run {
        val rest = rtspUrl.substringAfter("://", "")
        if (username.isNullOrEmpty() || rest.isEmpty() || "@" in rest) return@run rtspUrl
        val encoded = if (password.isNullOrEmpty()) encode(username) else "${encode(username)}:${encode(password)}"
        rtspUrl.substringBefore("://") + "://$encoded@$rest"
    }

    val passthroughCapturer: RtspPassthroughCapturer? = if (h264Passthrough) RtspPassthroughCapturer(authUrl) else null

    override val encoderFactory: VideoEncoderFactory? =
        if (h264Passthrough) H264PassthroughEncoderFactory(eglBase.eglBaseContext) else null

    private var capturer: VideoCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoSource: VideoSource? = null
    private var videoTrack: VideoTrack? = null

    override fun start(): VideoTrack? {
        val helper = SurfaceTextureHelper.create("RtspCaptureThread", eglBase.eglBaseContext)
        val source = factory.createVideoSource(false)
        val cam = passthroughCapturer ?: RtspNativeFrameCapturer(context, authUrl, scaleTargetWidth)
        cam.initialize(helper, context, source.capturerObserver)
        cam.startCapture(0, 0, 0)
        // The RTSP capturers report no start of their own, so the source is marked started here.
        source.capturerObserver.onCapturerStarted(true)
        surfaceTextureHelper = helper
        videoSource = source
        capturer = cam
        return factory.createVideoTrack("video-$id", source).also { videoTrack = it }
    }

    /** Capturer first, then track, source and helper; nulled fields make a repeat call harmless. */
    override fun stop() {
        capturer?.dispose()
        capturer = null
        videoTrack?.dispose()
        videoTrack = null
        videoSource?.dispose()
        videoSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
    }

    override val isActive: Boolean get() = videoTrack != null

    /** Form encoding with "+" turned into "%20", so spaces are valid in user info. */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
}
