/*
 * Stand-in for org.webrtc.SurfaceViewRenderer of the WebRTC Android SDK: an Android SurfaceView
 * that takes a track's frames once initialized. There is no GL here, so it draws nothing; it keeps
 * the frame size, sizing its surface to it when the hardware scaler is on.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile boolean initialized;
    private volatile boolean hardwareScaler;
    private int frameWidth;
    private int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    /** Nothing is drawn, so there is nothing to mirror. */
    public void setMirror(boolean mirror) {}

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void release() {
        initialized = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        synchronized (this) {
            if (width == frameWidth && height == frameHeight) return;
            frameWidth = width;
            frameHeight = height;
        }
        if (hardwareScaler) post(() -> getHolder().setFixedSize(width, height));
    }
}
