package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.api.ApiException
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.gps.GpsModeClient
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

// This file shows part of the AppViewModel class: the GPS identity reset, password
// verification, camera enumeration and selection, and preview startup, plus the
// exposed capture and label state. Members declared in other parts that this code uses:
//   private fun getContext(): Application
//   fun selectGpsMode()
//   fun stopPreview()
class AppViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen {
        SPLASH,
        JOIN,
        PASSWORD,
        MODE_SELECTION,
        GPS_PICKER,
        GPS_ACTIVE,
        PERMISSIONS,
        STREAMING,
    }

    // ── Dependencies ────────────────────────────────────────────
    private val apiClient: TelvalorApiClient
    private val sessionManager: SessionManager
    private val deviceRegistry: DeviceRegistry

    // ── Shared state ────────────────────────────────────────────
    private val _screen = MutableStateFlow(Screen.SPLASH)
    private val _error = MutableStateFlow<String?>(null)
    private val _isLoading = MutableStateFlow(false)

    // ── Camera state ────────────────────────────────────────────
    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    private val _selectedCameraId = MutableStateFlow<String?>(null)

    // ── Streaming state ─────────────────────────────────────────
    private val _permissionsGranted = MutableStateFlow(false)

    // ── WebRTC capture settings ─────────────────────────────────
    /** User's preferred max capture width. */
    val userCaptureMaxWidth: StateFlow<Int?>

    /** Max capture width pinned by the server. */
    val serverPinnedMaxWidth: StateFlow<Int?>

    /** Max capture width actually applied to the camera sources. */
    val effectiveCaptureMaxWidth: StateFlow<Int>

    /** Widths offered for the capture limit. */
    val availableCaptureMaxWidths: List<Int>

    /**
     * Capture resolution label (e.g. "1280×720").
     * Updated by startPreview() from activeProfile after camera start.
     */
    private val _resolutionLabel = MutableStateFlow<String?>(null)
    val resolutionLabel: StateFlow<String?> = _resolutionLabel.asStateFlow()

    val fpsLabel: StateFlow<String?>
    val bitrateLabel: StateFlow<String?>
    val orientationMode: StateFlow<OrientationMode>

    // ── GPS-specific state ──────────────────────────────────────
    private var _gpsParticipantId: String? = null
    private val _gpsParticipantStatus = MutableStateFlow("new")
    private val _gpsParticipantName = MutableStateFlow("")
    private val _gpsClassTitle = MutableStateFlow("")
    private val _gpsLatitude = MutableStateFlow(0.0)
    private val _gpsLongitude = MutableStateFlow(0.0)
    private var gpsModeClient: GpsModeClient? = null

    // WebRTC state
    private val eglBase = EglBase.create()
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var previewRenderer: SurfaceViewRenderer? = null
    private var previewVideoTrack: VideoTrack? = null
    private var activeCameraSource: CameraSource? = null
    private var currentCaptureMaxWidth: Int = 0
    private var currentCaptureMaxHeight: Int = 0
    private var currentCaptureMaxFps: Int = 0

    // Current session info (populated after join)
    private var currentToken: String? = null
    private var currentBroadcastId: String? = null
    private var currentWsUrl: String? = null
    private var currentIceServers: List<io.telvalor.field.data.api.IceServerConfig>? = null
    private var currentShortCode: String? = null

    // ── Reset GPS identity ───────────────────────────────────────────────────

    fun resetGpsIdentity() {
        // Cleanup finishes inside the same coroutine before selectGpsMode runs, so the new
        // selection never sees the old client or binding.
        viewModelScope.launch {
            unbindAndCleanGps()
            selectGpsMode()
        }
    }

    private suspend fun unbindAndCleanGps() {
        // Stop the streaming service and the GPS client first.
        val ctx = getContext()
        ctx.stopService(Intent(ctx, StreamingService::class.java))
        gpsModeClient?.disconnect()
        gpsModeClient = null

        // Clear the server-side binding; failures are ignored.
        val pid = _gpsParticipantId
        if (pid != null) {
            // A failed unbind is swallowed so the local reset below always runs.
            try { apiClient.unbindParticipant(pid) } catch (_: Exception) {}
        }

        // Clear local state. The session binding is only cleared if a class was joined.
        currentShortCode?.let { code -> sessionManager.clearGpsBinding(code) }
        // These reset to the same initial values as the declarations.
        _gpsParticipantId = null
        _gpsParticipantStatus.value = "new"
        _gpsParticipantName.value = ""
        _gpsClassTitle.value = ""
        _gpsLatitude.value = 0.0
        _gpsLongitude.value = 0.0
    }

    // ── Password ────────────────────────────────────────────────

    /** Set once the password has been verified by the server. */
    private var _passwordVerified = false

    fun submitPassword(password: String) {
        // Any earlier error is cleared before a retry.
        _error.value = null
        _isLoading.value = true

        viewModelScope.launch {
            try {
                val response = apiClient.verifyPassword(currentShortCode!!, password)
                // Success — proceed to permissions
                // Re-save the session with the password version returned by the server.
                _passwordVerified = true
                // The session is re-saved only when the server returns a version and token,
                // broadcast id and URL are all set. Otherwise the save is skipped, but the screen
                // still advances.
                response.passwordVersion?.let { version ->
                    val token = currentToken
                    val bid = currentBroadcastId
                    val ws = currentWsUrl
                    if (token != null && bid != null && ws != null) {
                        sessionManager.saveSession(token, bid, ws, currentIceServers, version)
                    }
                }
                _screen.value = Screen.PERMISSIONS
            } catch (e: ApiException) {
                _error.value = e.message
            } catch (e: Exception) {
                _error.value = "Connection failed: ${e.message}"
            } finally {
                // Loading is cleared on success and on every failure.
                _isLoading.value = false
            }
        }
    }

    // ── Join ────────────────────────────────────────────────────

    private fun handleJoinSuccess(
        token: String,
        broadcastId: String,
        wsUrl: String,
        iceServers: List<IceServerConfig>?,
        passwordVersion: Int?,
    ) {
        currentToken = token
        currentBroadcastId = broadcastId
        // The resolved URL is both kept in memory and saved, so the two always match.
        val resolvedWsUrl = apiClient.resolveWsUrl(wsUrl)
        currentWsUrl = resolvedWsUrl
        currentIceServers = iceServers
        sessionManager.saveSession(token, broadcastId, resolvedWsUrl!!, iceServers, passwordVersion)
    }

    // ── Permissions (CAMERA + RECORD_AUDIO) ─────────────────────

    fun onPermissionsGranted() {
        _permissionsGranted.value = true
        // Cameras are enumerated only after CAMERA and RECORD_AUDIO are granted, and that
        // enumeration also starts the preview.
        enumerateCameras()
    }

    // ── Camera Management ───────────────────────────────────────

    private fun enumerateCameras() {
        val builtIn = BuiltInCameraSource.enumerate(getContext())
        // Visible Saved Devices are listed after the built-in cameras.
        val saved = deviceRegistry.devices.value
            .filter { !it.hidden }
            .map { it.toCameraOption() }
        val all = builtIn + saved
        _cameras.value = all

        // Use persisted selection if it still exists, otherwise the first built-in camera,
        // then the first saved device.
        val persisted = io.telvalor.field.data.preferences.CameraPreference.selected(getContext())
        // The persisted id can name a built-in camera or a saved device. Because all lists
        // built-ins first, the fallback amounts to all.firstOrNull(). With an empty list nothing
        // is selected and no preview starts.
        val autoSelect = all.firstOrNull { it.id == persisted } ?: builtIn.firstOrNull() ?: saved.firstOrNull()
        if (autoSelect != null) {
            _selectedCameraId.value = autoSelect.id
            // Start the preview immediately so the user sees a live feed.
            startPreview(autoSelect.id)
        }
    }

    /** Local mirror that produces a CameraOption-shaped row for each Saved Device. */
    private fun io.telvalor.field.data.devices.SavedDevice.toCameraOption(): CameraOption = CameraOption(
        id = "saved-$fingerprint",
        label = label,
        isIpCamera = true,
        url = url,
        username = username,
        password = password,
        width = width,
        height = height,
        fps = fps,
        scaleTargetWidth = scaleTargetWidth,
    )

    fun selectCamera(id: String) {
        _selectedCameraId.value = id
        // Persist selection so the next app launch defaults to this entry.
        io.telvalor.field.data.preferences.CameraPreference.setSelected(getContext(), id)
        startPreview(id)
    }

    private fun startPreview(cameraId: String) {
        // The old preview is stopped before the new one is built, so two sources never capture at
        // once.
        stopPreview()
        // A missing id or a null factory returns silently here, after stopPreview has already run,
        // so the preview is left stopped with nothing attached.
        val camera = _cameras.value.firstOrNull { it.id == cameraId } ?: return
        val factory = peerConnectionFactory ?: return

        if (camera.isIpCamera) {
            // IP Cameras don't have a "Front" concept usually, but we reset mirror to off.
            previewRenderer?.setMirror(false)
            val cam = IpCameraSource(
                context = getContext(),
                factory = factory,
                eglBase = eglBase,
                rtspUrl = camera.url!!,
                username = camera.username,
                password = camera.password,
                scaleTargetWidth = camera.scaleTargetWidth,
                // Forward the camera's own H.264 stream when enabled.
                h264Passthrough = camera.passthrough,
            )
            val track = cam.start()
            // The track and source are recorded only when start() returns a track. On null nothing
            // is attached and the resolution label stays as it was.
            if (track != null) {
                track.addSink(previewRenderer)
                previewVideoTrack = track
                activeCameraSource = cam
            }
        } else {
            // Mirror the preview for the front camera.
            val isFront = camera.label.contains("Front", ignoreCase = true)
            previewRenderer?.setMirror(isFront)
            val cam = BuiltInCameraSource(
                context = getContext(),
                factory = factory,
                eglBase = eglBase,
                cameraDeviceId = cameraId,
                deviceLabel = camera.label,
                // Capture limits currently in effect.
                fallbackMaxWidth = currentCaptureMaxWidth,
                fallbackMaxHeight = currentCaptureMaxHeight,
                fallbackMaxFps = currentCaptureMaxFps,
            )
            val track = cam.start()
            // Same rule as the IP branch: a null track leaves the source unrecorded and the label
            // unchanged.
            if (track != null) {
                track.addSink(previewRenderer)
                previewVideoTrack = track
                activeCameraSource = cam
                // Surface the resolved capture resolution.
                cam.activeProfile?.let { p ->
                    _resolutionLabel.value = "${p.width}×${p.height}"
                }
            }
        }
    }

}
