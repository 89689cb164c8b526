/*
 * Stand-in for org.webrtc.SurfaceViewRenderer of the WebRTC Android SDK: an Android SurfaceView
 * that takes a track's frames once initialized. There is no GL here, so it draws nothing; it keeps
 * the frame size (sizing its surface to it when the hardware scaler is on) and tells its events.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private volatile boolean initialized;
    private RendererCommon.RendererEvents events;
    private volatile boolean mirror;
    private volatile boolean hardwareScaler;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean firstFrameSeen;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        initialized = true;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void release() {
        initialized = false;
        events = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized) return;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        int rotation = frame.getRotation();
        RendererCommon.RendererEvents listener = events;
        synchronized (this) {
            if (!firstFrameSeen) {
                firstFrameSeen = true;
                if (listener != null) listener.onFirstFrameRendered();
            }
            if (width == frameWidth && height == frameHeight && rotation == frameRotation) return;
            frameWidth = width;
            frameHeight = height;
            frameRotation = rotation;
        }
        if (listener != null) listener.onFrameResolutionChanged(width, height, rotation);
        if (hardwareScaler) post(() -> getHolder().setFixedSize(width, height));
    }
}
