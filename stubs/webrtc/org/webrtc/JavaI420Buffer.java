/*
 * Stand-in for org.webrtc.JavaI420Buffer of the WebRTC Android SDK: an I420 picture in one direct
 * byte buffer (the Y plane, then U, then V), allocated black.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer data;

    private JavaI420Buffer(int width, int height, ByteBuffer data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public static JavaI420Buffer allocate(int width, int height) {
        int lumaSize = width * height;
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        ByteBuffer data = ByteBuffer.allocateDirect(lumaSize + 2 * chromaSize);
        // Black in video range: luma 16, both chroma planes at their midpoint 128.
        for (int i = 0; i < lumaSize; i++) data.put((byte) 16);
        while (data.hasRemaining()) data.put((byte) 128);
        data.flip();
        return new JavaI420Buffer(width, height, data);
    }

    /** All three planes as one read-only view, for the stand-in's encoders. */
    ByteBuffer planes() { return data.asReadOnlyBuffer(); }

    @Override public int getWidth() { return width; }

    @Override public int getHeight() { return height; }

    /** The memory is left to the garbage collector, so no reference is counted. */
    @Override public void retain() {}

    @Override public void release() {}
}
