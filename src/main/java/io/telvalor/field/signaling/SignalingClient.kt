package io.telvalor.field.signaling

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlinx.serialization.json.*
import okhttp3.*

/**
 * WebSocket signaling client for TelvaLor Field Device.
 * Handles connection, authentication, reconnection, and message exchange.
 */
class SignalingClient(
    private val scope: CoroutineScope,
) {
    companion object {
        private const val TAG = "SignalingClient"
        private const val MAX_RECONNECT_DELAY_MS = 30_000L
        private const val AUTH_TIMEOUT_MS = 10_000L
    }

    private val json = Json {
        // Unknown server fields are ignored rather than failing the parse. Fields left at their
        // defaults are still written out.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(15, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null
    private var reconnectAttempt = 0
    private var reconnectJob: Job? = null
    private var authContinuation: CompletableDeferred<Boolean>? = null
    private var alive = false
    private var wsUrl: String? = null
    private var token: String? = null

    enum class ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private val _connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionState: StateFlow<ConnectionState> = _connectionState

    private val _messages = MutableSharedFlow<SignalingMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<SignalingMessage> = _messages

    /** Fired when the WebDash connection is re-established after it was lost. */
    var onResubscribed: (() -> Unit)? = null

    // Set once auth has completed at least once. Used to distinguish a first-ever connect
    // (handled via the authContinuation) from a reconnect (handled via re-subscribe).
    private var hasAuthedOnce = false

    /**
     * Connect to WebDash signaling server.
     */
    suspend fun connect(wsUrl: String, token: String): Boolean {
        this.wsUrl = wsUrl
        this.token = token
        // Set before the first attempt, so a failure during the very first connect also schedules
        // reconnects.
        alive = true
        reconnectAttempt = 0
        return connectInternal()
    }

    private suspend fun connectInternal(): Boolean {
        _connectionState.value = ConnectionState.CONNECTING

        // Each attempt gets a fresh deferred, so a late result from an earlier socket cannot
        // resolve this one. Cancelling also releases anyone still awaiting the old one.
        authContinuation?.cancel()
        authContinuation = CompletableDeferred()

        val request = Request.Builder()
            .url(wsUrl!!)
            .build()

        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                Log.d(TAG, "WebSocket opened")
                // Set here too: OkHttp's thread may open the socket before newWebSocket's result
                // is stored below, and send() writes to the stored one.
                webSocket = ws
                // Send authentication
                send("auth", buildJsonObject {
                    // Reads the token field when the socket opens, so every reconnect
                    // authenticates with the last token passed to connect.
                    put("token", token)
                })
            }

            override fun onMessage(ws: WebSocket, text: String) {
                handleMessage(text)
            }

            override fun onClosing(ws: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "WebSocket closing: $code $reason")
                // Replies with a normal close (1000) to finish the closing handshake. OkHttp then
                // calls onClosed, which triggers the reconnect.
                ws.close(1000, null)
            }

            override fun onClosed(ws: WebSocket, code: Int, reason: String) {
                Log.d(TAG, "WebSocket closed: $code $reason")
                // A socket already replaced (closed by close() or a timeout) must not drop the new one.
                if (ws !== webSocket) return
                handleDisconnect()
            }

            override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
                Log.e(TAG, "WebSocket failure: ${t.message}")
                if (ws !== webSocket) return
                // Completing with false makes connectInternal return at once instead of waiting
                // out the 10 s auth timeout.
                authContinuation?.complete(false)
                handleDisconnect()
            }
        })

        return try {
            withTimeout(AUTH_TIMEOUT_MS) {
                authContinuation?.await() ?: false
            }
        } catch (e: TimeoutCancellationException) {
            Log.e(TAG, "Auth timeout")
            webSocket?.close(1000, "Auth timeout")
            webSocket = null
            _connectionState.value = ConnectionState.DISCONNECTED
            if (alive) {
                scheduleReconnect()
            }
            false
        }
    }

    private fun handleMessage(text: String) {
        val message: SignalingMessage
        try {
            message = json.decodeFromString(SignalingMessage.serializer(), text)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse message: $text", e)
            return
        }

        // auth_ok is handled here and never reaches the messages flow.
        if (message.type == "auth_ok") {
            Log.d(TAG, "Auth OK")
            _connectionState.value = ConnectionState.CONNECTED
            // A successful auth resets the backoff, so the next drop retries after about one
            // second again.
            reconnectAttempt = 0
            // Read before setting the flag, so only the first auth_ok of the client's lifetime
            // skips onResubscribed.
            val wasAuthedOnce = hasAuthedOnce
            hasAuthedOnce = true
            authContinuation?.complete(true)
            if (wasAuthedOnce) {
                // Only for reconnects; the first connect is signalled via authContinuation.
                onResubscribed?.invoke()
            }
            return
        }

        // Emitted from a coroutine because listener callbacks run on OkHttp's thread. With no
        // collectors the message is dropped, and there is no replay.
        scope.launch { _messages.emit(message) }
    }

    private fun handleDisconnect() {
        _connectionState.value = ConnectionState.DISCONNECTED
        webSocket = null

        if (alive) {
            scheduleReconnect()
        }
    }

    private fun scheduleReconnect() {
        if (!alive) return

        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            // Exponential backoff with up to one second of jitter, capped at 30 s. Attempt 0 waits
            // 1000–2000 ms, attempt 3 waits 8000–9000 ms, and from attempt 5 (32000+ ms) every
            // wait is 30000 ms.
            val delayMs = min(
                (2.0.pow(reconnectAttempt.toDouble()) * 1000 + Math.random() * 1000).toLong(),
                MAX_RECONNECT_DELAY_MS
            )
            Log.d(TAG, "Reconnecting in ${delayMs}ms (attempt $reconnectAttempt)")
            delay(delayMs)
            // Incremented only after the delay, so the first retry uses 2^0.
            reconnectAttempt++
            val success = connectInternal()
            if (!success && alive) {
                scheduleReconnect()
            }
        }
    }

    /**
     * Send a signaling message.
     */
    fun send(type: String, payload: JsonElement? = null) {
        val message = SignalingMessage(type = type, payload = payload)
        val text = json.encodeToString(SignalingMessage.serializer(), message)
        // Nothing is queued. When the socket is null or OkHttp refuses the frame, the message is
        // logged and lost.
        if (webSocket?.send(text) != true) {
            Log.w(TAG, "Failed to send $type (WS not connected)")
        }
    }

    /**
     * Send WebRTC offer SDP to Client.
     */
    fun sendOffer(sdp: String) {
        send("offer", buildJsonObject {
            put("type", "offer")
            put("sdp", sdp)
        })
    }

    /**
     * Send ICE candidate to Client.
     */
    fun sendIceCandidate(candidate: String, sdpMid: String?, sdpMLineIndex: Int) {
        send("ice-candidate", buildJsonObject {
            put("candidate", candidate)
            // A null sdpMid is written as JSON null, not omitted.
            put("sdpMid", sdpMid)
            put("sdpMLineIndex", sdpMLineIndex)
        })
    }

    fun sendPark() = send("park")
    fun sendUnpark() = send("unpark")
    fun sendDisconnect() = send("disconnect")

    fun sendDeviceInfo(info: JsonObject) = send("device-info", info)

    /**
     * Send GPS position update to Client.
     */
    fun sendGpsUpdate(
        lat: Double,
        lng: Double,
        accuracy: Float,
        bearing: Float = Float.NaN,
    ) {
        send("gps-update", buildJsonObject {
            put("lat", lat)
            put("lng", lng)
            put("accuracy", accuracy.toDouble())
            // NaN is the "unknown" default, so the bearing key is left out entirely.
            if (!bearing.isNaN()) {
                put("bearing", bearing.toDouble())
            }
            put("timestamp", System.currentTimeMillis())
        })
    }

    /**
     * Send GPS status (enabled/disabled) to Client.
     */
    fun sendGpsStatus(enabled: Boolean) {
        send("gps-status", buildJsonObject {
            put("enabled", enabled)
        })
    }

    /**
     * Send mic transmit status (enabled/disabled) to receive window.
     */
    fun sendMicStatus(enabled: Boolean) {
        send("mic-status", buildJsonObject {
            put("enabled", enabled)
        })
    }

    /**
     * Send screen lock status (locked/unlocked) to receive window.
     */
    fun sendScreenLockStatus(locked: Boolean) {
        send("screen-lock-status", buildJsonObject {
            put("locked", locked)
        })
    }

    /**
     * Send the active capture resolution to the Client.
     *
     * @param width capture width in pixels
     * @param height capture height in pixels
     * @param frameRate frames per second, if [frameRate] is known
     */
    fun sendResolutionUpdate(width: Int, height: Int, frameRate: Double? = null) {
        send("resolution-update", buildJsonObject {
            put("width", width)
            put("height", height)
            if (frameRate != null) {
                put("frameRate", frameRate)
            }
        })
    }

    /**
     * Send the supported resolution/fps set, each profile given as (width, height, fps).
     */
    fun sendSupportedResolutions(profiles: List<Triple<Int, Int, Int>>) {
        send("supported-resolutions", buildJsonObject {
            putJsonArray("profiles") {
                for ((width, height, fps) in profiles) {
                    add(buildJsonObject {
                        put("width", width)
                        put("height", height)
                        put("fps", fps)
                    })
                }
            }
        })
    }

    /**
     * Acknowledge that a pane's video scale was applied.
     * @param role the pane's role
     * @param width the pane's new display width in pixels
     * @param height the pane's new display height in pixels
     */
    fun sendSetVideoScaleAck(role: String, width: Int, height: Int) {
        send("set-video-scale-ack", buildJsonObject {
            put("role", role)
            put("width", width)
            put("height", height)
        })
    }

    /**
     * Close the connection and stop reconnecting.
     */
    fun close() {
        alive = false
        // Reset so that a later connect() counts as a first connect and does not fire
        // onResubscribed.
        hasAuthedOnce = false
        reconnectJob?.cancel()
        authContinuation?.cancel()
        // Sent before the socket is closed and cleared; afterwards send would drop it.
        sendDisconnect()
        webSocket?.close(1000, "Client disconnect")
        webSocket = null
        _connectionState.value = ConnectionState.DISCONNECTED
    }

    val isConnected: Boolean
        get() = _connectionState.value == ConnectionState.CONNECTED
}
