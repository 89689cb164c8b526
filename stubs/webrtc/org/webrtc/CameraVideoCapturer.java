/* Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC Android SDK: a capturer fed by a camera. */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Told when the camera opens, fails and closes. */
    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraOpening(String cameraName);

        void onCameraClosed();
    }
}
