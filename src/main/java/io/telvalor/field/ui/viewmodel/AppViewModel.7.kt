package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.webrtc.WebRTCClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.webrtc.EglBase
import org.webrtc.VideoTrack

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

    private val apiClient: TelvalorApiClient = TelvalorApiClient()
    private val sessionManager: SessionManager = SessionManager(application)
    private val deviceRegistry: DeviceRegistry = DeviceRegistry(application)
    private val signalingClient: SignalingClient = SignalingClient()
    private lateinit var webRTCClient: WebRTCClient

    /** Selected camera frame source. */
    private var activeCameraSource: CameraSource? = null
    private val eglBase: EglBase = EglBase.create()

    // Preview state
    private var previewVideoTrack: VideoTrack? = null

    // Join session info
    private var currentToken: String? = null
    private var _hasPassword = false
    private var _passwordVerified = false

    private var currentWsUrl: String? = null
    private var currentIceServers: List<IceServerConfig>? = null

    private val _pendingDiscovered = MutableStateFlow<DiscoveredDevice?>(null)
    private val _screen = MutableStateFlow(Screen.SPLASH)
    private val _error = MutableStateFlow<String?>(null)
    private val _isLoading = MutableStateFlow(false)
    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    private val _selectedCameraId = MutableStateFlow<String?>(null)
    private val _selectedMicId = MutableStateFlow<String?>(null)
    private val _micEnabled = MutableStateFlow(false)
    private val _gpsEnabled = MutableStateFlow(false)
    private val _connectionState = MutableStateFlow("")
    private val _deviceInfo = MutableStateFlow<DeviceInfoData?>(null)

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
                val cs = activeCameraSource
                val passthrough = (cs as? IpCameraSource)?.passthroughCapturer
                if (passthrough != null) {
                    webRTCClient.setPassthroughNalSource(passthrough)
                }
                webRTCClient.connect(
                    videoTrack = if (passthrough != null) null else videoTrack,
                    enableMic = _micEnabled.value,
                    iceServers = currentIceServers,
                    encoderFactory = activeCameraSource?.encoderFactory,
                    eglBaseContext = eglBase.eglBaseContext,
                )
                AppLogger.d("AppViewModel", "WebRTC connect() done (mic=${_micEnabled.value})")

                // Send device info and initial mic/GPS statuses over signaling
                sendDeviceInfo()
                signalingClient.sendMicStatus(_micEnabled.value)
                signalingClient.sendGpsStatus(_gpsEnabled.value)
                AppLogger.d("AppViewModel", "statuses sent mic=${_micEnabled.value} gps=${_gpsEnabled.value}")

                // GPS tracking
                startGps()

                _screen.value = Screen.STREAMING
                _connectionState.value = "Streaming"

                // Start periodic telemetry updates
                startTelemetryLoop()

                // Start the foreground streaming service
                val serviceIntent = Intent(getContext(), StreamingService::class.java).apply {
                    putExtra("mode", "streaming")
                }
                getContext().startForegroundService(serviceIntent)

                _deviceInfo.value = DeviceInfoData(
                    deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                    cameraLabel = cameraOption?.label ?: "",
                    micLabel = _selectedMicId.value ?: "Phone microphone",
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

}
