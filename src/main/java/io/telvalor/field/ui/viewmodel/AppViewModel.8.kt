package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.data.DeviceTelemetry
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.fingerprint.DeviceFingerprint
import io.telvalor.field.data.preferences.GpsPickerPreference
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.gps.CompassSensor
import io.telvalor.field.gps.GpsModeClient
import io.telvalor.field.gps.GpsTracker
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.webrtc.WebRTCClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.webrtc.VideoTrack

/**
 * Holds the screen state for the app and coordinates the camera preview, WebRTC, signaling, GPS
 * and the telemetry loop; all state is exposed read-only through StateFlows.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    // ── Screen state ──────────────────────────────────────────────────────────

    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    private val _screen = MutableStateFlow(Screen.SPLASH)
    private val _error = MutableStateFlow<String?>(null)
    private val _shortCode = MutableStateFlow<String?>(null)
    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    private val _selectedCameraId = MutableStateFlow<String?>(null)
    private val _selectedMicId = MutableStateFlow<String?>(null)
    private val _micEnabled = MutableStateFlow(true)
    private val _gpsEnabled = MutableStateFlow(false)
    private val _permissionsGranted = MutableStateFlow(false)
    private val _isPaused = MutableStateFlow(false)
    private val _isReconnecting = MutableStateFlow(false)
    private val _isScreenLocked = MutableStateFlow(false)
    private val _connectionState = MutableStateFlow("Disconnected")
    private val _deviceInfo = MutableStateFlow(DeviceInfoData())
    private val _gpsPickerPreClassId = MutableStateFlow("")
    private val _gpsPickerPreParticipantId = MutableStateFlow("")
    private val _gpsParticipantName = MutableStateFlow("")
    private val _gpsClassTitle = MutableStateFlow("")
    private val _gpsParticipantStatus = MutableStateFlow("new")
    private val _gpsLatitude = MutableStateFlow(0.0)
    private val _gpsLongitude = MutableStateFlow(0.0)
    private val _serverPinnedMaxWidth = MutableStateFlow(0)
    private val _resolutionLabel = MutableStateFlow<String?>(null)
    private val _orientationMode = MutableStateFlow(OrientationMode.AUTO)

    val error: StateFlow<String?> = _error
    val shortCode: StateFlow<String?> = _shortCode
    val cameras: StateFlow<List<CameraOption>> = _cameras
    val selectedCameraId: StateFlow<String?> = _selectedCameraId
    val micEnabled: StateFlow<Boolean> = _micEnabled
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted
    val isPaused: StateFlow<Boolean> = _isPaused
    val connectionState: StateFlow<String> = _connectionState
    val deviceInfo: StateFlow<DeviceInfoData> = _deviceInfo

    val gpsPickerPreClassId: StateFlow<String> = _gpsPickerPreClassId
    val gpsPickerPreParticipantId: StateFlow<String> = _gpsPickerPreParticipantId
    val gpsParticipantName: StateFlow<String> = _gpsParticipantName
    val gpsParticipantStatus: StateFlow<String> = _gpsParticipantStatus

    /** Max width pinned by the server; reset to 0 on disconnect. */
    val serverPinnedMaxWidth: StateFlow<Int> = _serverPinnedMaxWidth

    /** Capture size label such as "1920×1080"; null when the size is unknown. */
    val resolutionLabel: StateFlow<String?> = _resolutionLabel

    /** Phone orientation behaviour during streaming. */
    val orientationMode: StateFlow<OrientationMode> = _orientationMode

    // ── Dependencies ──────────────────────────────────────────────────────────

    private var _gpsParticipantId: String? = null
    private var _hasPassword = false
    private var _passwordVerified = false

    /**
     * Assigned elsewhere; toggleMic, pause, resume, disconnect and leave throw
     * UninitializedPropertyAccessException if they run before that.
     */
    private lateinit var webRTCClient: WebRTCClient
    private val sessionManager = SessionManager(application)
    private val signalingClient = SignalingClient(viewModelScope)
    private var gpsTracker: GpsTracker? = null
    private var gpsModeClient: GpsModeClient? = null
    private val compass = CompassSensor(application)

    private var currentToken: String? = null
    private var currentBroadcastId: String? = null
    private var currentWsUrl: String? = null
    private var currentIceServers: List<IceServerConfig>? = null
    private var currentShortCode: String? = null

    fun setScreenLocked(locked: Boolean) {
        _isScreenLocked.value = locked
        signalingClient.sendScreenLockStatus(locked)
    }

    private var telemetryJob: Job? = null

    // ── Actions ───────────────────────────────────────────────────────────────

    fun toggleMic() {
        // The flag flips first, so WebRTC and signaling both receive the new value.
        _micEnabled.value = !_micEnabled.value
        webRTCClient.setMicEnabled(_micEnabled.value)
        signalingClient.sendMicStatus(_micEnabled.value)
    }

    fun toggleGps() {
        _gpsEnabled.value = !_gpsEnabled.value
        if (_gpsEnabled.value) {
            startGps()
        } else {
            stopGps()
        }
        // Reports the state after start or stop has run.
        signalingClient.sendGpsStatus(_gpsEnabled.value)
    }

    fun pause() {
        _isPaused.value = true
        webRTCClient.park()
    }

    fun resume() {
        _isPaused.value = false
        webRTCClient.unpark(previewVideoTrack)

        // Push a GPS fix right away instead of waiting for the next location update.
        if (_gpsEnabled.value) {
            gpsTracker?.forcePush()
        }
    }

    fun switchCamera(cameraId: String) {
        _selectedCameraId.value = cameraId
        startPreview(cameraId)
        // If already streaming, swap the sender over to the new track.
        if (_screen.value == Screen.STREAMING) {
            // Only the sender's track is swapped; the connection is not renegotiated here.
            previewVideoTrack?.let { webRTCClient.replaceVideoTrack(it) }
        }
    }

    /**
     * Unlike leave(), this keeps the session, token, cameras and GPS binding, so the user lands on
     * PERMISSIONS and can stream again without rejoining.
     */
    fun disconnect() {
        getContext().stopService(Intent(getContext(), StreamingService::class.java))
        stopTelemetryLoop()
        stopGps()
        webRTCClient.disconnect()
        signalingClient.close()
        // Drops the server's width pin so a later stream starts unrestricted.
        _serverPinnedMaxWidth.value = 0
        _isPaused.value = false
        _isReconnecting.value = false
        _connectionState.value = "Disconnected"
        // The preview is restarted on the selected camera, because the WebRTC teardown above may
        // have released the capture.
        _selectedCameraId.value?.let { startPreview(it) }
        _screen.value = Screen.PERMISSIONS
    }

    /** End session — tears everything down, clears the saved session and returns to JoinScreen. */
    fun leave() {
        getContext().stopService(Intent(getContext(), StreamingService::class.java))
        stopTelemetryLoop()
        stopGps()
        // The GPS binding is cleared before clearSession() resets the session.
        gpsModeClient?.disconnect()
        gpsModeClient = null
        // Must run before currentShortCode is set to null further down, or the binding for this
        // session would never be cleared.
        currentShortCode?.let { sessionManager.clearGpsBinding(it) }
        webRTCClient.disconnect()
        signalingClient.close()
        stopPreview()
        // Comes after the GPS binding is cleared and the preview is stopped; everything below only
        // resets local state.
        sessionManager.clearSession()
        _isPaused.value = false
        _isReconnecting.value = false
        _permissionsGranted.value = false
        _cameras.value = emptyList()
        _selectedCameraId.value = null
        _gpsParticipantId = null
        _gpsParticipantStatus.value = "new"
        _gpsParticipantName.value = ""
        _gpsClassTitle.value = ""
        _gpsLatitude.value = 0.0
        _gpsLongitude.value = 0.0
        _hasPassword = false
        _passwordVerified = false
        currentToken = null
        currentBroadcastId = null
        currentWsUrl = null
        currentIceServers = null
        currentShortCode = null
        _shortCode.value = null
        // Clears the stored picker choice along with the in-memory ids below, so a new join starts
        // with none.
        GpsPickerPreference.clear(getContext())
        _gpsPickerPreClassId.value = ""
        _gpsPickerPreParticipantId.value = ""
        _screen.value = Screen.JOIN
    }

    /**
     * Clears any pending error so JoinScreen opens without it.
     */
    fun goBack() { _error.value = null; _screen.value = Screen.JOIN }

    // ── Preview ──────────────────────────────────────────────────────────────

    private var previewVideoTrack: VideoTrack? = null
    private var activeCameraSource: CameraSource? = null

    private fun startGps() {
        // The tracker is created once and reused across GPS toggles. The bearing lambda reads the
        // selected camera on each call, so a camera switch changes the bearing without a new
        // tracker.
        if (gpsTracker == null) {
            gpsTracker = GpsTracker(
                context = getContext(),
                signalingClient = signalingClient,
                cameraBearingSource = { compass.cameraBearing(_selectedCameraId.value) },
            )
        }
        compass.start()
        gpsTracker?.start()
        _deviceInfo.value = _deviceInfo.value.copy(gpsStatus = "Active")
    }

    private fun stopGps() {
        gpsTracker?.stop()
        compass.stop()
        // The tracker is kept for reuse; only its updates and the compass stop.
        _deviceInfo.value = _deviceInfo.value.copy(gpsStatus = "Not available")
    }

    private fun sendDeviceInfo() {
        // Read once so the lookup and the later payload use the same camera id.
        val selectedCameraId = _selectedCameraId.value
        val selectedCameraOption = _cameras.value.find { it.id == selectedCameraId }
        // The running built-in camera's capture profile takes precedence over the option's values.
        val activeProfile = (activeCameraSource as? BuiltInCameraSource)?.activeProfile
        // With an active profile of 1280×720 at 30 fps, those values are sent even if the camera
        // option lists something else.
        val width = if (activeProfile != null) activeProfile.width else selectedCameraOption?.width
        val height = if (activeProfile != null) activeProfile.height else selectedCameraOption?.height
        val fps = if (activeProfile != null) activeProfile.fps else selectedCameraOption?.fps
        // Null when either side is missing or not positive, so 0×720 yields no label.
        _resolutionLabel.value =
            if (width != null && height != null && width > 0 && height > 0) "${width}×${height}" else null
        val telemetry = DeviceTelemetry.snapshot(getContext())
        val payload = buildJsonObject {
            putJsonObject("device") {
                put("model", android.os.Build.MODEL)
                put("platform", "Android")
                put("platformVersion", android.os.Build.VERSION.RELEASE)
            }
            // The video block is left out whenever no camera option matches the selected id, even
            // if a built-in profile is running.
            selectedCameraOption?.let {
                putJsonObject("video") {
                    put("label", it.label)
                    width?.let { w -> put("width", w) }
                    height?.let { h -> put("height", h) }
                    fps?.let { f -> put("frameRate", f) }
                }
            }
            putJsonObject("audio") {
                put("label", _selectedMicId.value ?: "Phone microphone")
            }
            put("userAgent", "TelvalorField/1.0.0-32c37aff Android/${android.os.Build.VERSION.RELEASE}")
            put("appVersion", "1.0.0-32c37aff")
            put("fingerprint", DeviceFingerprint.get(getContext()))
            putJsonObject("telemetry") {
                // Fields the snapshot could not read are omitted rather than sent as null.
                telemetry.batteryLevel?.let { put("batteryLevel", it) }
                telemetry.batteryTemperatureC?.let { put("batteryTemperatureC", it) }
                telemetry.isCharging?.let { put("isCharging", it) }
                put("networkType", telemetry.networkType)
                telemetry.wifiRssi?.let { put("wifiRssi", it) }
                telemetry.cellularDbm?.let { put("cellularDbm", it) }
                put("screenOn", telemetry.screenOn)
                put("orientation", telemetry.orientation)
                // The enum name is lowercased, so AUTO is sent as "auto".
                put("orientationMode", _orientationMode.value.name.lowercase())
            }
        }
        signalingClient.sendDeviceInfo(payload)
    }

    private fun startTelemetryLoop() {
        // Cancelling first keeps only one loop alive when this is called twice.
        telemetryJob?.cancel()
        telemetryJob = viewModelScope.launch {
            while (isActive) {
                // The delay runs before the first send, so the first periodic update arrives 10
                // seconds after start; pushDeviceInfoNow covers immediate sends.
                delay(TELEMETRY_INTERVAL_MS)
                // The loop keeps ticking on other screens but only sends while streaming.
                if (_screen.value == Screen.STREAMING) {
                    // A failed send is ignored; the next tick tries again.
                    try {
                        sendDeviceInfo()
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // Paired with unregisterScreenStateReceiver in stopTelemetryLoop.
        registerScreenStateReceiver()
    }

    private fun stopTelemetryLoop() {
        telemetryJob?.cancel()
        telemetryJob = null
        unregisterScreenStateReceiver()
    }

    /** Sends device info immediately; a no-op when not streaming, errors are swallowed. */
    private fun pushDeviceInfoNow() {
        if (_screen.value != Screen.STREAMING) return
        try {
            sendDeviceInfo()
        } catch (_: Exception) {
        }
    }

    companion object {
        /**
         * Ten seconds between telemetry sends.
         */
        private const val TELEMETRY_INTERVAL_MS = 10_000L
    }
}
