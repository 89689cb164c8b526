package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.audio.AudioManager
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.gps.GpsTracker
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.webrtc.WebRTCClient
import io.telvalor.field.webrtc.WebRTCConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceViewRenderer

class AppViewModel(application: Application) : AndroidViewModel(application) {

    companion object {}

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

    private val apiClient = TelvalorApiClient()
    private val sessionManager = SessionManager(application)
    private val signalingClient = SignalingClient()
    private val eglBase: EglBase = EglBase.create()

    private lateinit var audioManager: AudioManager
    private lateinit var webRTCClient: WebRTCClient

    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var currentIceServers: List<IceServerConfig>? = null
    private var currentWsUrl: String? = null

    // Preview renderer owned by the ViewModel.
    private var previewRenderer: SurfaceViewRenderer? = null

    private val _shortCode = MutableStateFlow("")

    /**
     * Every launch begins on SPLASH until session restore picks a screen.
     */
    private val _screen = MutableStateFlow(Screen.SPLASH)

    private val _selectedCameraId = MutableStateFlow<String?>(null)

    private val _micEnabled = MutableStateFlow(true)

    private val _isScreenLocked = MutableStateFlow(false)

    /**
     * Starts with id 0, so the first remote command emits id 1.
     */
    private val _screenStateRequest = MutableStateFlow(ScreenStateRequest(false, 0L))

    private var currentToken: String? = null
    private var currentBroadcastId: String? = null
    private var currentShortCode: String? = null
    private var _hasPassword = false
    private var _passwordVerified = false
    private var _hasParticipants = false
    private var _allowGpsDevices = false

    // GPS tracking
    private var gpsTracker: GpsTracker? = null
    private val _gpsEnabled = MutableStateFlow(false)

    // Longitude of the latest GPS fix.
    lateinit var gpsLongitude: StateFlow<Double>
        private set

    private fun initializeWebRTC() {
        val app = getContext()
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions())
        audioManager = AudioManager(app)

        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true) // enableIntelVp8Encoder, enableH264HighProfile
            )
            .setVideoDecoderFactory(
                DefaultVideoDecoderFactory(eglBase.eglBaseContext)
            )
            .createPeerConnectionFactory()

        webRTCClient = WebRTCClient(
            appContext = app,
            signalingClient = signalingClient,
            scope = viewModelScope,
            audioManager = audioManager,
        )
        webRTCClient.initialize()

        // Preview renderer owned by the ViewModel
        val renderer = SurfaceViewRenderer(app)
        // The preview shares the EGL context of the encoder and decoder factories. Null attributes
        // select the default EGL configuration.
        renderer.init(eglBase.eglBaseContext, null)
        renderer.setMirror(false)
        renderer.setEnableHardwareScaler(true)
        previewRenderer = renderer

        // Reconnect requested remotely
        webRTCClient.setOnReconnectRequested {
            viewModelScope.launch { handleReconnectRequested() }
        }

        // Disconnect requested remotely
        webRTCClient.setOnDisconnectRequested {
            viewModelScope.launch { handleDisconnectRequested() }
        }

        // Signaling re-subscription callback.
        signalingClient.setOnResubscribed {
            viewModelScope.launch { handleClientResubscribed() }
            // Re-send GPS status on re-subscription
            if (_gpsEnabled.value) {
                signalingClient.sendGpsStatus(true)
                gpsTracker?.forcePush()
            }
        }

        // Device info request: re-send device info, the current mic/GPS/screen-lock status
        // and the supported capture resolutions.
        webRTCClient.setOnDeviceInfoRequested {
            sendDeviceInfo()
            signalingClient.sendMicStatus(_micEnabled.value)
            signalingClient.sendGpsStatus(_gpsEnabled.value)
            signalingClient.sendScreenLockStatus(_isScreenLocked.value)
            // Resolutions of the selected camera; falls back to the configured capture profiles.
            val cameraId = _selectedCameraId.value
            // An empty list, from no selected camera or a camera reporting none, falls back to the
            // configured capture profiles. Example: profile 1280x720 at 30 fps is sent as (1280,
            // 720, 30).
            val resolutions = if (cameraId != null) {
                BuiltInCameraSource.supportedResolutions(getContext(), cameraId)
            } else {
                emptyList()
            }
            signalingClient.sendSupportedResolutions(
                resolutions.ifEmpty {
                    WebRTCConfig.CAPTURE_PROFILES.map { Triple(it.width, it.height, it.fps) }
                }
            )
            // Re-send the current GPS position
            if (_gpsEnabled.value) {
                gpsTracker?.forcePush()
            }
        }

        // Remote video scale request
        webRTCClient.setOnVideoScaleRequested { role, videoWidth, videoHeight, containerWidth ->
            viewModelScope.launch { handleVideoScaleRequest(role, videoWidth, videoHeight, containerWidth) }
        }

        // Remote screen-state command; "on" also asks the streaming service to wake the screen.
        webRTCClient.setOnScreenStateRequested { cmd ->
            if (cmd.equals("on", true)) {
                val svc = Intent(getContext(), StreamingService::class.java).apply {
                    action = "io.telvalor.field.WAKE_SCREEN"
                }
                // The screen-state request below is still published even if the service cannot be
                // started.
                try { getContext().startForegroundService(svc) } catch (_: Exception) {
                    // Service start failures are ignored.
                }
            }
            // id increments so repeated identical requests still emit a new value.
            _screenStateRequest.value = ScreenStateRequest(
                cmd.equals("on", true),
                _screenStateRequest.value.id + 1
            )
        }

        // Remote orientation command.
        webRTCClient.setOnOrientationRequested { action, target ->
            requestOrientationCommand(action, target)
        }

        // Remote lock command — delegate to the setScreenLocked helper.
        webRTCClient.setOnScreenLockRequested { locked ->
            setScreenLocked(locked)
        }

        // Follow PeerConnection state changes.
        viewModelScope.launch {
            // lastPcState is updated before any handling, so it already holds the new state while
            // flags and status are being changed.
            webRTCClient.pcState.collect { pcState ->
                lastPcState = pcState
                // Reset one-shot guards on reconnect
                if (pcState == WebRTCClient.PeerConnectionState.CONNECTED) {
                    _terminalFailureHintShown.value = false
                    // Flags are cleared before the black-frame check restarts, so a new connection
                    // never inherits an earlier result.
                    clearBlackFrameFlags()
                    startBlackFrameCheck()
                }
                if (pcState == WebRTCClient.PeerConnectionState.CONNECTING) {
                    // CONNECTING only clears the flags; the check restarts on CONNECTED.
                    clearBlackFrameFlags()
                }
                // Send device info once connected and on every reconnect attempt.
                if (pcState == WebRTCClient.PeerConnectionState.CONNECTED ||
                    pcState == WebRTCClient.PeerConnectionState.RECONNECTING) {
                    sendDeviceInfo()
                }
                if (pcState == WebRTCClient.PeerConnectionState.CONNECTED) {
                    // Only replace a reconnecting status message.
                    val currentMsg = _statusMessage.value
                    // Other status messages are kept; only a reconnect notice is turned back into
                    // "Streaming".
                    if (currentMsg.contains("Reconnecting", ignoreCase = true) ||
                        currentMsg.contains("reconnect", ignoreCase = true)) {
                        _statusMessage.value = "Streaming"
                    }
                } else if (pcState == WebRTCClient.PeerConnectionState.RECONNECTING) {
                    _statusMessage.value = "Reconnecting..."
                } else if (pcState == WebRTCClient.PeerConnectionState.IDLE) {
                    // IDLE and ERROR show the same text as a fresh connection attempt.
                    _statusMessage.value = "Connecting..."
                } else if (pcState == WebRTCClient.PeerConnectionState.ERROR) {
                    _statusMessage.value = "Connecting..."
                }
            }
        }

    }

    fun navigateTo(screen: Screen) {
        AppLogger.d("AppViewModel", "navigateTo $screen")
        _screen.value = screen
    }

    // --- Session restore ---

    /**
     * Validate saved session token against the API and restore state if valid.
     * Returns true if the session was restored.
     */
    suspend fun tryRestoreSession(): Boolean {
        // Without a saved session or token, returns false without a network call.
        if (!sessionManager.hasSession()) return false

        val savedToken = sessionManager.token ?: return false

        try {
            val result = apiClient.validateToken(savedToken)

            if (result.valid) {
                // Restore full state from SessionManager
                currentToken = savedToken
                // Server values win; saved values fill in when the server omits broadcast id or
                // WebSocket URL.
                currentBroadcastId = result.broadcastId ?: sessionManager.broadcastId
                currentShortCode = result.shortCode
                _shortCode.value = result.shortCode
                currentWsUrl = result.websocketStreamerUrl?.let { apiClient.resolveWsUrl(it) }
                    ?: sessionManager.wsStreamerUrl
                // ICE servers always come from the saved session, never from the validation
                // result.
                currentIceServers = sessionManager.iceServers
                _hasPassword = result.hasPassword == true
                _hasParticipants = result.hasParticipants == true
                // Unlike the password and participant flags, which default to false, GPS devices
                // count as allowed when the server omits the field.
                _allowGpsDevices = result.allowGpsDevices ?: true
                val savedVersion = sessionManager.getPasswordVersion()
                val serverVersion = result.passwordVersion
                // Verified only when a password exists and both saved and server versions are
                // present and equal. A server-side password change, or a missing version on either
                // side, forces the PASSWORD screen again.
                _passwordVerified = _hasPassword
                    && savedVersion != null
                    && serverVersion != null
                    && savedVersion == serverVersion

                if (_hasPassword && !_passwordVerified) {
                    AppLogger.d("AppViewModel", "Password re-verify required (saved=$savedVersion server=$serverVersion)")
                }

                return true
            } else {
                // An invalid token wipes the stored session before returning false.
                sessionManager.clearSession()
            }
        } catch (e: Exception) {
            AppLogger.w("AppViewModel", "Session restore failed: ${e.message}")
            // Any exception during validation, network errors included, also discards the saved
            // session, so the next launch starts from the join flow.
            sessionManager.clearSession()
        }
        return false
    }

    /**
     * Navigate to the correct screen after a session restore.
     * Checks GPS mode persistence first, then falls through to normal screen flow.
     */
    fun onSessionRestored() {
        // Check GPS mode persistence first
        val shortCode = currentShortCode
        // A saved GPS binding for this short code overrides the password and mode checks entirely,
        // hence the early return.
        if (shortCode != null) {
            val gpsBinding = sessionManager.getGpsBinding(shortCode)
            if (gpsBinding != null) {
                restoreGpsMode(gpsBinding)
                return
            }
        }

        // Order matters: an unverified password blocks everything else. Mode selection appears
        // only when both participants exist and GPS devices are allowed.
        if (_hasPassword && !_passwordVerified) {
            _screen.value = Screen.PASSWORD
        } else if (_hasParticipants && _allowGpsDevices) {
            _screen.value = Screen.MODE_SELECTION
        } else {
            _screen.value = Screen.PERMISSIONS
        }
    }

}
