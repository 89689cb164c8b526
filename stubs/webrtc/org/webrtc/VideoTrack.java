/*
 * Stand-in for org.webrtc.VideoTrack of the WebRTC Android SDK: passes its source's frames to its
 * sinks (renderers, and the senders of peer connections) while it is enabled.
 */
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final VideoSource source;
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
        source.addTrack(this);
    }

    @Override
    public String kind() { return "video"; }

    public void addSink(VideoSink sink) {
        if (sink == null) throw new IllegalArgumentException("A null VideoSink cannot be added");
        checkNotDisposed();
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        // A disabled track passes nothing on, unlike the SDK, which sends black frames.
        if (!isEnabled()) return;
        for (VideoSink sink : sinks) sink.onFrame(frame);
    }

    @Override
    public void dispose() {
        source.removeTrack(this);
        sinks.clear();
        super.dispose();
    }
}
