package io.telvalor.field.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.util.Size
import io.telvalor.field.webrtc.WebRTCConfig
import org.webrtc.Camera2Capturer
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

class BuiltInCameraSource(
    private val context: Context,
    private val factory: PeerConnectionFactory,
    private val eglBase: EglBase,
    private val cameraId: String,
    override val label: String,
    /** Requested capture width. 0 = no preference. Together with [maxHeight]
     *  it selects the exact matching profile, or the closest one if none
     *  matches exactly. */
    private val maxWidth: Int = 0,
    /** Requested capture height. 0 = no preference. */
    private val maxHeight: Int = 0,
    /** Soft cap on capture fps. 0 = no cap. When it is below a profile's
     *  fps it is passed to Camera2 startCapture as the target fps instead. */
    private val maxFps: Int = 0
) : CameraSource {
    override val id: String = cameraId

    /** Profile (width/height/fps) that capture actually started with.
     *  Null until a profile starts successfully in [start]. */
    var activeProfile: WebRTCConfig.CaptureProfile? = null
        private set

    override val encoderFactory get() = super.encoderFactory

    private var capturer: CameraVideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var videoTrack: VideoTrack? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var active = false

    override fun start(): VideoTrack? {
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread-$cameraId", eglBase.eglBaseContext).also { helper ->
            // Raise the capture thread's priority to THREAD_PRIORITY_DISPLAY so
            // camera frames reach WebRTC's source with minimum latency.
            helper?.handler?.post {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY)
                    Log.d(TAG, "Boosted CaptureThread priority to THREAD_PRIORITY_DISPLAY")
                } catch (e: Throwable) {
                    Log.w(TAG, "Could not boost capture thread priority: ${e.message}")
                }
            }
        }
        // false marks the source as camera capture, not screencast.
        videoSource = factory.createVideoSource(false)

        // Probe the YUV_420_888 output sizes the HAL advertises for this camera
        // (largest first) and turn them into capture profiles at 30 fps.
        val probedProfiles = mutableListOf<WebRTCConfig.CaptureProfile>()
        try {
            val mgr = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val chars = mgr.getCameraCharacteristics(cameraId)
            val scaler = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val yuvSizes = scaler?.getOutputSizes(ImageFormat.YUV_420_888)
            if (yuvSizes != null) {
                // Widest first, then tallest, so with no size requested the first profile tried is
                // the widest the HAL reports.
                val sorted = yuvSizes.sortedWith(
                    compareByDescending<Size> { it.width }.thenByDescending { it.height }
                )
                Log.e(TAG, "Camera2 YUV_420_888 output sizes for cameraId=$cameraId: " +
                    sorted.joinToString(",") { "${it.width}x${it.height}" })
                for (size in sorted) {
                    probedProfiles.add(WebRTCConfig.CaptureProfile(size.width, size.height, 30))
                }
            }
        } catch (e: Throwable) {
            Log.w(TAG, "Camera2 size probe failed: ${e.message}")
        }

        capturer = Camera2Capturer(context, cameraId, null)
        // The capturer must be initialised with the helper and the source's observer before any
        // startCapture call.
        capturer?.initialize(surfaceTextureHelper, context, videoSource?.capturerObserver)

        // Build the candidate list. Start from profiles the HAL ACTUALLY
        // advertised (probed from STREAM_CONFIGURATION_MAP). Fall back to the
        // canonical CAPTURE_PROFILES only if the probe returned nothing.
        val profiles = if (probedProfiles.isNotEmpty()) probedProfiles else WebRTCConfig.CAPTURE_PROFILES

        // If both maxWidth and maxHeight are set, keep the profiles that match
        // them exactly; if none does, use the single profile closest to them
        // (smallest sum of width and height differences).
        val coarse = if (maxWidth <= 0 || maxHeight <= 0) {
            profiles
        } else {
            // With an exact match there may still be several entries (for example duplicate HAL
            // sizes), and each is tried in order.
            val exact = profiles.filter { it.width == maxWidth && it.height == maxHeight }
            when {
                exact.isNotEmpty() -> exact
                else -> listOf(
                    profiles.minByOrNull { p ->
                        kotlin.math.abs(p.width - maxWidth) + kotlin.math.abs(p.height - maxHeight)
                    }!!
                )
            }
        }

        var started = false
        for (profile in coarse) {
            try {
                // Use maxFps as the target rate when it is set and lower than
                // the profile's own fps; on failure try the next profile.
                val effectiveFps = if (maxFps in 1 until profile.fps) maxFps else profile.fps
                capturer?.startCapture(profile.width, profile.height, effectiveFps)
                started = true
                // Stores the effective fps rather than the profile's own, so the FPS lock below
                // targets the rate actually requested from the capturer.
                activeProfile = profile.copy(fps = effectiveFps)
                Log.d(TAG, "Camera started: ${profile.width}x${profile.height}@$effectiveFps (maxWidth=$maxWidth maxFps=$maxFps)")
                break
            } catch (e: Exception) {
                Log.w(TAG, "Profile ${profile.width}x${profile.height} failed: ${e.message}")
            }
        }

        // On this path activeProfile stays null, so the FPS lock below falls back to 30.
        if (!started) {
            // Last resort — let Camera2 pick defaults.
            try {
                capturer?.startCapture(0, 0, 30)
            } catch (e: Exception) {
                Log.e(TAG, "Camera start failed completely: ${e.message}")
                // Releases the helper, source and capturer created above, so a failed start leaves
                // nothing allocated.
                stop()
                return null
            }
        }

        videoTrack = factory.createVideoTrack("video-$cameraId", videoSource)
        videoTrack?.setEnabled(true)
        active = true
        boostInternalCameraThread()
        // Pin the AE target FPS range to the chosen rate. Applied with a delay
        // and retried until it takes, since the capture session may still be
        // initialising on the camera thread.
        val targetFps = activeProfile?.fps ?: 30
        scheduleFpsLock(minFps = targetFps, maxFps = targetFps)
        return videoTrack
    }

    /**
     * Retry applying the AE target FPS range until it sticks. The first
     * attempt runs [FPS_LOCK_RETRY_MS] after capture start; on failure we
     * re-schedule every [FPS_LOCK_RETRY_MS] for up to [FPS_LOCK_DEADLINE_MS]
     * total. Once it succeeds we stop. If the deadline expires the camera
     * keeps running on the HAL default range.
     */
    private fun scheduleFpsLock(minFps: Int, maxFps: Int) {
        val cam2 = capturer as? Camera2Capturer ?: run {
            Log.e(TAG, "FPS lock: capturer is not Camera2Capturer — skip")
            return
        }
        Log.e(TAG, "FPS lock: scheduling override AE_TARGET_FPS_RANGE=[$minFps,$maxFps]")
        val handler = Handler(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + FPS_LOCK_DEADLINE_MS
        val runnable = object : Runnable {
            override fun run() {
                // stop() sets active to false and nulls capturer, and a restart installs a new
                // capturer, so a retry still queued from an earlier start ends here instead of
                // touching a disposed or different capturer.
                if (!active || capturer !== cam2) {
                    Log.e(TAG, "FPS lock: capturer no longer active — abort")
                    return
                }
                val ok = Camera2FpsLock.apply(cam2, minFps, maxFps, context)
                when {
                    ok -> Log.e(TAG, "FPS lock applied [$minFps,$maxFps]")
                    // The deadline is checked only after a failed attempt. At 250 ms per retry,
                    // that gives about 20 attempts within 5000 ms.
                    System.currentTimeMillis() > deadline -> {
                        Log.e(TAG, "FPS lock: GAVE UP after ${FPS_LOCK_DEADLINE_MS}ms — running on HAL default range")
                    }
                    else -> handler.postDelayed(this, FPS_LOCK_RETRY_MS)
                }
            }
        }
        // This handler posts only to the main looper, and nothing removes pending posts.
        // Cancellation relies entirely on the check at the top of run().
        handler.postDelayed(runnable, FPS_LOCK_RETRY_MS)
    }

    /**
     * Try to find the camera's internal capture thread handler (held by
     * Camera2Session) and boost its priority too. We reach it via reflection.
     * If reflection fails the camera still works — just the
     * SurfaceTextureHelper priority boost stays in place. Best-effort only.
     */
    private fun boostInternalCameraThread() {
        val cap = capturer ?: return
        // Defer ~600 ms so the inner Camera2Session has time to be created.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                // CameraCapturer keeps `currentSession` (Camera2Session) private.
                val sessField = Class.forName("org.webrtc.CameraCapturer")
                    .getDeclaredField("currentSession")
                sessField.isAccessible = true
                // If no session exists yet after 600 ms, the boost is skipped and not retried.
                val session = sessField.get(cap) ?: return@postDelayed
                // Camera2Session keeps its own `cameraThreadHandler` instance.
                val handlerField = Class.forName("org.webrtc.Camera2Session")
                    .getDeclaredField("cameraThreadHandler")
                handlerField.isAccessible = true
                // Anything other than a Handler in that field also skips the boost.
                val threadHandler = handlerField.get(session) as? Handler ?: return@postDelayed
                threadHandler.post {
                    try {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY)
                        Log.d(TAG, "Boosted Camera2Session.cameraThread priority")
                    } catch (e: Throwable) {
                        Log.w(TAG, "Camera2 thread boost failed: ${e.message}")
                    }
                }
            } catch (e: Throwable) {
                Log.w(TAG, "boostInternalCameraThread reflection failed: ${e.message}")
            }
        }, 600)
    }

    override fun stop() {
        // Cleared before teardown so any queued FPS-lock retry aborts, even if stopCapture throws.
        active = false
        try {
            // A stopCapture failure is only logged, so the dispose calls below still run.
            capturer?.stopCapture()
        } catch (e: Exception) {
            Log.w(TAG, "Stop capture error: ${e.message}")
        }
        capturer?.dispose()
        capturer = null
        videoTrack?.dispose()
        videoTrack = null
        videoSource?.dispose()
        videoSource = null
        // The helper is released last, after the capturer that delivers frames to it and the
        // source that consumes them.
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
    }

    override val isActive get() = active

    companion object {
        private const val TAG = "BuiltInCameraSource"
        private const val MIN_LOCKED_FPS = 30
        private const val MAX_LOCKED_FPS = 30
        /** Delay before the first FPS-lock attempt and between retries. */
        private const val FPS_LOCK_RETRY_MS = 250L
        /** Give up if the FPS lock hasn't succeeded after this much time.
         *  Camera keeps working on the HAL default range in that case. */
        private const val FPS_LOCK_DEADLINE_MS = 5000L

        /** Distinct YUV_420_888 output sizes of the camera as (width, height, 30 fps),
         *  largest pixel count first. Empty if the camera can't be queried. */
        fun supportedResolutions(context: Context, cameraId: String): List<Triple<Int, Int, Int>> {
            return try {
                val mgr = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val chars = mgr.getCameraCharacteristics(cameraId)
                val sizes = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?.getOutputSizes(ImageFormat.YUV_420_888)
                    ?: return emptyList()
                sizes.map { Triple(it.width, it.height, 30) }
                    .distinctBy { it.first to it.second }
                    .sortedByDescending { it.first * it.second.toLong() }
            } catch (e: Exception) {
                Log.w(TAG, "supportedResolutions failed for cameraId=$cameraId: ${e.message}")
                emptyList()
            }
        }

        fun enumerate(context: Context): List<CameraOption> {
            val enumerator = Camera2Enumerator(context)
            return enumerator.deviceNames.map { name ->
                val facing = if (enumerator.isFrontFacing(name)) "Front" else "Back"
                CameraOption(name, "$facing camera", false)
            }
        }
    }
}
