package io.telvalor.field.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.data.api.ApiException
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.preferences.ServerPreference
import io.telvalor.field.data.session.SessionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Join          — code entry.
     * Password      — shown when the broadcast has a password that is not yet verified.
     * ModeSelection — shown after join when participants exist AND GPS devices are allowed.
     * GpsActive     — phone-as-GPS streaming attached to a chosen participant. The
     *                 binding is kept in SessionManager so a later join re-enters here.
     * Permissions   — reached before the broadcaster.
     * Streaming     — active broadcaster.
     */
    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    private val apiClient = TelvalorApiClient()
    internal val sessionManager = SessionManager(application)

    /**
     * Whether the organiser has GPS participants configured on this broadcast.
     * Set from join response `hasParticipants`.
     */
    private var _hasParticipants = false
    /**
     * Whether GPS devices are allowed at join. Mirrors backend flag.
     * Defaults to true when the response omits the field.
     */
    private var _allowGpsDevices = true

    /**
     * Participant this device streams GPS for.
     */
    private var _gpsParticipantId: String? = null

    internal var _hasPassword = false
    internal var _passwordVerified = false
    internal var currentShortCode: String? = null
    internal var currentToken: String? = null

    internal val _screen = MutableStateFlow(Screen.SPLASH)
    internal val _shortCode = MutableStateFlow("")
    internal val _error = MutableStateFlow<String?>(null)
    private val _isLoading = MutableStateFlow(false)
    private val _activeServer = MutableStateFlow<ServerPreference.Server?>(null)
    private val _gpsParticipantName = MutableStateFlow("")
    private val _gpsClassTitle = MutableStateFlow<String?>(null)
    internal val _gpsParticipantStatus = MutableStateFlow("")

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
            autoStartCameraStreamBody(code, cameraFacing, captureMaxWidth, this@AppViewModel)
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
            autoJoinGpsModeBody(code, className, participantName, suppressRealGps, this@AppViewModel)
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
        _activeServer.value = ServerPreference.selected(getContext())

        viewModelScope.launch {
            try {
                val fingerprint = io.telvalor.field.data.fingerprint.DeviceFingerprint.get(getContext())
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

}
