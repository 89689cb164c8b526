/*
 * Stand-in for org.webrtc.VideoSource of the WebRTC Android SDK: takes frames from a capturer
 * through its observer, once the capturer has reported a successful start, and passes them to the
 * tracks made from it.
 */
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile boolean started;
    private volatile boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) { started = success; }

        @Override
        public void onCapturerStopped() { started = false; }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (!started || disposed) return;
            for (VideoTrack track : tracks) track.deliver(frame);
        }
    };

    VideoSource() {}

    public CapturerObserver getCapturerObserver() { return capturerObserver; }

    void addTrack(VideoTrack track) { tracks.add(track); }

    void removeTrack(VideoTrack track) { tracks.remove(track); }

    public void dispose() {
        disposed = true;
        tracks.clear();
    }
}
