/*
 * Owns an RTSP capturer and its WebRTC video objects, and builds the URL the stream is opened
 * with. When a user name is given, the constructor puts the percent-encoded credentials after the
 * scheme. Any URL without "://", or with an "@" already after it, is kept unchanged. stop()
 * disposes the capturer, then the track, the source and the texture helper, and nulls each one, so
 * repeated calls do nothing.
 */
package camera.rtsp;

import text.StringOps;

import android.app.Application;

import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class RtspCameraSource implements CameraSource {

    public static final UrlEncoder Companion = new UrlEncoder();

    public final String authUrl;

    public final EglBase eglBase;

    public RtspNativeCapturer capturer;

    public SurfaceTextureHelper surfaceTextureHelper;

    public VideoSource videoSource;

    public VideoTrack videoTrack;

    public RtspCameraSource(Application app, PeerConnectionFactory factory, EglBase eglBase, String url, String username, String password, Integer scaleTargetWidth) {
        this.eglBase = eglBase;
        Companion.getClass();
        String authUrl = url;
        // Embeds the encoded credentials after the scheme unless the URL already carries user info
        if (username != null && username.length() != 0) {
            // A negative index means the URL has no "://", and authUrl then stays the plain url.
            int schemeEnd = StringOps.indexOf(url, "://", 0, false, 6);
            if (schemeEnd >= 0) {
                String remainder = url.substring(schemeEnd + 3);
                if (!StringOps.contains(remainder, "@", false)) {
                    // With a null or empty password only the user name is written, with no colon.
                    // The worker then reads that as the user name with an empty password.
                    String encoded = (password == null || password.length() == 0) ? UrlEncoder.encodeComponent(username) : UrlEncoder.encodeComponent(username) + ":" + UrlEncoder.encodeComponent(password);
                    String schemePrefix = url.substring(0, schemeEnd + 3);
                    authUrl = schemePrefix + encoded + "@" + remainder;
                }
            }
        }
        this.authUrl = authUrl;
        StringOps.take(30, StringOps.substringAfter(url, "://"));
    }

    @Override
    public final void stop() {
        // Unlike the built-in source, there is no separate stopCapture() call here, because
        // RtspNativeCapturer.dispose() marks the capturer disposed and calls stopCapture() itself.
        RtspNativeCapturer rtspNativeCapturer = this.capturer;
        if (rtspNativeCapturer != null) {
            rtspNativeCapturer.dispose();
        }
        this.capturer = null;
        VideoTrack videoTrack = this.videoTrack;
        if (videoTrack != null) {
            videoTrack.dispose();
        }
        this.videoTrack = null;
        VideoSource videoSource = this.videoSource;
        if (videoSource != null) {
            videoSource.dispose();
        }
        this.videoSource = null;
        SurfaceTextureHelper surfaceTextureHelper = this.surfaceTextureHelper;
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        this.surfaceTextureHelper = null;
    }
}
