package io.telvalor.field.ui.viewmodel

import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.ui.viewmodel.AppViewModel.Screen

/**
 * Handle a pushed video scale: remember the server-pinned width, apply the capture size and fps,
 * and acknowledge the size actually being captured.
 */
internal suspend fun AppViewModel.applyCaptureProfile(maxWidth: Int, fps: Int, maxHeight: Int, role: String) {
    // Remember the server-pinned maximum width.
    _serverPinnedMaxWidth.value = maxWidth
    // A non-positive fps keeps the current rate and does not count as a change.
    val fpsChanged = fps > 0 && fps != currentCaptureMaxFps
    if (fps > 0) currentCaptureMaxFps = fps
    // Compared against the width and height in effect before applyCaptureMaxWidth runs.
    val sizeChanged = maxWidth != currentCaptureMaxWidth || maxHeight != currentCaptureMaxHeight
    applyCaptureMaxWidth(maxWidth, maxHeight, role)
    // An fps-only change: restart the preview so the new frame rate takes effect, and swap the
    // track in place while streaming.
    if (fpsChanged && !sizeChanged) {
        val id = _selectedCameraId.value
        // With no selected camera, the preview is not restarted.
        if (id != null) {
            stopPreview()
            startPreview(id)
            val track = previewVideoTrack
            // The track is swapped only while streaming.
            if (track != null && _screen.value == Screen.STREAMING) {
                webRTCClient.replaceVideoTrack(track)
            }
        }
    }
    // The ack reports what is actually being captured, not what was requested.
    val src = activeCameraSource as? BuiltInCameraSource
    // Falls back to the requested width and a height of 0 when no built-in camera profile is
    // active.
    signalingClient.sendSetVideoScaleAck(
        role = role,
        width = src?.activeProfile?.width ?: maxWidth,
        height = src?.activeProfile?.height ?: 0
    )
}
