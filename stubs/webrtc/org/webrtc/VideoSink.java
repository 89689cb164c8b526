/* Stand-in for org.webrtc.VideoSink of the WebRTC Android SDK: a consumer of video frames. */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
