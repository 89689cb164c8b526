/* Stand-in for org.webrtc.VideoFrame of the WebRTC Android SDK: a picture buffer and its timestamp. */
package org.webrtc;

public class VideoFrame {
    /** Pixel data of a frame, reference counted. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        void retain();

        void release();
    }

    private final Buffer buffer;
    private final long timestampNs;

    /**
     * Unlike the SDK, this does not keep the rotation.
     */
    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() { return buffer; }

    public long getTimestampNs() { return timestampNs; }

    public void retain() { buffer.retain(); }

    public void release() { buffer.release(); }
}
