/*
 * Stand-in for the broadcast server's signaling WebSocket, `/ws/signal` (part of StandInServer, not
 * of the app). It authenticates devices with the tokens the REST part issued, answers an offer
 * with an answer derived from it, trades ICE candidates, keeps every message a device sends in
 * order, and lets a test send any server command to the devices.
 */
package stubs.server

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class StandInSignaling(private val broadcast: Broadcast) {
    /** Every message the devices sent, in order, as `{"type":..., "payload":...}`. */
    val received: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** Sockets that passed auth. */
    private val devices = CopyOnWriteArrayList<WebSocket>()

    /** How many times a device authenticated; a reconnect makes it grow. */
    @Volatile var authCount = 0
        private set

    /** Whether an answer is followed by the server's ICE candidate; off, a test sends its own. */
    @Volatile var sendsCandidate = true

    fun types(): List<String> = synchronized(received) { received.map { it["type"]!!.jsonPrimitive.content } }

    fun last(type: String): JsonObject? = synchronized(received) {
        received.lastOrNull { it["type"]!!.jsonPrimitive.content == type }?.get("payload") as? JsonObject
    }

    /** Sends a server message (`broadcast-status`, `reconnect`, `set-video-scale`, ...) to every device. */
    fun sendToDevices(type: String, payload: JsonElement? = null) {
        val text = buildJsonObject { put("type", type); payload?.let { put("payload", it) } }.toString()
        devices.forEach { it.send(text) }
    }

    /** Closes every device's socket from the server's side, as a restart of the server would. */
    fun dropDevices() {
        devices.forEach { it.close(1001, "Server going away") }
        devices.clear()
    }

    val listener: WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = Json.parseToJsonElement(text).jsonObject
            val type = msg["type"]?.jsonPrimitive?.content
            val payload = msg["payload"] as? JsonObject
            if (type == "auth") {
                val token = payload?.get("token")?.jsonPrimitive?.content
                if (token == null || !broadcast.tokens.containsKey(token)) {
                    webSocket.close(4001, "Invalid token")
                    return
                }
                authCount++
                devices += webSocket
                webSocket.send(buildJsonObject { put("type", "auth_ok") }.toString())
                return
            }
            if (webSocket !in devices) return
            received += msg
            if (type == "offer") {
                val offer = payload?.get("sdp")?.jsonPrimitive?.content ?: return
                webSocket.send(buildJsonObject {
                    put("type", "answer")
                    put("payload", buildJsonObject { put("type", "answer"); put("sdp", answerFor(offer)) })
                }.toString())
                if (sendsCandidate) webSocket.send(buildJsonObject {
                    put("type", "ice-candidate")
                    put("payload", buildJsonObject {
                        put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host")
                        put("sdpMid", "0")
                        put("sdpMLineIndex", 0)
                    })
                }.toString())
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            devices -= webSocket
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            devices -= webSocket
        }
    }

    /** The answer a receive-only peer would give: same media and codecs, directions flipped. */
    private fun answerFor(offer: String): String = offer.lines().filter { it.isNotBlank() }.joinToString("\r\n", postfix = "\r\n") {
        when {
            it.startsWith("o=") -> "o=- 1 1 IN IP4 127.0.0.1"
            it == "a=setup:actpass" -> "a=setup:active"
            it == "a=sendonly" || it == "a=sendrecv" -> "a=recvonly"
            else -> it
        }
    }
}
