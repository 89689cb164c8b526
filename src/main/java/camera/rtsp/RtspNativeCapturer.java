/*
 * WebRTC VideoCapturer that pulls an RTSP stream on its own threads and feeds the picture to a
 * Surface built on the helper's SurfaceTexture. initialize() creates that Surface and starts the
 * helper listening. startCapture() launches a worker running RtspWorker in mode 0, which is the
 * RTSP session. stopCapture() raises the session's stop flag, stops and releases the decoder, and
 * interrupts the worker. dispose() also stops the helper, releases the Surface and shuts down the
 * drain executor. After dispose(), startCapture() does nothing.
 */
package camera.rtsp;

import functions.Callback;
import functions.Callback1;

import app.webrtc.client.WebRtcCallbacks;

import android.app.Application;
import android.content.Context;
import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;

/**
 * WebRTC capturer that decodes an RTSP stream into a surface texture; disposed, decoder, the stop
 * flag and the counters are volatile because the worker and drain threads read them.
 */
public final class RtspNativeCapturer implements VideoCapturer {

    public static final RtspNativeCompanion Companion = new RtspNativeCompanion();

    public CapturerObserver capturerObserver;

    /**
     * The drain loop reads this on every pass and leaves the loop once it is null, which is what
     * stopCapture() sets it to.
     */
    public volatile MediaCodec decoder;
    /**
     * This flag is never reset. Once true, startCapture() returns early and the drain loop exits.
     */
    public volatile boolean disposed;

    /**
     * When this is null, reportError() only logs.
     */
    public Callback1 errorCallback;

    public Callback eventCallback;
    /**
     * Set by the drain loop on the first rendered output buffer, so "First frame decoded" is
     * logged only once.
     */
    public volatile boolean firstFrameDecoded;

    public volatile int frameCount;

    /**
     * Replaced on each startCapture(), and volatile so the drain loop, which reads the current
     * reference on every pass, sees the new flag.
     */
    public volatile AtomicBoolean stopRequested;

    public Surface surface;

    public SurfaceTextureHelper surfaceTextureHelper;

    /**
     * A null value, or a value outside 1 to (native width − 1), keeps the decoder's native size;
     * RtspWorker does the scaling.
     */
    public final Integer targetWidth;

    public final String url;

    /**
     * Single-thread executor whose thread is named "RtspNativeDrain". It is shut down in dispose()
     * and never recreated.
     */
    public final ExecutorService drainExecutor;

    public Thread workerThread;

    public RtspNativeCapturer(Application app, String url, Integer targetWidth) {
        this.url = url;
        this.targetWidth = targetWidth;
        this.stopRequested = new AtomicBoolean(false);
        this.drainExecutor = Executors.newSingleThreadExecutor(new RtspDrainThreadFactory());
    }

    /**
     * Runs on the caller's thread; for socket and URL failures that is the RTSP worker thread.
     */
    public final void reportError(String message) {
        Log.e("RtspNativeCapturer", "Error: " + message);
        Callback1 callback = this.errorCallback;
        if (callback != null) {
            callback.invoke(message);
        }
    }

    @Override
    public final void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public final void dispose() {
        // Set before the teardown so that a racing startCapture() or drain pass already sees the
        // capturer as gone.
        this.disposed = true;
        stopCapture();
        SurfaceTextureHelper surfaceTextureHelper = this.surfaceTextureHelper;
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.stopListening();
        }
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        // shutdownNow() interrupts a running drain task and drops any queued task.
        this.drainExecutor.shutdownNow();
        Log.d("RtspNativeCapturer", "RTSP native capturer disposed");
    }

    @Override
    public final void initialize(SurfaceTextureHelper helper, Context ctx, CapturerObserver observer) {
        this.surfaceTextureHelper = helper;
        this.capturerObserver = observer;
        // Surface over the helper's texture; dispose() releases it and nulls the field.
        this.surface = new Surface(helper.getSurfaceTexture());
        helper.startListening(new WebRtcCallbacks(this));
    }

    @Override
    public final boolean isScreencast() {
        return false;
    }

    @Override
    public final void startCapture(int width, int height, int framerate) {
        if (this.disposed) {
            return;
        }
        // A fresh flag for each session, so a stopped one still blocked in a read stays stopped
        // instead of running beside the new one.
        this.stopRequested = new AtomicBoolean(false);
        Thread thread = new Thread(new RtspWorker(this, 0), "RtspNativeWorker");
        thread.start();
        this.workerThread = thread;
        Log.d("RtspNativeCapturer", "RTSP native capture started: " + this.url);
    }

    @Override
    public final void stopCapture() {
        // The flag is raised first, so both loops see the stop before the decoder reference is
        // cleared.
        this.stopRequested.set(true);
        try {
            // stop() and release() each have their own try, so an exception from stop() still lets
            // release() run.
            MediaCodec mediaCodec = this.decoder;
            if (mediaCodec != null) {
                mediaCodec.stop();
            }
        } catch (Exception ignored) {
        }
        try {
            MediaCodec mediaCodec = this.decoder;
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        } catch (Exception ignored) {
        }
        this.decoder = null;
        Thread thread = this.workerThread;
        if (thread != null) {
            thread.interrupt();
        }
        // Dropping the reference lets a later startCapture() store its own worker.
        this.workerThread = null;
        Log.d("RtspNativeCapturer", "RTSP native capture stopped");
    }
}
