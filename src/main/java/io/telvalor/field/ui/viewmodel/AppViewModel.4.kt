package io.telvalor.field.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.StreamingService
import io.telvalor.field.data.api.TelvalorApiClient
import io.telvalor.field.data.preferences.GpsPickerPreference
import io.telvalor.field.data.session.SessionManager
import io.telvalor.field.gps.GpsModeClient
import kotlin.text.Charsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds navigation and GPS-mode state. Coroutines run in viewModelScope, so they are cancelled
 * when the view model is cleared.
 */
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

        // ── Service ───────────────────────────────────────────────────────────
        private val apiClient = TelvalorApiClient(application)

        // ── Nawigacja ─────────────────────────────────────────────────────────
        internal val _screen = MutableStateFlow<Screen>(Screen.SPLASH)

        // ── Auth ─────────────────────────────────────────────────────────────
        internal val sessionManager = SessionManager(application)
        internal var currentToken: String? = null
            private set

        // ── GPS Picker ───────────────────────────────────────────────────────
        internal var _suppressRealGps = false
        private val _participantClasses = MutableStateFlow<List<io.telvalor.field.data.api.ParticipantClassResponse>>(emptyList())
        private var currentShortCode: String? = null
        private var currentWsUrl: String? = null

        private val _gpsPickerError   = MutableStateFlow<String?>(null)

        private val _isGpsPickerLoading = MutableStateFlow(false)
        private val _gpsPickerPreClassId = MutableStateFlow("")
        private val _gpsPickerPreParticipantId = MutableStateFlow("")

        private val _gpsParticipantName  = MutableStateFlow("")
        private val _gpsClassTitle = MutableStateFlow("")
        internal val _gpsParticipantStatus = MutableStateFlow("")
        private var _gpsParticipantId: String? = null
        private var gpsModeClient: GpsModeClient? = null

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
                                        userId        = userId,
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
                                        builderId   = participantId,
                                        displayName = _gpsParticipantName.value,
                                        classTitle  = response.classTitle ?: "",
                                )
                                startGpsModeClient(participantId, response?.status ?: "new")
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

}
