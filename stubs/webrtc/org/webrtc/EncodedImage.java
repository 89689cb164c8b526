/* Stand-in for org.webrtc.EncodedImage of the WebRTC Android SDK: one encoded frame and what describes it. */
package org.webrtc;

import java.nio.ByteBuffer;

public class EncodedImage {
    public enum FrameType { VideoFrameKey, VideoFrameDelta }

    public static class Builder {
        private ByteBuffer buffer;
        private Runnable releaseCallback;
        private int encodedWidth;
        private int encodedHeight;
        private long captureTimeNs;
        private FrameType frameType;

        private Builder() {}

        public Builder setBuffer(ByteBuffer buffer, Runnable releaseCallback) {
            this.buffer = buffer;
            this.releaseCallback = releaseCallback;
            return this;
        }

        public Builder setEncodedWidth(int encodedWidth) { this.encodedWidth = encodedWidth; return this; }

        public Builder setEncodedHeight(int encodedHeight) { this.encodedHeight = encodedHeight; return this; }

        public Builder setCaptureTimeNs(long captureTimeNs) { this.captureTimeNs = captureTimeNs; return this; }

        public Builder setFrameType(FrameType frameType) { this.frameType = frameType; return this; }

        /** The passthrough encoder sends frames unrotated; the stand-in keeps no rotation. */
        public Builder setRotation(int rotation) { return this; }

        public EncodedImage createEncodedImage() {
            return new EncodedImage(this);
        }
    }

    public final ByteBuffer buffer;
    public final int encodedWidth;
    public final int encodedHeight;
    public final long captureTimeNs;
    public final FrameType frameType;
    private Runnable releaseCallback;

    private EncodedImage(Builder b) {
        buffer = b.buffer;
        releaseCallback = b.releaseCallback;
        encodedWidth = b.encodedWidth;
        encodedHeight = b.encodedHeight;
        captureTimeNs = b.captureTimeNs;
        frameType = b.frameType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Hands the buffer back to its owner; a second call does nothing. */
    public synchronized void release() {
        // Runs the callback on the first call only; the library's image counts references through
        // retain and release and runs it when the count reaches zero.
        Runnable callback = releaseCallback;
        releaseCallback = null;
        if (callback != null) callback.run();
    }
}
