package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.audio.AudioManager
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.DeviceTelemetry
import io.telvalor.field.data.api.ApiException
import io.telvalor.field.data.api.EncodingConfig
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.api.ParticipantClassResponse
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.devices.SavedDevice
import io.telvalor.field.data.fingerprint.DeviceFingerprint
import io.telvalor.field.data.preferences.GpsPickerPreference
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.preferences.OrientationPreference
import io.telvalor.field.data.preferences.ServerPreference
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.discovery.LanDeviceDiscovery
import io.telvalor.field.gps.CompassSensor
import io.telvalor.field.gps.GpsModeClient
import io.telvalor.field.gps.GpsTracker
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.webrtc.WebRTCClient
import io.telvalor.field.webrtc.WebRTCConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

/**
 * Holds session, streaming and GPS state across the app's screens. As an AndroidViewModel it uses
 * the Application context, so it survives configuration changes without keeping an Activity alive.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    private val context: Application get() = getApplication()

    // Server base URL — resolved from the active saved server (see ServerPreference)
    val serverUrl: String get() = ServerPreference.baseUrl(context)

    /**
     * The base URL is supplied as a lambda rather than a fixed string, so the client can read the
     * active server when it calls it instead of keeping the one in place at construction.
     */
    private val apiClient = TelvalorApiClient { ServerPreference.baseUrl(context) }
    internal val sessionManager = SessionManager(context)
    // Saved-device registry
    internal val deviceRegistry = DeviceRegistry(context)
    // LAN discovery of nearby devices
    private val lanDiscovery = LanDeviceDiscovery(context, viewModelScope)
    /**
     * Exposed directly from the registry and discovery, so their updates reach the UI without
     * copying.
     */
    val savedDevices: StateFlow<List<SavedDevice>> = deviceRegistry.devices
    val discoveredDevices: StateFlow<List<DiscoveredDevice>> = lanDiscovery.devices
    val isDiscovering: StateFlow<Boolean> = lanDiscovery.scanning
    // Discovered device whose join is pending
    internal val _pendingDiscovered = MutableStateFlow<DiscoveredDevice?>(null)
    val pendingDiscovered: StateFlow<DiscoveredDevice?> = _pendingDiscovered.asStateFlow()

    /**
     * Tied to viewModelScope, so its coroutines are cancelled when the ViewModel is cleared.
     */
    internal val signalingClient = SignalingClient(viewModelScope)

    /**
     * Created once with the ViewModel, so a single EGL context spans every capture session it
     * runs.
     */
    private val eglBase: EglBase = EglBase.create()

    // P2P mode clients (webRTCClient is set up by initializeWebRTC)
    internal lateinit var webRTCClient: WebRTCClient
    private var audioManager: AudioManager? = null

    // Capture/encode sources of the current capture session
    internal var activeCameraSource: CameraSource? = null
    internal var previewVideoTrack: VideoTrack? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null

    // Hidden preview renderer kept at ViewModel level
    var previewRenderer: SurfaceViewRenderer? = null
        /**
         * Only the ViewModel assigns the renderer; screens can read it but not replace it.
         */
        private set

    // Session state
    internal var currentToken: String? = null
    internal var currentShortCode: String? = null
    internal var currentBroadcastId: String? = null
    private var currentWsUrl: String? = null
    private var currentIceServers: List<IceServerConfig>? = null
    internal var _hasPassword = false
    /** Set once the password has been verified by the server. */
    internal var _passwordVerified = false

    // GPS mode state
    private var gpsTracker: GpsTracker? = null
    private var gpsModeClient: GpsModeClient? = null
    private var _gpsParticipantId: String? = null
    internal var _suppressRealGps = false
    private var telemetryJob: Job? = null

    // Screen on/off detection: pushes fresh device info whenever the screen turns on or off.
    private var screenStateReceiver: BroadcastReceiver? = null

    // Compass sensor
    private val compass = CompassSensor(context)

    // State flows
    internal val _shortCode = MutableStateFlow<String?>(null)
    val shortCode: StateFlow<String?> = _shortCode.asStateFlow()

    // The server the current join travels over.
    private val _activeServer = MutableStateFlow(ServerPreference.selected(context))
    /**
     * Starts as the server selected when the ViewModel was created; it does not follow later
     * ServerPreference changes on its own.
     */
    val activeServer: StateFlow<ServerPreference.Server?> = _activeServer.asStateFlow()

    internal val _screen = MutableStateFlow(Screen.SPLASH)
    val screen: StateFlow<Screen> = _screen.asStateFlow()

    internal val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    internal val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    val cameras: StateFlow<List<CameraOption>> = _cameras.asStateFlow()

    /**
     * The default entry must match the initial value of _selectedMicId so the selection is always
     * one of the listed options.
     */
    private val _microphones = MutableStateFlow(listOf("Phone microphone"))
    val microphones: StateFlow<List<String>> = _microphones.asStateFlow()

    internal val _selectedCameraId = MutableStateFlow<String?>(null)
    val selectedCameraId: StateFlow<String?> = _selectedCameraId.asStateFlow()

    /**
     * Must name an entry of _microphones.
     */
    private val _selectedMicId = MutableStateFlow("Phone microphone")
    val selectedMicId: StateFlow<String> = _selectedMicId.asStateFlow()

    internal val _micEnabled = MutableStateFlow(true)
    val micEnabled: StateFlow<Boolean> = _micEnabled.asStateFlow()

    private val _gpsEnabled = MutableStateFlow(true)
    val gpsEnabled: StateFlow<Boolean> = _gpsEnabled.asStateFlow()

    private val _permissionsGranted = MutableStateFlow(false)
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted.asStateFlow()

    private val _isPaused = MutableStateFlow(false)

    val isPaused: StateFlow<Boolean> = _isPaused.asStateFlow()

    // True while the connection is recovering mid-stream.
    internal val _isReconnecting = MutableStateFlow(false)
    val isReconnecting: StateFlow<Boolean> = _isReconnecting.asStateFlow()

    private val _isScreenLocked = MutableStateFlow(false)
    val isScreenLocked: StateFlow<Boolean> = _isScreenLocked.asStateFlow()

    /**
     * Display text shown in the UI, not a state code to compare against.
     */
    internal val _connectionState = MutableStateFlow("Connecting...")
    val connectionState: StateFlow<String> = _connectionState.asStateFlow()

    // Device info data
    private val _deviceInfo = MutableStateFlow(DeviceInfoData())
    val deviceInfo: StateFlow<DeviceInfoData> = _deviceInfo.asStateFlow()

    // Device info dialog visibility
    private val _showDeviceInfo = MutableStateFlow(false)
    val showDeviceInfo: StateFlow<Boolean> = _showDeviceInfo.asStateFlow()

    // Live state of the WebRTC client; false until the client is initialized.
    val isLive: StateFlow<Boolean>
        get() = if (::webRTCClient.isInitialized) webRTCClient.isLive else MutableStateFlow(false)

    // Whether GPS devices are allowed.
    private var _allowGpsDevices = true
    val allowGpsDevices: Boolean get() = _allowGpsDevices

    // Whether the current session has participants.
    val hasParticipants: Boolean get() = _hasParticipants
    private var _hasParticipants = false

    // Open participant classes — loaded into the GPS picker dropdown.
    internal val _participantClasses = MutableStateFlow<List<ParticipantClassResponse>>(emptyList())
    val participantClasses: StateFlow<List<ParticipantClassResponse>> = _participantClasses.asStateFlow()

    // Picker-specific loading/error.
    private val _gpsPickerError = MutableStateFlow<String?>(null)
    val gpsPickerError: StateFlow<String?> = _gpsPickerError.asStateFlow()
    private val _isGpsPickerLoading = MutableStateFlow(false)
    val isGpsPickerLoading: StateFlow<Boolean> = _isGpsPickerLoading.asStateFlow()

    // Picker pre-selection (class and participant ids).
    private val _gpsPickerPreClassId = MutableStateFlow("")
    val gpsPickerPreClassId: StateFlow<String> = _gpsPickerPreClassId.asStateFlow()
    private val _gpsPickerPreParticipantId = MutableStateFlow("")
    val gpsPickerPreParticipantId: StateFlow<String> = _gpsPickerPreParticipantId.asStateFlow()

    // GPS participant identity.
    private val _gpsParticipantName = MutableStateFlow("")
    val gpsParticipantName: StateFlow<String> = _gpsParticipantName.asStateFlow()
    private val _gpsClassTitle = MutableStateFlow("")
    val gpsClassTitle: StateFlow<String> = _gpsClassTitle.asStateFlow()

    // Participant status — "new" initially.
    internal val _gpsParticipantStatus = MutableStateFlow("new")
    val gpsParticipantStatus: StateFlow<String> = _gpsParticipantStatus.asStateFlow()
    /**
     * Both coordinates stay 0.0 until a position is written.
     */
    internal val _gpsLatitude = MutableStateFlow(0.0)
    val gpsLatitude: StateFlow<Double> = _gpsLatitude.asStateFlow()
    internal val _gpsLongitude = MutableStateFlow(0.0)
    val gpsLongitude: StateFlow<Double> = _gpsLongitude.asStateFlow()

    // Screen-awake requests for the streaming screens.
    internal val _screenStateRequest = MutableStateFlow(ScreenStateRequest(true, 0L))
    /** Latest screen-state request for the UI to apply. */
    val screenStateRequest: StateFlow<ScreenStateRequest> = _screenStateRequest.asStateFlow()

    // One-shot guards of a connection, reset each time it connects.
    private val _terminalFailureHintShown = MutableStateFlow(false)
    private var blackFrameCheckJob: Job? = null
    private var blackFramesSeen = false

    /**
     * Kotlin runs initializers in declaration order, so this must stay above fpsLabel and
     * bitrateLabel, which read webRTCClient during construction; moved below them, construction
     * throws UninitializedPropertyAccessException. Properties declared below this block are not
     * yet set while it runs.
     */
    init {
        AppLogger.d("AppViewModel", "ViewModel init")
        initializeWebRTC()
    }

    // ── Capture resolution ladder ─────────────────────────────────
    // Two independent input bounds (user + server-pinned); effective = the lower one, live.
    // While the server has pinned a width, a different user pick is ignored.
    internal val _userCaptureMaxWidth = MutableStateFlow(0)
    val userCaptureMaxWidth: StateFlow<Int> = _userCaptureMaxWidth.asStateFlow()
    internal val _serverPinnedMaxWidth = MutableStateFlow(0)
    val serverPinnedMaxWidth: StateFlow<Int> = _serverPinnedMaxWidth.asStateFlow()
    /**
     * Zero on either side means no bound, so the other side wins; otherwise the lower one does.
     * For example, user 1920 and server 1280 give 1280, user 1280 and server 0 give 1280, and both
     * 0 give 0. Eager sharing keeps the value current even with no collectors.
     */
    val effectiveCaptureMaxWidth: StateFlow<Int> = combine(
        _userCaptureMaxWidth, _serverPinnedMaxWidth
    ) { user, server ->
        when {
            // A zero user width means no user choice, so the server pin alone applies.
            user == 0 -> server
            server == 0 -> user
            else -> minOf(user, server)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    // User-pickable capture widths.
    val availableCaptureMaxWidths: List<Int> = WebRTCConfig.CAPTURE_PROFILES.map { it.width }
    /** The height of the profile a picked width names, so the capture lands on it; 0 ("Auto") stays 0. */
    internal fun captureHeightFor(width: Int): Int =
        WebRTCConfig.CAPTURE_PROFILES.find { it.width == width }?.height ?: 0
    // Current capture bounds.
    internal var currentCaptureMaxWidth = 0
    /**
     * Stays 0 until a capture session sets the bounds.
     */
    internal var currentCaptureMaxHeight = 0
    /** Frame-rate ceiling from the server's encoding config; 0 until set. */
    internal var currentCaptureMaxFps = 0

    // Live stream stats shown in the active stream view — resolution from the capture source,
    // fps/bitrate from the P2P encoder, each null until available.
    private val _resolutionLabel = MutableStateFlow<String?>(null)
    val resolutionLabel: StateFlow<String?> = _resolutionLabel.asStateFlow()
    /**
     * Reads webRTCClient at construction, which the init block above guarantees. No label until
     * the encoder reports a rate (0 stays null); 30.0 becomes "30 fps".
     */
    val fpsLabel: StateFlow<String?> = FpsMapFlow(webRTCClient.encodeFps)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Same pattern as fpsLabel: 800 becomes "800 kbps", 2500 becomes "2.5 Mbps".
     */
    val bitrateLabel: StateFlow<String?> = BitrateMapFlow(webRTCClient.sendKbps)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Portrait/landscape/auto orientation mode — persisted.
    /**
     * Starts from the stored preference so a lock survives process restarts.
     */
    private val _orientationMode = MutableStateFlow(OrientationPreference.selected(context))
    val orientationMode: StateFlow<OrientationMode> = _orientationMode.asStateFlow()

    private fun initializeWebRTC() {
        val app = context
        audioManager = AudioManager(app)

        // The SDK needs this once per process before any factory is built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions())
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, true) // enableIntelVp8Encoder, enableH264HighProfile
            )
            .setVideoDecoderFactory(
                DefaultVideoDecoderFactory(eglBase.eglBaseContext)
            )
            .createPeerConnectionFactory()

        webRTCClient = WebRTCClient(
            context = app,
            signalingClient = signalingClient,
            scope = viewModelScope,
            audioFactory = audioManager!!,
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
        webRTCClient.onReconnectRequested = {
            viewModelScope.launch { reconnectOnRequest() }
        }

        // Disconnect requested remotely
        webRTCClient.onDisconnectRequested = {
            viewModelScope.launch { disconnectOnRequest() }
        }

        // Signaling re-subscription callback.
        signalingClient.onResubscribed = {
            viewModelScope.launch { reconnectOnResubscribe() }
            // Re-send GPS status on re-subscription
            if (_gpsEnabled.value) {
                signalingClient.sendGpsStatus(true)
                gpsTracker?.forcePush()
            }
        }

        // Device info request: re-send device info, the current mic/GPS/screen-lock status
        // and the supported capture resolutions.
        webRTCClient.onDeviceInfoRequested = {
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
                BuiltInCameraSource.supportedResolutions(context, cameraId)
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
        webRTCClient.onVideoScaleRequested = { role, maxWidth, maxHeight, fps ->
            viewModelScope.launch { applyCaptureProfile(maxWidth, fps, maxHeight, role) }
        }

        // Remote screen-state command; "on" also asks the streaming service to wake the screen.
        webRTCClient.onScreenStateRequested = { cmd ->
            if (cmd.equals("on", true)) {
                val svc = Intent(context, StreamingService::class.java).apply {
                    action = "io.telvalor.field.WAKE_SCREEN"
                }
                // The screen-state request below is still published even if the service cannot be
                // started.
                try { context.startForegroundService(svc) } catch (_: Exception) {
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
        webRTCClient.onOrientationRequested = { action, target ->
            requestOrientationCommand(action, target)
        }

        // Remote lock command — delegate to the setScreenLocked helper.
        webRTCClient.onScreenLockRequested = { locked ->
            setScreenLocked(locked)
        }

        // Follow PeerConnection state changes.
        viewModelScope.launch {
            webRTCClient.pcState.collect { pcState ->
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
                    pcState == WebRTCClient.PeerConnectionState.DISCONNECTED) {
                    sendDeviceInfo()
                }
                // The display text and the reconnecting flag follow the state.
                AppViewModelConnectionStateCollector(this@AppViewModel).emit(pcState)
            }
        }

    }

    private fun clearBlackFrameFlags() {
        blackFrameCheckJob?.cancel()
        blackFramesSeen = false
    }

    /** Logs once when a connection still encodes no frames a while after it connected. */
    private fun startBlackFrameCheck() {
        blackFrameCheckJob = viewModelScope.launch {
            delay(BLACK_FRAME_CHECK_MS)
            blackFramesSeen = webRTCClient.encodeFps.value <= 0.0
            if (blackFramesSeen) AppLogger.w(TAG, "No video frames encoded ${BLACK_FRAME_CHECK_MS} ms after connecting")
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

    /**
     * Restore a sticky GPS binding (this device is bound to a participant
     * on this code from a prior session). Starts the GPS streaming client
     * directly and routes to [Screen.GPS_ACTIVE] without showing the
     * mode-selection screen.
     *
     * If the server returns the participant but without a device token,
     * the binding is cleared and we fall through to the next gate. If the
     * server returns no participant info, the cached binding values are used.
     */
    private fun restoreGpsMode(binding: SessionManager.GpsBinding) {
        viewModelScope.launch {
            val info = apiClient.getParticipantInfo(binding.participantId)
            // A null info leaves the binding in place and reports the status as "new".
            val status = info?.status ?: "new"
            // Only a participant that is returned without a device token drops the binding. A null
            // info keeps the cached binding values.
            if (info != null && info.deviceToken.isNullOrEmpty()) {
                // Participant's device token was cleared. Drop the sticky
                // binding and let the user decide what to do.
                sessionManager.clearGpsBinding(currentShortCode!!)
                // Both flags come from the join response, which has already been applied before
                // this coroutine runs.
                _screen.value = if (_hasParticipants && _allowGpsDevices) {
                    Screen.MODE_SELECTION
                } else {
                    Screen.PERMISSIONS
                }
                return@launch
            }
            _gpsParticipantId = binding.participantId
            // Build a display name combining bib + name, fall back to
            // the cached value if /info is missing or omits these fields.
            val refreshedName = info?.let {
                // For example, bib "12" and name "Ana" give "#12 Ana", and a bib alone gives
                // "#12". If both are null, this gives an empty string.
                listOfNotNull(it.bib?.let { b -> "#$b" }, it.name).joinToString(" ")
            } ?: binding.participantName
            // Covers info that is present but has neither a bib nor a name, so the display name is
            // never left blank when a cached name exists.
            _gpsParticipantName.value = refreshedName.ifEmpty { binding.participantName }
            _gpsClassTitle.value = info?.classTitle ?: binding.classTitle
            _gpsParticipantStatus.value = status
            // The client is started before switching screens, so GPS_ACTIVE is shown with
            // streaming already set up.
            startGpsModeClient(binding.participantId, initialStatus = status)
            _screen.value = Screen.GPS_ACTIVE
        }
    }

    fun autoStartCameraStream(
        code: String,
        cameraFacing: String,
        captureMaxWidth: Int = 0
    ) {
        viewModelScope.launch {
            autoStartCameraStreamBody(code, cameraFacing, captureMaxWidth)
        }
    }

    /**
     * Joins [code] and starts GPS mode for the participant named
     * [participantName] in [className] without going through the picker.
     */
    fun autoJoinGpsMode(
        code: String,
        className: String,
        participantName: String,
        suppressRealGps: Boolean = false
    ) {
        viewModelScope.launch {
            autoJoinGpsModeBody(code, className, participantName, suppressRealGps)
        }
    }

    fun joinBroadcast(code: String) {
        android.util.Log.e("RCFlow", "joinBroadcast($code) entered")
        _error.value = null
        _isLoading.value = true
        // Set before launching so that restoreGpsMode can use currentShortCode!! for this code.
        currentShortCode = code
        _shortCode.value = code
        // Record the server used for this join attempt.
        _activeServer.value = ServerPreference.selected(context)

        viewModelScope.launch {
            try {
                val fingerprint = io.telvalor.field.data.fingerprint.DeviceFingerprint.get(context)
                android.util.Log.e("RCFlow", "joinBroadcast: about to POST /api/join code=$code fp=$fingerprint")
                val response = apiClient.joinBroadcast(code, fingerprint)
                android.util.Log.e("RCFlow", "joinBroadcast: response token=${response.token != null} bid=${response.broadcastId}")

                // A response without a token changes no screen and sets no error. Only the loading
                // flag is cleared.
                response.token?.let { token ->
                    handleJoinSuccess(
                        token, response.broadcastId!!, response.wsStreamerUrl!!, response.iceServers,
                        passwordVersion = response.passwordVersion
                    )
                    // These flags must be set before the routing below, which reads them.
                    _hasPassword = response.hasPassword == true
                    // Mirrors backend flags. A missing `allowGpsDevices`
                    // is treated as permissive.
                    _hasParticipants = response.hasParticipants == true
                    // Only an explicit false disables GPS devices. Null counts as allowed.
                    _allowGpsDevices = response.allowGpsDevices != false
                    // Sticky GPS-puck binding takes precedence over the
                    // mode-selection / password flow. If this device
                    // already claimed a participant on this code, re-enter
                    // GPS streaming directly — no re-join prompt.
                    val gpsBinding = sessionManager.getGpsBinding(code)
                    // Order of gates: sticky binding, then mode selection, then password, then
                    // permissions. When mode selection is shown, the password check happens later
                    // in selectCameraMode.
                    if (gpsBinding != null) {
                        restoreGpsMode(gpsBinding)
                    } else if (_hasParticipants && _allowGpsDevices) {
                        // Always offer the choice — both viewer and GPS-puck
                        // are explicit user actions.
                        _screen.value = Screen.MODE_SELECTION
                    } else if (_hasPassword) {
                        _screen.value = Screen.PASSWORD
                    } else {
                        // No participants flagged or GPS off.
                        _screen.value = Screen.PERMISSIONS
                    }
                }
            } catch (e: ApiException) {
                _error.value = e.message
            } catch (e: Exception) {
                _error.value = "Connection failed: ${e.message}"
            } finally {
                // restoreGpsMode runs in its own coroutine, so loading is cleared before its
                // participant lookup finishes.
                _isLoading.value = false
            }
        }
    }

    /** User chose camera mode from the mode-selection screen. */
    fun selectCameraMode() {
        // A broadcast without a password skips verification entirely.
        if (!_hasPassword) {
            _screen.value = Screen.PERMISSIONS
            return
        }
        if (_passwordVerified) {
            // Re-validate against the server before routing: the password
            // may have changed since this device last entered it.
            viewModelScope.launch {
                val token = currentToken
                if (token == null) {
                    _screen.value = Screen.PASSWORD
                    return@launch
                }
                try {
                    val info = apiClient.validateToken(token)
                    val storedVer = sessionManager.getPasswordVersion()
                    val serverVer = info.passwordVersion
                    // The user is asked again only when the server reports a password and a
                    // version that differs from the stored one or has nothing stored to compare
                    // with. For example, stored 3 and server 4 re-prompts. A null server version
                    // passes.
                    if (info.hasPassword == true && serverVer != null && (storedVer == null || storedVer != serverVer)) {
                        _passwordVerified = false
                        _screen.value = Screen.PASSWORD
                        return@launch
                    }
                } catch (_: Exception) {
                    // Validation failed — ask for the password again.
                    _screen.value = Screen.PASSWORD
                    return@launch
                }
                _screen.value = Screen.PERMISSIONS
            }
        } else {
            _screen.value = Screen.PASSWORD
        }
    }

    fun startGpsMode(participantId: String, classId: String = "") {
        _gpsPickerError.value = null
        _isGpsPickerLoading.value = true
        viewModelScope.launch {
            try {
                // Returning early here sets no error and does not change the
                // screen, but the finally block still clears the loading flag.
                val token = currentToken ?: return@launch
                // A JWT payload is the second dot-separated segment,
                // base64url-encoded without padding, so these decode flags are
                // needed. It is only read here to get the "sub" claim, and a
                // missing claim gives an empty userId.
                val payload = token.split(".").getOrNull(1) ?: return@launch
                val raw = android.util.Base64.decode(payload,
                    android.util.Base64.URL_SAFE or
                    android.util.Base64.NO_PADDING)
                val userId = kotlinx.serialization.json.Json.parseToJsonElement(
                    String(raw, Charsets.UTF_8)
                ).jsonObject["sub"]?.jsonPrimitive?.content ?: ""

                // The choice is remembered before binding, so it stays saved even
                // if the bind call throws.
                if (classId.isNotEmpty()) {
                    GpsPickerPreference.save(context, classId, participantId)
                }

                val response = apiClient.bindParticipant(
                    participantId = participantId,
                    deviceToken   = userId,
                )
                _gpsParticipantId = participantId
                // Bib 12 with a null name gives "#12". A null bib gives just the
                // name.
                _gpsParticipantName.value = listOfNotNull(
                    response.bib?.let { "#$it" }, response.name
                ).joinToString(" ")
                _gpsClassTitle.value         = response.classTitle ?: ""
                _gpsParticipantStatus.value  = response.status ?: "new"

                // Zapisz binding lokalnie
                sessionManager.saveGpsBinding(
                    shortCode   = currentShortCode!!,
                    participantId = participantId,
                    displayName = _gpsParticipantName.value,
                    classTitle  = response.classTitle ?: "",
                )
                startGpsModeClient(participantId, response.status ?: "new")
                _screen.value = Screen.GPS_ACTIVE
            } catch (e: Exception) {
                // Any failure, including bad JSON in the token or a failed bind,
                // is shown through this message.
                _gpsPickerError.value = e.message
            } finally {
                _isGpsPickerLoading.value = false
            }
        }
    }

    /**
    * Returns without starting the client or the service when the WebSocket URL, its resolved
    * form, or the token is missing.
    */
    private fun startGpsModeClient(participantId: String, initialStatus: String) {
        // Disconnects any previous client first, so only one socket stays open per view
        // model.
        gpsModeClient?.disconnect()
        val rawWsUrl = currentWsUrl ?: return
        val wsUrl = apiClient.resolveGpsWsUrl(rawWsUrl) ?: return
        val token = currentToken ?: return

        val client = GpsModeClient(context, viewModelScope, wsUrl, token)
        gpsModeClient = client

        // Mirror the client's position and status into the flows the GPS screen shows.
        viewModelScope.launch { GpsLatitudeJob(client, this@AppViewModel).run() }
        viewModelScope.launch { GpsLongitudeJob(client, this@AppViewModel).run() }
        viewModelScope.launch { GpsStatusJob(client, this@AppViewModel).run() }

        viewModelScope.launch { client.checkpointEvent.collect {} }
        viewModelScope.launch { client.statusChangeEvent.collect { _ -> } }
        viewModelScope.launch { client.sessionEnded.collect { _ -> } }

        // The flag is copied once, before connect. Later changes to _suppressRealGps do
        // not reach a client that is already running.
        client.suppressRealGps = _suppressRealGps
        client.connect(participantId)
        // This is applied after connect, and only for "confirmed". Any other initial
        // status leaves the client's own default.
        if (initialStatus == "confirmed") client.updateStatus(initialStatus)

        val intent = android.content.Intent(context, StreamingService::class.java).apply {
            putExtra("mode", "gps")
        }
        // A service started this way must call startForeground shortly after, or Android
        // stops the app.
        context.startForegroundService(intent)
    }

    fun disconnectGpsMode() {
        viewModelScope.launch {
            unbindAndCleanGps()

            val short = currentShortCode
            // After unbinding, goes back to the picker only while a class is
            // remembered. Otherwise the user returns to mode selection.
            if (short != null && GpsPickerPreference.getClassId(context) != null) {
                selectGpsMode()
            } else {
                _screen.value = Screen.MODE_SELECTION
            }
        }
    }

    fun selectGpsMode() {
        _isGpsPickerLoading.value = true
        _gpsPickerError.value = null
        viewModelScope.launch {
            try {
                val shortCode = currentShortCode!!
                val response = apiClient.fetchParticipants(shortCode)
                _participantClasses.value = response.classes
                // Odczytaj zapamiętany wybór
                val savedClassId      = GpsPickerPreference.getClassId(context)
                val savedParticipantId = GpsPickerPreference.getParticipantId(context)
                // Sprawdź czy zapamiętany wybór jest nadal aktualny
                val validClass = savedClassId?.let { cid ->
                    response.classes.find { it.id == cid }
                }
                // A remembered participant only counts if it is still in the
                // remembered class.
                val validParticipant = if (validClass != null && savedParticipantId != null) {
                    validClass.participants.find { it.id == savedParticipantId }
                } else null
                // Ustaw pre-selekcję dla pickera
                _gpsPickerPreClassId.value       = validClass?.id ?: ""
                // An empty string means the picker shows no pre-selection.
                _gpsPickerPreParticipantId.value = validParticipant?.id ?: ""
                // Wyczyść nieaktualny zapis jeśli coś się zmieniło
                if (validClass == null && savedClassId != null) {
                    GpsPickerPreference.clear(context)
                } else if (validParticipant == null && savedParticipantId != null && validClass != null) {
                // Klasa ok, ale zawodnik zniknął — wyczyść tylko zawodnika
                    GpsPickerPreference.save(context, validClass.id, "")
                }
                _screen.value = Screen.GPS_PICKER
            } catch (e: Exception) {
                _gpsPickerError.value = e.message
            } finally {
                _isGpsPickerLoading.value = false
            }
        }
    }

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
        context.stopService(Intent(context, StreamingService::class.java))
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
        val builtIn = BuiltInCameraSource.enumerate(context)
        // Visible Saved Devices are listed after the built-in cameras.
        val saved = deviceRegistry.devices.value
            .filter { !it.hidden }
            .map { it.toCameraOption() }
        val all = builtIn + saved
        _cameras.value = all

        // Use persisted selection if it still exists, otherwise the first built-in camera,
        // then the first saved device.
        val persisted = io.telvalor.field.data.preferences.CameraPreference.selected(context)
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
        io.telvalor.field.data.preferences.CameraPreference.setSelected(context, id)
        startPreview(id)
    }

    internal fun startPreview(cameraId: String) {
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
                context = context,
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
                context = context,
                factory = factory,
                eglBase = eglBase,
                cameraId = cameraId,
                label = camera.label,
                // Capture limits currently in effect.
                maxWidth = currentCaptureMaxWidth,
                maxHeight = currentCaptureMaxHeight,
                maxFps = currentCaptureMaxFps,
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

    /**
     * Persisted before the flow updates, then reported to the server at once.
     */
    fun setOrientationMode(mode: OrientationMode) {
        OrientationPreference.setSelected(context, mode)
        _orientationMode.value = mode
        pushDeviceInfoNow()
    }

    /**
     * Handles orientation commands: `auto` restores automatic rotation;
     * `lock` and `nudge` lock to the named axis or, without one, to the
     * axis opposite the current one. Other actions are ignored.
     */
    private fun requestOrientationCommand(action: String, target: String?) {
        // Actions and targets match case-insensitively.
        when (action.lowercase()) {
            "auto" -> setOrientationMode(OrientationMode.AUTO)
            "lock", "nudge" -> {
                // Both verbs collapse onto a concrete lock: the named axis
                // when given, otherwise a flip of the current rotation.
                val target = target?.lowercase()
                val mode: OrientationMode = when {
                    target == "portrait" -> OrientationMode.VERTICAL
                    target == "landscape" -> OrientationMode.HORIZONTAL
                    else -> {
                        // No recognised target: flip away from the current
                        // rotation. Portrait device ⇒ landscape lock;
                        // landscape device ⇒ portrait lock.
                        if (currentOrientationIsPortrait()) OrientationMode.HORIZONTAL
                        else OrientationMode.VERTICAL
                    }
                }
                setOrientationMode(mode)
            }
        }
    }

    private fun currentOrientationIsPortrait(): Boolean =
        context.resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT

    // ── Screen-state handling ────────────────────────────────────────────────


    /**
     * Called once the UI has applied a screen-state request. Pushes a fresh
     * device info report right away so the server sees the new orientation
     * state.
     */
    fun onScreenStateApplied() {
        pushDeviceInfoNow()
    }


    /** Apply a user-side resolution pick. Updates the user capture ceiling
     *  and re-applies capture at that width, unless the server has pinned a
     *  different width, in which case the pick is only logged. */
    fun setUserCaptureMaxWidth(maxWidth: Int) {
        _userCaptureMaxWidth.value = maxWidth
        val pinned = _serverPinnedMaxWidth.value
        // A pick equal to the pin still applies. A different pick is stored above but not applied.
        if (pinned > 0 && pinned != maxWidth) {
            AppLogger.d(TAG, "setUserCaptureMaxWidth: ignoring user picker $maxWidth — server pinned $pinned")
            return
        }
        viewModelScope.launch { applyCaptureMaxWidth(maxWidth, captureHeightFor(maxWidth), role = "user") }
    }

    /** Resolve a (width, height) target to a capture size from the selected
     *  camera's advertised resolutions.
     *
     *  Match strategy: prefer an entry with the same (w, h); else the
     *  closest by Manhattan distance; without a full target, the first
     *  entry. */
    private fun profileFor(maxWidth: Int, maxHeight: Int): Pair<Int, Int> {
        val cameraId = _selectedCameraId.value
        val list = if (cameraId != null) {
            BuiltInCameraSource.supportedResolutions(context, cameraId)
        } else emptyList()
        // Fall back to WebRTCConfig.CAPTURE_PROFILES if the catalogue is
        // empty so we still have something to land on.
        val profilesDims = if (list.isNotEmpty()) {
            list.map { (w, h, _) -> Pair(w, h) }
        } else {
            WebRTCConfig.CAPTURE_PROFILES.map { Pair(it.width, it.height) }
        }
        // Any non-positive dimension resolves to the first entry, as the user's "Auto" (0) does.
        if (maxWidth <= 0 || maxHeight <= 0) return profilesDims.first()
        // Exact match first, then least Manhattan distance. For target 1280x720, 1280x960 scores
        // 240 and 1920x1080 scores 1000, so 1280x960 wins.
        return profilesDims.firstOrNull { (w, h) -> w == maxWidth && h == maxHeight }
            ?: profilesDims.minByOrNull { (w, h) ->
                kotlin.math.abs(w - maxWidth) + kotlin.math.abs(h - maxHeight)
            }
            ?: profilesDims.first()
    }

    /** Re-capture at the given (maxWidth, maxHeight). role tags the trigger
     *  in the logs: "main" for the server's join pin, "user" for the
     *  resolution picker. Logs the active capture before triggering a
     *  rebuild. */
    internal suspend fun applyCaptureMaxWidth(maxWidth: Int, maxHeight: Int, role: String) {
        // Early-out on the requested ceiling, not the resolved size. Both fields start at 0, so
        // the first request always goes on to resolution.
        if (currentCaptureMaxWidth == maxWidth && currentCaptureMaxHeight == maxHeight) {
            AppLogger.d(TAG, "applyCaptureMaxWidth: already at ${maxWidth}x$maxHeight, skipping")
            return
        }
        // Compare the resolved target against the currently active profile
        // so a rebuild that would land on the same size is skipped.
        val activeSrc = activeCameraSource as? BuiltInCameraSource
        val currentProfile = activeSrc?.activeProfile
        val currentW = currentProfile?.width ?: 0
        val currentH = currentProfile?.height ?: 0
        val (targetW, targetH) = profileFor(maxWidth, maxHeight)
        // The currentW > 0 guard means that without an active built-in source (an IP camera or
        // nothing running) the resolved size never counts as a match.
        if (currentW > 0 && currentW == targetW && currentH == targetH) {
            AppLogger.d(TAG, "applyCaptureMaxWidth: role=$role ${maxWidth}x$maxHeight (active=${currentW}x$currentH already matches target=${targetW}x$targetH, skipping rebuild)")
            // Record the ceiling even when skipping, so a repeat of this request stops at the
            // first check.
            currentCaptureMaxWidth = maxWidth
            currentCaptureMaxHeight = maxHeight
            return
        }
        AppLogger.d(TAG, "applyCaptureMaxWidth: role=$role ${maxWidth}x$maxHeight (active=${currentW}x$currentH → target=${targetW}x$targetH)")
        // Recorded before the running check below, so a request made while no camera runs is
        // remembered, and a later identical request is skipped.
        currentCaptureMaxWidth = maxWidth
        currentCaptureMaxHeight = maxHeight
        // Rebuild only when the camera is currently running.
        val src = activeCameraSource
        val cameraId = _selectedCameraId.value
        // IP camera sources are never rebuilt here.
        if (src == null || src is IpCameraSource || cameraId == null) return
        // Stop before start so the old track's renderer sink is removed and its source stopped
        // before a new one opens.
        stopPreview()
        startPreview(cameraId)
        // Outside STREAMING only the local preview changes; the peer connection track is swapped
        // only while streaming.
        previewVideoTrack?.let { track ->
            if (_screen.value == Screen.STREAMING) webRTCClient.replaceVideoTrack(track)
        }
    }

    /** Apply the encoding settings received at join time. */
    private suspend fun applyJoinEncodingAndAwait(enc: EncodingConfig?) {
        if (enc == null) return
        // A null flag counts as false.
        _showDeviceInfo.value = enc.showDeviceInfo == true
        // Prefer HEVC when the server asks for h265/hevc.
        enc.codec?.let { cs ->
            webRTCClient.setServerPreferHevc(
                cs.equals("h265", ignoreCase = true) || cs.equals("hevc", ignoreCase = true),
            )
        }
        val fps          = enc.fps ?: 0
        val bitrateMax   = enc.mainBitrate ?: 0
        // Server's bitrate floor.
        val bitrateMin   = enc.mainBitrateMin ?: 0
        // Null or 0 means "not set" for each field; the encoder is updated only when fps or max
        // bitrate is present, and the floor goes along even if 0.
        if (fps > 0 || bitrateMax > 0) {
            webRTCClient.setServerEncodeParams(fps, bitrateMax, bitrateMin)
        }
        // An fps of 0 keeps the previous frame-rate cap.
        if (fps > 0) currentCaptureMaxFps = fps
        // Server resolution pin → clear the user pick, record the pin in
        // `_serverPinnedMaxWidth` so later user picks are ignored, then
        // apply capture at the pin.
        val pinnedW = enc.width ?: 0
        val pinnedH = enc.height ?: 0
        if (pinnedW > 0) {
            // Zeroed so the stored user ceiling never competes with the pin.
            _userCaptureMaxWidth.value = 0  // user has no choice until unpinned
            _serverPinnedMaxWidth.value = pinnedW
            // Pass the pinned height too so an exact advertised size can
            // be matched.
            applyCaptureMaxWidth(pinnedW, pinnedH, role = "main")
            // Return so the pinned path never reaches the fps-only restart below.
            return
        }
        // No resolution pin but server gave us a new fps target — restart
        // at the same dims with the new frame-rate cap.
        if (fps > 0) {
            // With no selected camera, nothing restarts.
            _selectedCameraId.value?.let { id ->
                stopPreview()
                startPreview(id)
            }
        }
    }

    fun selectMic(id: String) { _selectedMicId.value = id }

    internal fun stopPreview() {
        // Detach the renderer before dropping the track, or it keeps receiving the old track's
        // frames.
        previewVideoTrack?.removeSink(previewRenderer)
        previewVideoTrack = null
        activeCameraSource?.stop()
        activeCameraSource = null
    }

    fun startLanDiscovery() { lanDiscovery.start() }
    fun stopLanDiscovery()  { lanDiscovery.stop() }

    fun forgetSavedDevice(fingerprint: String) {
        deviceRegistry.remove(fingerprint)
        val id = "saved-$fingerprint"
        _cameras.value = _cameras.value.filter { it.id != id }
        // If the removed camera was selected, fall back to the first remaining one; with none
        // left, the selection becomes null and no preview starts.
        if (_selectedCameraId.value == id) {
            _selectedCameraId.value = _cameras.value.firstOrNull()?.id
            _selectedCameraId.value?.let { startPreview(it) }
        }
    }

    fun pickDiscoveredDevice(device: DiscoveredDevice) {
        // Resolve the RTSP URL before storing the pending device.
        val resolvedUrl = when {
            // The device already reported a stream URL
            device.streamUrl.isNotBlank() -> device.streamUrl
            // Otherwise fall back to a generic RTSP URL on port 554.
            else -> "rtsp://${device.host}:554/"
        }
        _pendingDiscovered.value = device.copy(streamUrl = resolvedUrl)

        // Look up saved credentials for this device's fingerprint.
        val saved = deviceRegistry.find(device.fingerprint)
        val savedUser = saved?.username
        val savedPass = saved?.password

        // For ONVIF sources, probe the device with whatever saved
        // credentials exist (they may be null).
        if (device.source == DiscoveredDevice.Source.ONVIF && device.onvifXAddr != null) {
            viewModelScope.launch {
                pickDiscoveredOnvif(device, savedUser, savedPass)
            }
        }
    }

    /** Fetches the picked ONVIF device's profiles into the pending device, for the dialog. */
    private suspend fun pickDiscoveredOnvif(device: DiscoveredDevice, user: String?, pass: String?) {
        PickDiscoveredDeviceJob(device, user, pass, this).run()
    }

    /** Look up saved credentials for a fingerprint, for prefill. */
    fun savedCredentialsFor(fingerprint: String): Pair<String, String> {
        val saved = deviceRegistry.find(fingerprint)
        return Pair(saved?.username ?: "", saved?.password ?: "")
    }

    fun clearPendingDiscovered() {
        _pendingDiscovered.value = null
    }


    /**
     * Connects signaling and WebRTC and starts streaming.
     */
    fun connect() {
        _isLoading.value = true
        _error.value = null

        viewModelScope.launch {
            try {
                val deviceId = _selectedCameraId.value ?: throw Exception("No camera selected")
                val cameraOption = _cameras.value.find { it.id == deviceId }

                // Check if password verification is needed
                if (_hasPassword && currentToken != null) {
                    try {
                        val validateResult = apiClient.validateToken(currentToken!!)
                        val savedVersion = sessionManager.getPasswordVersion()
                        val currentVersion = validateResult.passwordVersion

                        if (validateResult.hasPassword == true && currentVersion != null &&
                            (savedVersion == null || savedVersion != currentVersion)
                        ) {
                            // Need to verify password — go to password screen
                            _passwordVerified = false
                            _isLoading.value = false
                            _screen.value = Screen.PASSWORD
                            return@launch
                        }
                    } catch (e: Exception) {
                        // A failed check does not block connecting
                    }
                }

                // Re-validate the token to fetch the current encoding config
                // and apply it; failures are ignored.
                try {
                    currentToken?.let { tok ->
                        val revalidate = apiClient.validateToken(tok)
                        if (revalidate.valid) {
                            applyJoinEncodingAndAwait(revalidate.encoding)
                        }
                    }
                } catch (e: Exception) {
                    // Keep the current encoding settings
                }

                val videoTrack = previewVideoTrack ?: throw Exception("Camera not started")
                AppLogger.d("AppViewModel", "connect() micEnabled=${_micEnabled.value} videoTrack=$videoTrack")

                // Authenticate with the signaling server
                val authOk = signalingClient.connect(currentWsUrl!!, currentToken!!)
                if (!authOk) throw Exception("Authentication failed")

                AppLogger.d("AppViewModel", "Signaling OK, starting WebRTC")

                // Initiate WebRTC
                val passthrough = (activeCameraSource as? IpCameraSource)?.passthroughCapturer
                if (passthrough != null) {
                    webRTCClient.passthroughNalSource = passthrough
                }
                webRTCClient.connect(
                    videoTrack = if (passthrough != null) null else videoTrack,
                    micEnabled = _micEnabled.value,
                    iceServers = currentIceServers,
                    customEncoderFactory = activeCameraSource?.encoderFactory,
                    sharedEglContext = eglBase.eglBaseContext,
                )
                AppLogger.d("AppViewModel", "WebRTC connect() done (mic=${_micEnabled.value})")

                // Send device info and initial mic/GPS statuses over signaling
                sendDeviceInfo()
                signalingClient.sendMicStatus(_micEnabled.value)
                signalingClient.sendGpsStatus(_gpsEnabled.value)
                AppLogger.d("AppViewModel", "statuses sent mic=${_micEnabled.value} gps=${_gpsEnabled.value}")

                // GPS tracking, only when enabled (as toggleGps does)
                if (_gpsEnabled.value) startGps()

                _screen.value = Screen.STREAMING
                _connectionState.value = "Streaming"

                // Start periodic telemetry updates
                startTelemetryLoop()

                // Start the foreground streaming service
                val serviceIntent = Intent(context, StreamingService::class.java).apply {
                    putExtra("mode", "streaming")
                }
                context.startForegroundService(serviceIntent)

                _deviceInfo.value = DeviceInfoData(
                    deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                    cameraLabel = cameraOption?.label ?: "",
                    micLabel = _selectedMicId.value,
                    gpsStatus = if (_gpsEnabled.value) "Active" else "Not available",
                    appVersion = "1.0.0-32c37aff",
                )

            } catch (e: Exception) {
                _error.value = "Connection failed: ${e.message}"
                AppLogger.e("AppViewModel", "Connect failed", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun setScreenLocked(locked: Boolean) {
        _isScreenLocked.value = locked
        signalingClient.sendScreenLockStatus(locked)
    }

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
        context.stopService(Intent(context, StreamingService::class.java))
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
        context.stopService(Intent(context, StreamingService::class.java))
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
        GpsPickerPreference.clear(context)
        _gpsPickerPreClassId.value = ""
        _gpsPickerPreParticipantId.value = ""
        _screen.value = Screen.JOIN
    }

    /**
     * Clears any pending error so JoinScreen opens without it.
     */
    fun goBack() { _error.value = null; _screen.value = Screen.JOIN }

    private fun startGps() {
        // The tracker is created once and reused across GPS toggles. The bearing lambda reads the
        // selected camera on each call, so a camera switch changes the bearing without a new
        // tracker.
        if (gpsTracker == null) {
            gpsTracker = GpsTracker(
                context = context,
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
        val telemetry = DeviceTelemetry.snapshot(context)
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
                put("label", _selectedMicId.value)
            }
            put("userAgent", "TelvalorField/1.0.0-32c37aff Android/${android.os.Build.VERSION.RELEASE}")
            put("appVersion", "1.0.0-32c37aff")
            put("fingerprint", DeviceFingerprint.get(context))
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



    private fun registerScreenStateReceiver() {
        // Registering twice would deliver every screen event twice, so a second call is ignored.
        if (screenStateReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                pushDeviceInfoNow()
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        context.registerReceiver(receiver, filter)
        screenStateReceiver = receiver
    }

    private fun unregisterScreenStateReceiver() {
        screenStateReceiver?.let {
            // Unregistering a receiver the context no longer holds throws, and that failure is
            // ignored so clearing the field still happens.
            try { context.unregisterReceiver(it) } catch (_: Exception) {}
        }
        screenStateReceiver = null
    }

    data class ScreenStateRequest(val on: Boolean, val id: Long)

    fun onConfigurationOrientationChanged() {
        pushDeviceInfoNow()
    }

    fun onAppBackgrounded() {
        // While streaming, the camera keeps running in the background. Only a bare preview is
        // stopped.
        if (_screen.value == Screen.STREAMING) return
        if (activeCameraSource == null) return
        stopPreview()
    }

    fun onAppForegrounded() {
        if (_screen.value == Screen.STREAMING) return
        // No camera selected means nothing to restore, so the preview stays off.
        val camera = _selectedCameraId.value ?: return
        startPreview(camera)
    }

    private suspend fun fullReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        try {
            // Both the URL and token must already be set; if either is null, the resulting
            // NullPointerException is caught below and only logged.
            val connected = signalingClient.connect(currentWsUrl!!, currentToken!!)
            if (connected) {
                // Rejoins without a video track. Only the mic state and ICE servers carry over.
                webRTCClient.connect(
                    videoTrack = null,
                    micEnabled = _micEnabled.value,
                    iceServers = currentIceServers
                )
            }
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "Full reconnect failed", e)
        }
    }

    internal suspend fun adminReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        delay(1000)
        try {
            webRTCClient.connect(
                videoTrack = previewVideoTrack,
                micEnabled = _micEnabled.value,
                iceServers = currentIceServers,
                customEncoderFactory = activeCameraSource?.encoderFactory,
                sharedEglContext = eglBase.eglBaseContext
            )
            // The peer connection was rebuilt, so device info and mic and GPS status are sent
            // again afterwards.
            sendDeviceInfo()
            signalingClient.sendMicStatus(_micEnabled.value)
            signalingClient.sendGpsStatus(_gpsEnabled.value)
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "Admin reconnect failed", e)
        } finally {
            // Clears the flag whether or not the connect succeeded.
            _isReconnecting.value = false
        }
    }

    // Like adminReconnect, but reconnects right away without the delay.
    internal suspend fun webrtcReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        try {
            webRTCClient.connect(
                videoTrack = previewVideoTrack,
                micEnabled = _micEnabled.value,
                iceServers = currentIceServers,
                customEncoderFactory = activeCameraSource?.encoderFactory,
                sharedEglContext = eglBase.eglBaseContext
            )
            sendDeviceInfo()
            signalingClient.sendMicStatus(_micEnabled.value)
            signalingClient.sendGpsStatus(_gpsEnabled.value)
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "WebRTC reconnect failed", e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Capture and the connection are torn down first. The renderer and the EGL context they
        // may draw through are released last.
        stopPreview()
        stopGps()
        gpsModeClient?.disconnect()
        webRTCClient.dispose()
        signalingClient.close()
        previewRenderer?.release()
        eglBase.release()
    }

    companion object {
        private const val TAG = "AppViewModel"
        /**
         * Ten seconds between telemetry sends.
         */
        private const val TELEMETRY_INTERVAL_MS = 10_000L
        /** Encoder rates are first known two stats polls (about 4 s) after connecting. */
        private const val BLACK_FRAME_CHECK_MS = 6_000L
    }
}
