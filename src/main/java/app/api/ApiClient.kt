/*
 * Calls JSON-over-HTTP endpoints for token validation, password checks, joining by code and
 * participant listing, binding, lookup and unbinding, and maps a signaling URL to a WebSocket URL.
 * All calls share one OkHttpClient and Json. Most suspend methods move to Dispatchers.IO, build a
 * request under baseUrl, run a blocking execute and decode the body into their response type. Only
 * getParticipantInfo turns failures into null; the others let their exceptions reach the caller.
 */
package app.api

import io.telvalor.field.data.api.BindParticipantRequest
import io.telvalor.field.data.api.JoinRequest
import io.telvalor.field.data.api.JoinResponse
import io.telvalor.field.data.api.ParticipantListItem
import io.telvalor.field.data.api.ParticipantResponse
import io.telvalor.field.data.api.ValidateTokenRequest
import io.telvalor.field.data.api.ValidateTokenResponse
import io.telvalor.field.data.api.VerifyPasswordRequest
import io.telvalor.field.data.api.VerifyPasswordResponse
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient {
    /**
     * Prefix of every endpoint URL; toWebSocketUrl also parses it to pick the socket host.
     */
    val baseUrl = "https://api.example"
    /**
     * Unknown keys in responses are skipped, so extra server fields do not make decoding fail.
     */
    val json = Json { ignoreUnknownKeys = true }
    /**
     * Shared by every call. Connect, read and write each time out after 10 seconds, raising an
     * exception that the calling method handles like any other transport failure.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
    val mediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * execute blocks until the reply arrives, hence the IO dispatcher. Whatever body comes back is
     * decoded as ValidateTokenResponse; transport and decoding exceptions propagate to the caller.
     */
    suspend fun validateToken(token: String): ValidateTokenResponse = withContext(Dispatchers.IO) {
        val body = json.encodeToString(ValidateTokenRequest(token)).toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseUrl/api/validate-token")
            .post(body)
            .build()
        val response = client.newCall(request).execute()
        // string() reads the whole body into memory; a missing body is raised as a plain
        // Exception.
        val responseBody = response.body?.string() ?: throw Exception("Empty response")
        json.decodeFromString<ValidateTokenResponse>(responseBody)
    }

    suspend fun verifyPassword(code: String, password: String): VerifyPasswordResponse = withContext(Dispatchers.IO) {
        val body = json.encodeToString(VerifyPasswordRequest(code, password)).toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseUrl/api/join/verify-password")
            .post(body)
            .build()
        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: throw Exception("Empty response")
        json.decodeFromString<VerifyPasswordResponse>(responseBody)
    }

    /**
     * Posts the code with a device fingerprint; errors propagate as in validateToken.
     */
    suspend fun joinBroadcast(code: String, fingerprint: String): JoinResponse = withContext(Dispatchers.IO) {
        val body = json.encodeToString(JoinRequest(code, fingerprint)).toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseUrl/api/join")
            .post(body)
            .build()
        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: throw Exception("Empty response")
        json.decodeFromString<JoinResponse>(responseBody)
    }

    /**
     * GET with no body; the reply must be a JSON array, and an empty array gives an empty list.
     */
    suspend fun listParticipants(broadcastId: String): List<ParticipantListItem> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$baseUrl/api/broadcast/$broadcastId/participants")
            .get()
            .build()
        val response = client.newCall(request).execute()
        val body = response.body?.string() ?: throw Exception("Empty response")
        json.decodeFromString<List<ParticipantListItem>>(body)
    }

    /**
     * participantId goes in the path; only deviceId travels in the body.
     */
    suspend fun bindParticipant(participantId: String, deviceId: String): ParticipantResponse = withContext(Dispatchers.IO) {
        val body = json.encodeToString(BindParticipantRequest(deviceId)).toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseUrl/api/participant/$participantId/bind")
            .post(body)
            .build()
        val response = client.newCall(request).execute()
        val responseBody = response.body?.string() ?: throw Exception("Empty response")
        json.decodeFromString<ParticipantResponse>(responseBody)
    }

    /**
     * Any failure, whether network, empty body or decode, gives null, the same as a missing
     * participant; a cancellation still stops the caller.
     */
    suspend fun getParticipantInfo(participantId: String): ParticipantResponse? = try {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseUrl/api/participant/$participantId/info")
                .get()
                .build()
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: return@withContext null
            json.decodeFromString<ParticipantResponse>(body)
        }
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this clause must come first or the next
        // one would swallow it.
        throw e
    } catch (e: Exception) {
        null
    }

    /**
     * The response is not read, only closed, so only transport failures reach the caller.
     */
    suspend fun unbindParticipant(participantId: String) {
        withContext(Dispatchers.IO) {
            // OkHttp rejects a POST without a body, so an empty JSON object is sent.
            val body = "{}".toRequestBody(mediaType)
            val request = Request.Builder()
                .url("$baseUrl/api/participant/$participantId/unbind")
                .post(body)
                .build()
            // close releases the connection without reading the response, whatever its status.
            client.newCall(request).execute().close()
        }
    }

    /**
     * Over https the socket goes to the API host and port; a loopback signaling host is
     * replaced by the API host while keeping its port and path.
     */
    fun toWebSocketUrl(wsUrl: String): String {
        val apiUri = URI(baseUrl)
        val sigUri = URI(wsUrl)
        // With the https baseUrl above, the result is wss, then the API authority, then
        // /ws/signal, whatever wsUrl holds.
        if (apiUri.scheme == "https") {
            return "wss://${apiUri.authority}/ws/signal"
        }
        // Only a loopback signaling host paired with a non-loopback API host is rewritten;
        // otherwise wsUrl comes back unchanged.
        return if ((sigUri.host == "localhost" || sigUri.host == "127.0.0.1")
            && apiUri.host != "localhost" && apiUri.host != "127.0.0.1") {
            val scheme = if (sigUri.scheme == "wss") "wss" else "ws"
            // URI reports -1 when no port is given, and then none is written; the API port is
            // never used in this branch.
            val port = if (sigUri.port != -1) ":${sigUri.port}" else ""
            "$scheme://${apiUri.host}$port${sigUri.path}"
        } else {
            wsUrl
        }
    }
}
