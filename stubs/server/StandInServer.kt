/*
 * Stand-in for the broadcast server (not part of the app). The real server commands the devices
 * of a live broadcast; this one answers the app's REST calls from one small in-memory broadcast, and
 * its WebSockets (see StandInSignaling and StandInGps), on 127.0.0.1 only, so that tests and the
 * start command can run the app's real client code.
 */
package stubs.server

import java.io.Closeable
import java.net.InetAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** One participant of the broadcast; [boundDevice] is the device (its tokens' subject) that claimed it. */
data class Participant(
    val id: String,
    val name: String,
    val bib: String,
    var status: String = "new",
    var boundDevice: String? = null,
)

data class ParticipantClass(
    val id: String,
    val title: String,
    val color: String,
    val participants: List<Participant>,
)

/** The broadcast the stand-in serves. Tests change it freely before or between calls. */
class Broadcast(
    val code: String = "ABC123",
    val id: String = "broadcast-1",
    var password: String? = null,
    var passwordVersion: Int? = null,
    var allowGpsDevices: Boolean? = true,
    var encoding: JsonObject? = null,
    val classes: List<ParticipantClass> = listOf(
        ParticipantClass(
            id = "class-a", title = "Juniors", color = "#2E7D32",
            participants = listOf(Participant("p-1", "Ada", "7"), Participant("p-2", "Ben", "12")),
        ),
        ParticipantClass(
            id = "class-b", title = "Seniors", color = "#1565C0",
            participants = listOf(Participant("p-3", "Cleo", "31")),
        ),
    ),
) {
    /** Device tokens this broadcast issued, with the subject (the device) of each. */
    val tokens = ConcurrentHashMap<String, String>()

    fun participant(id: String): Pair<ParticipantClass, Participant>? =
        classes.firstNotNullOfOrNull { c -> c.participants.find { it.id == id }?.let { c to it } }
}

class StandInServer(val broadcast: Broadcast = Broadcast()) : Closeable {
    private val web = MockWebServer()
    private val json = Json { ignoreUnknownKeys = true }

    /** The signaling WebSocket `/ws/signal`. */
    val signaling = StandInSignaling(broadcast)

    /** The GPS-tracker WebSocket `/ws/gps`. */
    val gps = StandInGps(broadcast)

    /** The REST base URL, e.g. `http://127.0.0.1:40123`. */
    val baseUrl: String get() = "http://127.0.0.1:${web.port}"

    val signalingUrl: String get() = "ws://127.0.0.1:${web.port}/ws/signal"

    fun start(): StandInServer {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        web.shutdown()
    }

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return error(400, "Bad request")
        if (path == "/ws/signal") return MockResponse().withWebSocketUpgrade(signaling.listener)
        if (path == "/ws/gps") return MockResponse().withWebSocketUpgrade(gps.listener)
        val body = request.body.readUtf8().takeIf { it.isNotBlank() }?.let { json.parseToJsonElement(it).jsonObject }
        val parts = path.trim('/').split('/')
        return synchronized(broadcast) {
            when {
                request.method == "POST" && path == "/api/join" -> join(body, password = null)
                request.method == "POST" && path == "/api/join/password" -> join(body, password = body.str("password"))
                request.method == "POST" && path == "/api/join/verify-password" -> verifyPassword(body)
                request.method == "POST" && path == "/api/validate-token" -> validate(body.str("token"))
                request.method == "GET" && parts.size == 4 && parts[1] == "broadcast" && parts[3] == "participants" ->
                    participants(parts[2])
                parts.size == 4 && parts[1] == "participant" -> participantCall(request.method, parts[2], parts[3], body)
                else -> error(404, "Not found")
            }
        }
    }

    private fun join(body: JsonObject?, password: String?): MockResponse {
        if (body.str("code") != broadcast.code) return error(404, "Broadcast not found")
        val fingerprint = body.str("fingerprint") ?: return error(400, "Missing fingerprint")
        // /api/join hands out a token even for a protected broadcast: the app asks for the password
        // afterwards. /api/join/password checks it first.
        if (password != null && password != broadcast.password) return error(401, "Invalid password")
        // The subject stands for the device, so each join of one device gets a new token, same subject.
        val subject = "device-" + UUID.nameUUIDFromBytes(fingerprint.toByteArray())
        val token = unsignedJwt(subject)
        broadcast.tokens[token] = subject
        return ok(session(token))
    }

    /** The app reads the "sub" claim of its token (GPS binding), so tokens are JWT-shaped, unsigned. */
    private fun unsignedJwt(subject: String): String {
        fun part(json: JsonObject) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray())
        return part(buildJsonObject { put("alg", "none"); put("typ", "JWT") }) + "." +
            part(buildJsonObject { put("sub", subject); put("jti", UUID.randomUUID().toString()) }) + "."
    }

    private fun verifyPassword(body: JsonObject?): MockResponse {
        if (body.str("code") != broadcast.code) return error(404, "Broadcast not found")
        if (broadcast.password == null || body.str("password") != broadcast.password) {
            return error(401, "Invalid password")
        }
        return ok(buildJsonObject {
            put("valid", true)
            broadcast.passwordVersion?.let { put("password_version", it) }
        })
    }

    private fun validate(token: String?): MockResponse {
        if (token == null || !broadcast.tokens.containsKey(token)) return error(401, "Invalid token")
        return ok(JsonObject(session(token) + ("valid" to JsonPrimitive(true))))
    }

    private fun session(token: String) = buildJsonObject {
        put("token", token)
        put("broadcast_id", broadcast.id)
        put("short_code", broadcast.code)
        put("ws_streamer_url", signalingUrl)
        put("has_password", broadcast.password != null)
        put("has_participants", broadcast.classes.any { it.participants.isNotEmpty() })
        broadcast.allowGpsDevices?.let { put("allow_gps_devices", it) }
        broadcast.passwordVersion?.let { put("password_version", it) }
        broadcast.encoding?.let { put("encoding", it) }
        put("ice_servers", buildJsonArray { add(buildJsonObject { put("urls", buildJsonArray { add("stun:127.0.0.1:3478") }) }) })
    }

    private fun participants(code: String): MockResponse {
        if (code != broadcast.code) return error(404, "Broadcast not found")
        return ok(buildJsonObject {
            put("classes", buildJsonArray {
                broadcast.classes.forEach { c ->
                    add(buildJsonObject {
                        put("id", c.id)
                        put("title", c.title)
                        put("color", c.color)
                        put("participants", buildJsonArray {
                            c.participants.forEach { p ->
                                add(buildJsonObject {
                                    put("id", p.id)
                                    put("name", p.name)
                                    put("bib", p.bib)
                                    put("is_bound", p.boundDevice != null)
                                    put("status", p.status)
                                })
                            }
                        })
                    })
                }
            })
        })
    }

    private fun participantCall(method: String?, id: String, action: String, body: JsonObject?): MockResponse {
        val (cls, p) = broadcast.participant(id) ?: return error(404, "Participant not found")
        return when {
            method == "GET" && action == "info" -> ok(participantJson(cls, p))
            method == "POST" && action == "bind" -> {
                // The app sends its token's subject, which stands for the device.
                val device = body.str("device_token")
                if (device == null || !broadcast.tokens.containsValue(device)) return error(401, "Unknown device")
                if (p.boundDevice != null && p.boundDevice != device) return error(409, "Participant already bound")
                p.boundDevice = device
                ok(participantJson(cls, p))
            }
            method == "POST" && action == "unbind" -> {
                p.boundDevice = null
                ok(buildJsonObject { put("ok", true) })
            }
            else -> error(404, "Not found")
        }
    }

    private fun participantJson(cls: ParticipantClass, p: Participant) = buildJsonObject {
        put("id", p.id)
        put("name", p.name)
        put("bib", p.bib)
        put("status", p.status)
        p.boundDevice?.let { put("device_token", it) }
        put("class_title", cls.title)
        put("class_color", cls.color)
    }

    private fun JsonObject?.str(key: String): String? = this?.get(key)?.jsonPrimitive?.content

    private fun ok(body: JsonElement) =
        MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun error(code: Int, message: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
            .setBody(buildJsonObject { put("error", message) }.toString())
}
