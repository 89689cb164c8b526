package io.telvalor.field.camera

import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Range
import android.view.Surface
import java.lang.reflect.Field
import org.webrtc.Camera2Capturer

/**
 * Asserts a fixed FPS range on the underlying Camera2 capture session by reflecting into
 * WebRTC's `Camera2Session` internals.
 *
 * Risk: this depends on private field names inside `org.webrtc.Camera2Session`. If any of
 * them is renamed, [apply] logs the failure and returns false rather than crashing.
 */
object Camera2FpsLock {

    private const val TAG = "Camera2FpsLock"
    private const val FIELD_CURRENT_SESSION = "currentSession"
    private const val FIELD_CAPTURE_SESSION = "captureSession"
    private const val FIELD_CAMERA_DEVICE = "cameraDevice"
    private const val FIELD_SURFACE = "surface"

    // Lazy: only created on first use. Reused for every setRepeatingRequest.
    private val backgroundHandler: Handler by lazy {
        // Started once and never quit, so the thread lives for the process. Every verify callback
        // runs here, so the callback's counter is touched by one thread only.
        HandlerThread("Camera2FpsLock").also { it.start() }.let { Handler(it.looper) }
    }

    /**
     * Try to force the camera's AE target FPS range to [minFps, maxFps]. Returns true on
     * success, false if any reflection / API step failed.
     *
     * Pass [ctx] to enable diagnostic logging of what FPS ranges the camera supports.
     */
    fun apply(capturer: Camera2Capturer, minFps: Int, maxFps: Int, ctx: Context? = null): Boolean {
        return try {
            // findField walks superclasses, so a field declared on a parent of Camera2Capturer is
            // still found.
            val currentSessionField = findField(capturer.javaClass, FIELD_CURRENT_SESSION)
                ?: return logFail("CameraCapturer.currentSession field not found")
            currentSessionField.isAccessible = true
            val currentSession = currentSessionField.get(capturer)
                ?: return logFail("currentSession is null — startCapture hasn't completed yet")

            val captureSessionField = findField(currentSession.javaClass, FIELD_CAPTURE_SESSION)
                ?: return logFail("Camera2Session.captureSession field not found")
            captureSessionField.isAccessible = true
            // as? yields null both for a null value and for a wrong type, so both report the same
            // failure.
            val captureSession = captureSessionField.get(currentSession) as? CameraCaptureSession
                ?: return logFail("captureSession is not CameraCaptureSession")

            val surfaceField = findField(currentSession.javaClass, FIELD_SURFACE)
                ?: return logFail("Camera2Session.surface field not found")
            surfaceField.isAccessible = true
            val surface = surfaceField.get(currentSession) as? Surface
                ?: return logFail("surface is not Surface")

            val cameraDeviceField = findField(currentSession.javaClass, FIELD_CAMERA_DEVICE)
                ?: return logFail("Camera2Session.cameraDevice field not found")
            cameraDeviceField.isAccessible = true
            val cameraDevice = cameraDeviceField.get(currentSession) as? CameraDevice
                ?: return logFail("cameraDevice is not CameraDevice")

            // Diagnostic: read what ranges the camera supports. Useful to confirm the
            // request matches an advertised range.
            if (ctx != null) {
                runCatching {
                    val cm = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    val characteristics = cm.getCameraCharacteristics(cameraDevice.id)
                    val ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                    Log.e(TAG, "cam ${cameraDevice.id} supports AE ranges: ${ranges?.joinToString()}")
                }.onFailure { Log.e(TAG, "could not read camera characteristics: ${it.message}") }
            }

            // Built from TEMPLATE_RECORD rather than copied from the running request. It targets
            // only the WebRTC surface and holds only the settings below plus template defaults.
            val builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(surface)
            // Range throws if minFps > maxFps; the catch below turns that into false.
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, Range(minFps, maxFps))
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            // Continuous autofocus.
            builder.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
            )
            // Disable video image stabilization (EIS).
            builder.set(
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF,
            )
            // Optical too if the camera has it; failures here are ignored.
            runCatching {
                builder.set(
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF,
                )
            }

            // Verify what the camera actually slews to by logging the first 5 capture
            // results. The callback runs on the background handler.
            @Suppress("UNCHECKED_CAST")
            val verifyCallback = object : CameraCaptureSession.CaptureCallback() {
                private var reported = 0
                override fun onCaptureCompleted(
                    session: CameraCaptureSession,
                    request: CaptureRequest,
                    result: TotalCaptureResult,
                ) {
                    // Only the first 5 results are logged. Later frames still invoke this callback
                    // and return here.
                    if (reported >= 5) return
                    val requestedFps = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE)
                    val actualFrameDuration = result.get(CaptureResult.SENSOR_FRAME_DURATION)
                    val actualExposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME)
                    val aeState = result.get(CaptureResult.CONTROL_AE_STATE)
                    val actualFps = if (actualFrameDuration != null && actualFrameDuration > 0) {
                        // SENSOR_FRAME_DURATION is in nanoseconds: 33_333_333 ns gives 30.0 fps. A
                        // missing or zero duration is logged as -1.0.
                        1_000_000_000.0 / actualFrameDuration
                    } else -1.0
                    Log.e(TAG, "capture result #$reported: requested_fps=$requestedFps actual_fps=${"%.1f".format(actualFps)} exposure_ns=$actualExposure ae_state=$aeState")
                    reported++
                }
            }

            // Replaces the session's current repeating request with this one. The lock holds only
            // for this captureSession; a new session needs apply called again.
            captureSession.setRepeatingRequest(builder.build(), verifyCallback, backgroundHandler)
            Log.e(TAG, "applied CONTROL_AE_TARGET_FPS_RANGE=[$minFps,$maxFps] + stabilization OFF")
            true
        } catch (t: Throwable) {
            // Any throw, including reflection access errors and camera exceptions from the calls
            // above, becomes false instead of propagating.
            logFail("apply failed: ${t.javaClass.simpleName}: ${t.message}")
        }
    }

    private fun findField(cls: Class<*>?, name: String): Field? {
        var c: Class<*>? = cls
        // Stops before Object. A name found on no class in the chain gives null.
        while (c != null && c != Any::class.java) {
            try {
                return c.getDeclaredField(name)
            } catch (_: NoSuchFieldException) {
                c = c.superclass
            }
        }
        return null
    }

    /**
     * Returns false so failure paths can write return logFail(...).
     */
    private fun logFail(reason: String): Boolean {
        Log.e(TAG, reason)
        return false
    }
}
