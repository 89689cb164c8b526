/*
 * Stand-in for org.webrtc.CapturerObserver of the WebRTC Android SDK: what a capturer reports to
 * the video source it feeds.
 */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
