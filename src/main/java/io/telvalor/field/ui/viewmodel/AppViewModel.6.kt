package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.res.Configuration
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.api.EncodingConfig
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.preferences.OrientationPreference
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.discovery.LanDeviceDiscovery
import io.telvalor.field.webrtc.WebRTCClient
import io.telvalor.field.webrtc.WebRTCConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class AppViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    companion object { private const val TAG = "AppViewModel" }

    private val deviceRegistry = DeviceRegistry(application)
    private val lanDiscovery = LanDeviceDiscovery(application) { devices -> _discoveredDevices.value = devices }

    private val _pendingDiscovered = MutableStateFlow<DiscoveredDevice?>(null)
    private val _screen = MutableStateFlow(Screen.SPLASH)

    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    private val _selectedCameraId = MutableStateFlow<String?>(null)
    private val _selectedMicId = MutableStateFlow<String?>(null)

    // ── Streaming state ───────────────────────────────────────────────────────

    private var activeCameraSource: CameraSource? = null
    private var previewRenderer: SurfaceViewRenderer? = null
    private var previewVideoTrack: org.webrtc.VideoTrack? = null
    /** Last applied capture ceiling (width, height); 0 until one has been applied. */
    private var currentCaptureMaxWidth = 0; private var currentCaptureMaxHeight = 0;

    /**
     * Persisted before the flow updates, then reported to the server at once.
     */
    fun setOrientationMode(mode: OrientationMode) {
        OrientationPreference.setSelected(getContext(), mode)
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
        getContext().resources.configuration.orientation ==
            Configuration.ORIENTATION_PORTRAIT

    // ── Screen-state handling ────────────────────────────────────────────────

    /** Latest screen-state request for the UI to apply. */
    val screenStateRequest: StateFlow<ScreenStateRequest> = _screenStateRequest.asStateFlow()

    /**
     * Called once the UI has applied a screen-state request. Pushes a fresh
     * device info report right away so the server sees the new orientation
     * state.
     */
    fun onScreenStateApplied() {
        pushDeviceInfoNow()
    }

    // ── Encoding ──────────────────────────────────────────────────────────────

    private val _showDeviceInfo = MutableStateFlow(false)
    /**
     * Starts from the stored preference so a lock survives process restarts.
     */
    private val _orientationMode = MutableStateFlow(OrientationPreference.selected(application))

    // User-picked and server-pinned capture width ceilings. While the server
    // has pinned a width, a different user pick is ignored.
    private val _userCaptureMaxWidth = MutableStateFlow(WebRTCConfig.DEFAULT_CAPTURE_MAX_WIDTH)
    private val _serverPinnedMaxWidth = MutableStateFlow(0)  // 0 = no pin

    private lateinit var webRTCClient: WebRTCClient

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
        viewModelScope.launch { applyCaptureMaxWidth(maxWidth, 0, role = "user") }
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
            BuiltInCameraSource.supportedResolutions(getContext(), cameraId)
        } else emptyList()
        // Fall back to WebRTCConfig.CAPTURE_PROFILES if the catalogue is
        // empty so we still have something to land on.
        val profilesDims = if (list.isNotEmpty()) {
            list.map { (w, h, _) -> Pair(w, h) }
        } else {
            WebRTCConfig.CAPTURE_PROFILES.map { Pair(it.width, it.height) }
        }
        // Any non-positive dimension resolves to the first entry; user picks pass height 0, so
        // they always land here.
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
    private suspend fun applyCaptureMaxWidth(maxWidth: Int, maxHeight: Int, role: String) {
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

    /** Frame-rate ceiling from the server's encoding config; 0 until set. */
    private var currentCaptureMaxFps = 0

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

    private fun stopPreview() {
        // Detach the renderer before dropping the track, or it keeps receiving the old track's
        // frames.
        previewVideoTrack?.removeSink(previewRenderer)
        previewVideoTrack = null
        activeCameraSource?.stop()
        activeCameraSource = null
    }

    fun addIpCamera(
        url: String,
        username: String? = null,
        password: String? = null,
        save: Boolean = false,
        label: String? = null,
        fingerprint: String? = null,
        profileToken: String? = null,
        scaleTargetWidth: Int? = null,
        passthrough: Boolean = true,
    ) {
        val pending = _pendingDiscovered.value
        // Form inputs as the dialog handed them in. The password itself is
        // never logged, only `***(N)` to confirm it was populated.
        val passwordDesc = when {
            // Null and empty both log as "<empty>".
            password.isNullOrEmpty() -> "<empty>"
            else -> "***(${password.length})"
        }
        android.util.Log.d(
            "AddIpCamera",
            "form: url=$url user=${username ?: "<null>"} pass=$passwordDesc " +
                "save=$save label=${label ?: "<null>"} fp=${fingerprint ?: "<null>"} " +
                "pending=${pending?.fingerprint ?: "<null>"} xAddr=${pending?.onvifXAddr ?: "<null>"}",
        )
        viewModelScope.launch {
            val source = IpCameraSource(
                getContext(), peerConnectionFactory ?: return@launch, eglBase, url, username, password,
                scaleTargetWidth = scaleTargetWidth,
                h264Passthrough = passthrough,
            )
            // Fingerprint precedence: the explicit argument, then the discovered device, then the
            // URL's hash in hex.
            val cameraFingerprint = fingerprint ?: pending?.fingerprint ?: url.hashCode().toString(16)
            if (save) {
                deviceRegistry.save(
                    fingerprint = cameraFingerprint,
                    url = url,
                    label = label ?: cameraFingerprint,
                    username = username,
                    password = password,
                )
            }
            val option = CameraOption(
                id = if (save) "saved-$cameraFingerprint" else "ip-${url.hashCode()}",
                label = label ?: pending?.displayName ?: url.removePrefix("rtsp://").substringBefore("/"),
                source = source,
                fingerprint = cameraFingerprint,
            )
            // Replace an existing entry with the same id instead of adding a duplicate.
            _cameras.value = _cameras.value.filter { it.id != option.id } + option
            _selectedCameraId.value = option.id
            // Preview starts on the new source right after it becomes selected.
            startPreview(option.id)
        }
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
}
