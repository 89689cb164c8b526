/*
 * Stand-in for org.webrtc.SurfaceTextureHelper of the WebRTC Android SDK: a capture thread and a
 * SurfaceTexture whose frames reach the listener unread (there is no GL here).
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands each frame its SurfaceTexture signals to the listener as a blank I420 buffer of the set
 * size, not a GL texture buffer as in WebRTC; until setTextureSize gives positive sizes, no frames
 * go out.
 */
public class SurfaceTextureHelper {
    private final HandlerThread thread;
    private final Handler handler;
    private SurfaceTexture surfaceTexture;
    private volatile VideoSink listener;
    private volatile int textureWidth;
    private volatile int textureHeight;

    private SurfaceTextureHelper(HandlerThread thread) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper());
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(thread);
    }

    public Handler getHandler() { return handler; }

    /** Made on first use, so helpers whose producer never draws hold no texture. */
    public synchronized SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(0);
            surfaceTexture.setOnFrameAvailableListener(texture -> deliverFrame(), handler);
        }
        return surfaceTexture;
    }

    private void deliverFrame() {
        VideoSink sink = listener;
        int width = textureWidth;
        int height = textureHeight;
        if (sink == null || width <= 0 || height <= 0) return;
        VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(width, height), 0, System.nanoTime());
        sink.onFrame(frame);
        frame.release();
    }

    public void startListening(VideoSink sink) {
        listener = sink;
    }

    public void stopListening() {
        listener = null;
    }

    public void setTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    public synchronized void dispose() {
        listener = null;
        if (surfaceTexture != null) surfaceTexture.release();
        surfaceTexture = null;
        thread.quitSafely();
    }
}
