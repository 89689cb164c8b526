/*
 * Stand-in for the broadcast server's GPS-tracker WebSocket, `/ws/gps` (part of StandInServer, not
 * of the app). It authenticates trackers with the tokens the REST part issued, reports the
 * participant that the token's subject (the device) is bound to (REST bind/unbind change it),
 * keeps every message a tracker sends in order, and lets a test change a participant's status,
 * which it announces to the trackers as the real server does.
 */
package stubs.server

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class StandInGps(private val broadcast: Broadcast) {
    /** Every message the trackers sent after auth, in order, as `{"type":..., "payload":...}`. */
    val received: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** The participant reported to each tracker at auth, in order (null: none bound to its device). */
    val reported: MutableList<String?> = Collections.synchronizedList(mutableListOf())

    /** Close codes of the sockets the trackers closed, in order. */
    val closeCodes: MutableList<Int> = Collections.synchronizedList(mutableListOf())

    /** Sockets that passed auth. */
    private val trackers = CopyOnWriteArrayList<WebSocket>()

    fun types(): List<String> = synchronized(received) { received.map { it["type"]!!.jsonPrimitive.content } }

    fun payloads(type: String): List<JsonObject> = synchronized(received) {
        received.filter { it["type"]!!.jsonPrimitive.content == type }.map { it["payload"] as JsonObject }
    }

    /** Sets the participant's status in the broadcast and announces it to every tracker. */
    fun setParticipantStatus(participantId: String, status: String) {
        synchronized(broadcast) { broadcast.participant(participantId)!!.second.status = status }
        val text = buildJsonObject {
            put("type", "participant-status-changed")
            put("payload", buildJsonObject { put("participant_id", participantId); put("status", status) })
        }.toString()
        trackers.forEach { it.send(text) }
    }

    val listener: WebSocketListener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = Json.parseToJsonElement(text).jsonObject
            if (msg["type"]?.jsonPrimitive?.content == "auth") {
                val token = (msg["payload"] as? JsonObject)?.get("token")?.jsonPrimitive?.content
                if (token == null || !broadcast.tokens.containsKey(token)) {
                    webSocket.send(buildJsonObject {
                        put("type", "auth_error")
                        put("payload", buildJsonObject { put("error", "Invalid token") })
                    }.toString())
                    return
                }
                val bound = synchronized(broadcast) {
                    broadcast.classes.flatMap { it.participants }.find { it.boundDevice == broadcast.tokens[token] }
                }
                trackers += webSocket
                reported += bound?.id
                webSocket.send(buildJsonObject {
                    put("type", "auth_ok")
                    put("payload", buildJsonObject {
                        put("participant_id", bound?.id)
                        put("status", bound?.status)
                    })
                }.toString())
                return
            }
            if (webSocket in trackers) received += msg
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            trackers -= webSocket
            closeCodes += code
            webSocket.close(1000, null)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            trackers -= webSocket
        }
    }
}
