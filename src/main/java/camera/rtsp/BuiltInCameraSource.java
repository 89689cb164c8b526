/*
 * Holds a Camera2 capturer and the WebRTC objects around it (texture helper, video source, video
 * track), and releases them all in stop(). The constructor stores only the EGL context, so the
 * other fields stay null until assigned. stop() can run more than once, because each field is
 * nulled after it is disposed.
 */
package camera.rtsp;

import app.webrtc.client.CameraListener;

import android.app.Application;
import android.util.Log;

import org.webrtc.Camera2Capturer;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class BuiltInCameraSource implements CameraSource {

    public static final CameraDeviceCompanion Companion = new CameraDeviceCompanion();

    public final EglBase eglBase;

    public CameraListener listener;

    public Camera2Capturer capturer;

    public SurfaceTextureHelper surfaceTextureHelper;

    public VideoSource videoSource;

    public VideoTrack videoTrack;

    public BuiltInCameraSource(Application app, PeerConnectionFactory factory, EglBase eglBase, String cameraId, String label) {
        this.eglBase = eglBase;
    }

    @Override
    public final void stop() {
        // A failure in stopCapture() is only logged, so the capturer is still disposed and the
        // rest of the teardown still runs.
        try {
            Camera2Capturer camera2Capturer = this.capturer;
            if (camera2Capturer != null) {
                camera2Capturer.stopCapture();
            }
        } catch (Exception e) {
            Log.w("BuiltInCameraSource", "Stop capture error: " + e.getMessage());
        }
        Camera2Capturer camera2Capturer = this.capturer;
        if (camera2Capturer != null) {
            camera2Capturer.dispose();
        }
        this.capturer = null;
        // The track is disposed before the source it wraps, and the texture helper goes last,
        // after the capturer that fed it.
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
