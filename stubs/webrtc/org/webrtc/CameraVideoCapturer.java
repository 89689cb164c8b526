/* Stand-in for org.webrtc.CameraVideoCapturer of the WebRTC Android SDK: a capturer fed by a camera. */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** The app passes none, so no event is declared. */
    interface CameraEventsHandler {}
}
