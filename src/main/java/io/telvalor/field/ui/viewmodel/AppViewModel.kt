package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.audio.AudioManager
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.api.ParticipantClassResponse
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.devices.SavedDevice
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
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
    private val sessionManager = SessionManager(context)
    // Saved-device registry
    private val deviceRegistry = DeviceRegistry(context)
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
    private val _pendingDiscovered = MutableStateFlow<DiscoveredDevice?>(null)
    val pendingDiscovered: StateFlow<DiscoveredDevice?> = _pendingDiscovered.asStateFlow()

    /**
     * Tied to viewModelScope, so its coroutines are cancelled when the ViewModel is cleared.
     */
    private val signalingClient = SignalingClient(viewModelScope)

    /**
     * Created once with the ViewModel, so a single EGL context spans every capture session it
     * runs.
     */
    private val eglBase: EglBase = EglBase.create()

    // P2P mode clients (webRTCClient is set up by initializeWebRTC)
    private lateinit var webRTCClient: WebRTCClient
    private var audioManager: AudioManager? = null

    // Capture/encode sources of the current capture session
    private var activeCameraSource: CameraSource? = null
    private var previewVideoTrack: VideoTrack? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null

    // Hidden preview renderer kept at ViewModel level
    var previewRenderer: SurfaceViewRenderer? = null
        /**
         * Only the ViewModel assigns the renderer; screens can read it but not replace it.
         */
        private set

    // Session state
    private var currentToken: String? = null
    private var currentShortCode: String? = null
    private var currentBroadcastId: String? = null
    private var currentWsUrl: String? = null
    private var currentIceServers: List<IceServerConfig>? = null
    private var _hasPassword = false
    private var _passwordVerified = false

    // GPS mode state
    private var gpsTracker: GpsTracker? = null
    private var gpsModeClient: GpsModeClient? = null
    private var _gpsParticipantId: String? = null
    private var _suppressRealGps = false
    private var telemetryJob: Job? = null

    private var screenStateReceiver: BroadcastReceiver? = null

    // Compass sensor
    private val compass = CompassSensor(context)

    // State flows
    private val _shortCode = MutableStateFlow<String?>(null)
    val shortCode: StateFlow<String?> = _shortCode.asStateFlow()

    // The server the current join travels over.
    private val _activeServer = MutableStateFlow(ServerPreference.selected(context))
    /**
     * Starts as the server selected when the ViewModel was created; it does not follow later
     * ServerPreference changes on its own.
     */
    val activeServer: StateFlow<ServerPreference.Server?> = _activeServer.asStateFlow()

    private val _screen = MutableStateFlow(Screen.SPLASH)
    val screen: StateFlow<Screen> = _screen.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    val cameras: StateFlow<List<CameraOption>> = _cameras.asStateFlow()

    /**
     * The default entry must match the initial value of _selectedMicId so the selection is always
     * one of the listed options.
     */
    private val _microphones = MutableStateFlow(listOf("Phone microphone"))
    val microphones: StateFlow<List<String>> = _microphones.asStateFlow()

    private val _selectedCameraId = MutableStateFlow<String?>(null)
    val selectedCameraId: StateFlow<String?> = _selectedCameraId.asStateFlow()

    /**
     * Must name an entry of _microphones.
     */
    private val _selectedMicId = MutableStateFlow("Phone microphone")
    val selectedMicId: StateFlow<String> = _selectedMicId.asStateFlow()

    private val _micEnabled = MutableStateFlow(true)
    val micEnabled: StateFlow<Boolean> = _micEnabled.asStateFlow()

    private val _gpsEnabled = MutableStateFlow(true)
    val gpsEnabled: StateFlow<Boolean> = _gpsEnabled.asStateFlow()

    private val _permissionsGranted = MutableStateFlow(false)
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted.asStateFlow()

    private val _isPaused = MutableStateFlow(false)

    val isPaused: StateFlow<Boolean> = _isPaused.asStateFlow()

    // True while the connection is recovering mid-stream.
    private val _isReconnecting = MutableStateFlow(false)
    val isReconnecting: StateFlow<Boolean> = _isReconnecting.asStateFlow()

    private val _isScreenLocked = MutableStateFlow(false)
    val isScreenLocked: StateFlow<Boolean> = _isScreenLocked.asStateFlow()

    /**
     * Display text shown in the UI, not a state code to compare against.
     */
    private val _connectionState = MutableStateFlow("Connecting...")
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
    private val _participantClasses = MutableStateFlow<List<ParticipantClassResponse>>(emptyList())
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
    private val _gpsParticipantStatus = MutableStateFlow("new")
    val gpsParticipantStatus: StateFlow<String> = _gpsParticipantStatus.asStateFlow()
    /**
     * Both coordinates stay 0.0 until a position is written.
     */
    private val _gpsLatitude = MutableStateFlow(0.0)
    val gpsLatitude: StateFlow<Double> = _gpsLatitude.asStateFlow()
    private val _gpsLongitude = MutableStateFlow(0.0)
    val gpsLongitude: StateFlow<Double> = _gpsLongitude.asStateFlow()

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
    private val _userCaptureMaxWidth = MutableStateFlow(0)
    val userCaptureMaxWidth: StateFlow<Int> = _userCaptureMaxWidth.asStateFlow()
    private val _serverPinnedMaxWidth = MutableStateFlow(0)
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
    // Current capture bounds.
    private var currentCaptureMaxWidth = 0
    /**
     * Stays 0 until a capture session sets the bounds.
     */
    private var currentCaptureMaxHeight = 0
    private var currentCaptureMaxFps = 0

    // Live stream stats shown in the active stream view — resolution from the capture source,
    // fps/bitrate from the P2P encoder, each null until available.
    private val _resolutionLabel = MutableStateFlow<String?>(null)
    val resolutionLabel: StateFlow<String?> = _resolutionLabel.asStateFlow()
    /**
     * Reads webRTCClient at construction, which the init block above guarantees. A null fps stays
     * null rather than becoming a label; 30 becomes "30 fps".
     */
    val fpsLabel: StateFlow<String?> = webRTCClient.encodeFps.map { fps -> fps?.let { "$it fps" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Same pattern as fpsLabel: 2500 becomes "2500 kbps", and null passes through.
     */
    val bitrateLabel: StateFlow<String?> = webRTCClient.sendKbps.map { kbps -> kbps?.let { "$it kbps" } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Portrait/landscape/auto orientation mode — persisted.
    private val _orientationMode = MutableStateFlow(OrientationPreference.selected(context))
    val orientationMode: StateFlow<OrientationMode> = _orientationMode.asStateFlow()

    // Screen-awake requests for the streaming screens.
    private val _screenStateRequest = MutableStateFlow(ScreenStateRequest(true, 0L))
    val screenStateRequest: StateFlow<ScreenStateRequest> = _screenStateRequest.asStateFlow()

    
    companion object {
        private const val TAG = "AppViewModel"
    }
}
