/*
 * Stand-in for org.webrtc.DataChannel of the WebRTC Android SDK. It opens when its peer connection
 * connects; what is sent on it is consumed, and the loopback peer behind it reads nothing.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
    }

    public static class Buffer {
        public final ByteBuffer data;

        public Buffer(ByteBuffer data, boolean binary) {
            // binary is dropped; the SDK's Buffer keeps it public.
            this.data = data;
        }
    }

    public enum State { CONNECTING, OPEN, CLOSED }

    private volatile State state = State.CONNECTING;

    DataChannel() {}

    public State state() { return state; }

    void open() {
        if (state == State.CONNECTING) state = State.OPEN;
    }

    /** False unless the channel is open; the buffer is consumed when sent. */
    public synchronized boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        buffer.data.position(buffer.data.limit());
        return true;
    }

    public void close() {
        state = State.CLOSED;
    }
}
