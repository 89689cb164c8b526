package io.telvalor.field.gps

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import io.telvalor.field.debug.AppLogger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The GPS-mode session: the phone works as the tracker of one participant over the `/ws/gps`
 * WebSocket. Location updates run only while the server reports that participant as confirmed,
 * so an unconfirmed device sends no positions.
 */
class GpsModeClient(
    context: Context,
    private val scope: CoroutineScope,
    private val wsUrl: String,
    private val token: String,
) {
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val json = Json { ignoreUnknownKeys = true }

    // No read timeout, so an idle socket stays open; pings every 15 s find a dead one.
    private val httpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(15, TimeUnit.SECONDS)
        .build()

    // Starts at "new", the same value disconnect restores.
    private val _status = MutableStateFlow("new")
    val status: StateFlow<String> = _status.asStateFlow()

    // Coordinates read 0.0 until the first fix arrives.
    private val _latitude = MutableStateFlow(0.0)
    val latitude: StateFlow<Double> = _latitude.asStateFlow()
    private val _longitude = MutableStateFlow(0.0)
    val longitude: StateFlow<Double> = _longitude.asStateFlow()

    /** Payloads of the server's `checkpoint` messages. */
    private val _checkpointEvent = MutableSharedFlow<JsonObject>(extraBufferCapacity = 16)
    val checkpointEvent: SharedFlow<JsonObject> = _checkpointEvent.asSharedFlow()

    /** Each new status of this participant. */
    private val _statusChangeEvent = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val statusChangeEvent: SharedFlow<String> = _statusChangeEvent.asSharedFlow()

    /** The reason, when the server ends the session by refusing the token. */
    private val _sessionEnded = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val sessionEnded: SharedFlow<String> = _sessionEnded.asSharedFlow()

    /** While true, real fixes still update [latitude]/[longitude] but are not sent. */
    @Volatile var suppressRealGps = false

    // Null once disconnect began, so a socket closing afterwards schedules no reconnect.
    @Volatile private var participantId: String? = null
    @Volatile private var webSocket: WebSocket? = null
    private var reconnectJob: Job? = null
    private var isTracking = false

    private val locationListener = LocationListenerCompat { onLocation(it) }

    fun connect(participantId: String) {
        this.participantId = participantId
        reconnectJob?.cancel()
        open()
    }

    private fun open() {
        val request = Request.Builder().url(wsUrl).build()
        webSocket = httpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                send(webSocket, "auth", buildJsonObject { put("token", token) })
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = try {
                    json.parseToJsonElement(text).jsonObject
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Failed to parse message: $text", e)
                    return
                }
                handleMessage(webSocket, message)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = dropped(webSocket)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                AppLogger.e(TAG, "GPS WebSocket failure: ${t.message}")
                dropped(webSocket)
            }
        })
    }

    /** A socket lost while the session is still wanted is opened again after a pause. */
    private fun dropped(socket: WebSocket) {
        if (socket != webSocket) return
        webSocket = null
        if (participantId == null) return
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(RECONNECT_DELAY_MS)
            if (participantId != null && webSocket == null) open()
        }
    }

    private fun handleMessage(socket: WebSocket, message: JsonObject) {
        val payload = message["payload"] as? JsonObject
        when (message.str("type")) {
            "auth_ok" -> {
                AppLogger.d(TAG, "GPS auth OK")
                send(socket, "gps-status", buildJsonObject { put("enabled", true) })
            }
            "auth_error" -> {
                val error = payload.str("error")
                AppLogger.e(TAG, "GPS auth failed: $error")
                _sessionEnded.tryEmit(error ?: "auth_error")
                disconnect()
            }
            "participant-status-changed" -> {
                // Id and status are read from the payload first, then from the top level.
                val id = payload.str("participant_id") ?: message.str("participant_id")
                val newStatus = payload.str("status") ?: message.str("status")
                // Changes for other participants, or without a status, are ignored.
                if (id == participantId && newStatus != null) updateStatus(newStatus)
            }
            "checkpoint" -> _checkpointEvent.tryEmit(payload ?: message)
        }
    }

    /**
     * Tracking starts only on a change into "confirmed" and stops on any change out of it;
     * any other change just updates the status.
     */
    fun updateStatus(newStatus: String) {
        val previous = _status.value
        // Tracking changes before the new status shows, so whoever sees "confirmed" sees it running.
        if (newStatus == "confirmed" && previous != "confirmed") {
            startTracking()
        } else if (newStatus != "confirmed" && previous == "confirmed") {
            stopTracking()
        }
        _status.value = newStatus
        if (previous != newStatus) _statusChangeEvent.tryEmit(newStatus)
    }

    @Synchronized
    private fun startTracking() {
        if (isTracking) return
        isTracking = requestGpsUpdates(appContext, locationManager, locationListener, TAG)
    }

    /** Does nothing unless tracking, so disconnect may call it after a status change did. */
    @Synchronized
    private fun stopTracking() {
        if (!isTracking) return
        isTracking = false
        LocationManagerCompat.removeUpdates(locationManager, locationListener)
        AppLogger.d(TAG, "GPS tracking stopped")
    }

    private fun onLocation(location: Location) {
        _latitude.value = location.latitude
        _longitude.value = location.longitude
        if (suppressRealGps) return
        val socket = webSocket ?: return
        send(socket, "gps-update", buildJsonObject {
            put("lat", location.latitude)
            put("lng", location.longitude)
            put("accuracy", location.accuracy.toDouble())
            put("timestamp", System.currentTimeMillis())
        })
    }

    fun disconnect() {
        // Cleared first, so the closing socket schedules no reconnect.
        participantId = null
        reconnectJob?.cancel()
        stopTracking()
        webSocket?.close(1000, "Client disconnect")
        webSocket = null
        _status.value = "new"
    }

    /** Same envelope as the signaling client: `{"type": ..., "payload": {...}}`. */
    private fun send(socket: WebSocket, type: String, payload: JsonElement) {
        val text = buildJsonObject { put("type", type); put("payload", payload) }.toString()
        if (!socket.send(text)) AppLogger.w(TAG, "Failed to send $type (WS not connected)")
    }

    private fun JsonObject?.str(key: String): String? =
        (this?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

    private companion object {
        const val TAG = "GpsModeClient"
        const val RECONNECT_DELAY_MS = 5_000L
    }
}
