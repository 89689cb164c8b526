/*
 * Stand-in for org.webrtc.Camera2Capturer of the WebRTC Android SDK: reads the camera through
 * Android's CameraManager and delivers black frames of its closest size.
 */
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import java.util.Arrays;

public class Camera2Capturer implements CameraVideoCapturer {
    private final Context context;
    private final String cameraName;
    private CapturerObserver observer;
    private boolean initialized;
    private Thread cameraThread;

    /**
     * The events handler is dropped, so no camera event is ever reported; the library's capturer
     * reports opening, errors and freezes through it.
     */
    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
        this.context = context;
        this.cameraName = cameraName;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
        initialized = surfaceTextureHelper != null && capturerObserver != null;
    }

    /** Throws when not initialized, when the camera is unknown, or when no size can be chosen. */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (!initialized) throw new IllegalStateException("initialize() must be called before startCapture()");
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        Size[] sizes;
        try {
            // An unknown camera name fails here, at start; the library's capturer rejects it when
            // it is constructed.
            if (!Arrays.asList(manager.getCameraIdList()).contains(cameraName)) throw new IllegalStateException("No camera named " + cameraName);
            sizes = Camera2Enumerator.outputSizes(manager, cameraName);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Camera " + cameraName + " cannot be read: " + e.getMessage());
        }
        Size size = closest(sizes, width, height);
        if (size == null) throw new IllegalStateException("Camera " + cameraName + " lists no size and none was asked for");
        stopCapture();
        // Success is reported at once and the frames are black I420 pictures from a plain Java
        // thread, where the library reports once the camera has opened and delivers its pictures
        // as textures.
        observer.onCapturerStarted(true);
        int fps = framerate > 0 ? framerate : 30;
        Thread thread = new Thread(() -> pump(size, fps), "Camera2Capturer-" + cameraName);
        thread.setDaemon(true);
        cameraThread = thread;
        thread.start();
    }

    private static Size closest(Size[] sizes, int width, int height) {
        if (sizes.length == 0) return width > 0 && height > 0 ? new Size(width, height) : null;
        Size best = null;
        for (Size s : sizes) {
            if (best == null || distance(s, width, height) < distance(best, width, height)) best = s;
        }
        return best;
    }

    private static int distance(Size s, int width, int height) {
        return Math.abs(s.getWidth() - width) + Math.abs(s.getHeight() - height);
    }

    /** One buffer serves every frame: the picture never changes. */
    private void pump(Size size, int fps) {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(size.getWidth(), size.getHeight());
        long periodNs = 1_000_000_000L / fps;
        long next = System.nanoTime();
        try {
            while (!Thread.currentThread().isInterrupted()) {
                buffer.retain();
                VideoFrame frame = new VideoFrame(buffer, 0, System.nanoTime());
                observer.onFrameCaptured(frame);
                frame.release();
                next += periodNs;
                long waitNs = next - System.nanoTime();
                if (waitNs > 0) Thread.sleep(waitNs / 1_000_000L, (int) (waitNs % 1_000_000L));
            }
        } catch (InterruptedException ignored) {
            // Stopped.
        }
    }

    @Override
    public void stopCapture() {
        Thread thread;
        synchronized (this) {
            thread = cameraThread;
            cameraThread = null;
        }
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        observer.onCapturerStopped();
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (cameraThread != null) startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() { return false; }
}
