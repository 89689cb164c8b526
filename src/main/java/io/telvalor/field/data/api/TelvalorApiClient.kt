/*
 * Wraps the broadcast server's HTTP API and its WebSocket URLs for the field app. Most public
 * suspend methods serialize a request object with the shared Json instance and pass it to post.
 * getParticipantInfo uses get, while fetchParticipants and unbindParticipant repeat the same steps
 * inline. Each path switches to the IO dispatcher, sends the call through one shared OkHttpClient
 * and reads the whole body as text. A non-2xx status becomes ApiException; otherwise the body is
 * decoded into the result type. The base URL is read from the provider on every call, so a changed
 * setting applies to the next request.
 */
package io.telvalor.field.data.api

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class TelvalorApiClient(
    private val baseUrlProvider: () -> String = { "https://broadcast-server.example" }
) {
    // The provider is invoked on each access, so one request may build its URL from a different
    // value than a previous one.
    private val baseUrl: String
        get() = baseUrlProvider()

    // Extra fields in server responses are skipped rather than failing decoding, but missing
    // required fields still throw.
    private val json = Json {
        ignoreUnknownKeys = true
    }

    // Each phase (connect, read, write) gets its own 10-second limit; exceeding one surfaces as an
    // exception from the call.
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    // Used for every request body, including the fixed body sent by unbindParticipant.
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Join a broadcast.
     */
    suspend fun joinBroadcast(code: String, fingerprint: String): JoinResponse {
        val joinRequest = JoinRequest(code, fingerprint)
        val body = json.encodeToString(joinRequest)
        // The response is decoded as JoinResponse; a non-2xx status throws ApiException instead of
        // returning.
        return post(
            url = "$baseUrl/api/join",
            body = body
        )
    }

    /**
     * Join a broadcast with a password.
     */
    suspend fun joinWithPassword(
        code: String,
        password: String,
        fingerprint: String
    ): JoinResponse {
        val joinRequest = JoinPasswordRequest(code, password, fingerprint)
        val body = json.encodeToString(joinRequest)
        return post(
            url = "$baseUrl/api/join/password",
            body = body
        )
    }

    /**
     * Validate a device token.
     */
    suspend fun validateToken(token: String): ValidateResponse {
        val validateRequest = ValidateTokenRequest(token)
        val body = json.encodeToString(validateRequest)
        return post(
            url = "$baseUrl/api/validate-token",
            body = body
        )
    }

    /**
     * Verify password for a broadcast (without fingerprint).
     */
    suspend fun verifyPassword(code: String, password: String): VerifyPasswordResponse {
        val verifyRequest = VerifyPasswordRequest(code, password)
        val body = json.encodeToString(verifyRequest)
        return post(
            url = "$baseUrl/api/join/verify-password",
            body = body
        )
    }

    /**
     * Fetch participants for a broadcast.
     * GET /api/broadcast/{code}/participants
     */
    suspend fun fetchParticipants(broadcastCode: String): ParticipantsResponse {
        // The code is placed into the path as given, without encoding.
        val url = "$baseUrl/api/broadcast/$broadcastCode/participants"

        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).await()
            // A missing body throws IOException before the status is checked, so even an error
            // status with no body surfaces as IOException rather than ApiException.
            val responseBody = response.body?.string() ?: throw IOException("Empty response body")

            if (!response.isSuccessful) {
                // The error body is parsed leniently; non-JSON or mismatched text just drops to
                // the generic message below.
                val error = try {
                    json.decodeFromString<ApiError>(responseBody)
                } catch (e: Exception) {
                    null
                }
                // The message prefers the error field, then message, then a fallback; for example,
                // a 404 with an unparseable body yields "Request failed (404)".
                throw ApiException(
                    response.code,
                    error?.error ?: error?.message ?: "Request failed (${response.code})"
                )
            }

            json.decodeFromString<ParticipantsResponse>(responseBody)
        }
    }

    /**
     * Bind a participant to a device token.
     */
    suspend fun bindParticipant(participantId: String, deviceToken: String): ParticipantResponse {
        val bindRequest = BindParticipantRequest(deviceToken)
        val body = json.encodeToString(bindRequest)
        return post(
            url = "$baseUrl/api/participant/$participantId/bind",
            body = body
        )
    }

    /**
     * Unbind a participant.
     */
    suspend fun unbindParticipant(participantId: String) {
        val url = "$baseUrl/api/participant/$participantId/unbind"

        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .post("{}".toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .build()

            val response = client.newCall(request).await()
            val responseBody = response.body?.string() ?: throw IOException("Empty response body")

            if (!response.isSuccessful) {
                val error = try {
                    json.decodeFromString<ApiError>(responseBody)
                } catch (e: Exception) {
                    null
                }
                throw ApiException(
                    response.code,
                    error?.error ?: error?.message ?: "Request failed (${response.code})"
                )
            }

            // The decoded object is discarded, but decoding still throws if a successful response
            // is not a JSON object.
            json.decodeFromString<JsonObject>(responseBody)
        }
    }

    /**
     * Get participant info.
     */
    suspend fun getParticipantInfo(participantId: String): ParticipantResponse? {
        // Any failure, whether network, HTTP error or bad JSON, becomes null, so callers cannot
        // tell "not found" from "unreachable"; a cancellation still stops the caller.
        return try {
            // With a nullable type argument, a body of literal null decodes to null rather than
            // failing.
            get<ParticipantResponse?>(url = "$baseUrl/api/participant/$participantId/info")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Resolve a WebSocket URL against the configured base URL.
     * If baseUrl is HTTPS, the WSS signaling URL on the base host and port is returned.
     */
    fun resolveWsUrl(wsUrl: String): String {
        // Both strings are parsed as URIs, so malformed input throws URISyntaxException to the
        // caller.
        val baseUri = URI(baseUrl)
        val wsUri = URI(wsUrl)

        // If base is HTTPS, always use WSS
        if (baseUri.scheme == "https") {
            return "wss://${baseUri.authority}/ws/signal"
        }

        // Otherwise, rewrite localhost WS URLs to use baseUrl host
        if (wsUri.host == "localhost" || wsUri.host == "127.0.0.1") {
            if (baseUri.host != "localhost" && baseUri.host != "127.0.0.1") {
                val scheme = if (wsUri.scheme == "wss") "wss" else "ws"
                // URI reports -1 when no port is present, in which case the port is omitted and
                // the scheme default applies.
                val port = if (wsUri.port != -1) ":${wsUri.port}" else ""
                // Only scheme, host, port and path are rebuilt, so any query or fragment on wsUrl
                // is not carried over.
                return "$scheme://${baseUri.host}$port${wsUri.path}"
            }
        }
        return wsUrl
    }

    /**
     * Resolve a GPS WebSocket URL against the configured base URL.
     * Converts /ws/signal to /ws/gps route.
     */
    fun resolveGpsWsUrl(wsUrl: String): String {
        val signalUrl = resolveWsUrl(wsUrl)
        return signalUrl.replace("/ws/signal", "/ws/gps")
    }

    /**
     * Generic POST request.
     */
    private suspend inline fun <reified T> post(url: String, body: String): T {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .post(body.toRequestBody(jsonMediaType))
                .header("Content-Type", "application/json")
                .build()

            val response = client.newCall(request).await()
            // string() reads the whole body into memory, which is why this runs on the IO
            // dispatcher.
            val responseBody = response.body?.string() ?: throw IOException("Empty response body")

            if (!response.isSuccessful) {
                val error = try {
                    json.decodeFromString<ApiError>(responseBody)
                } catch (e: Exception) {
                    null
                }
                throw ApiException(
                    response.code,
                    error?.error ?: error?.message ?: "Request failed (${response.code})"
                )
            }

            // Decoding failures propagate as serialization exceptions, separate from ApiException.
            json.decodeFromString<T>(responseBody)
        }
    }

    /**
     * Generic GET request.
     */
    private suspend inline fun <reified T> get(url: String): T {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).await()
            // Same flow as post without a request body; the result type comes from the caller's
            // reified T.
            val responseBody = response.body?.string() ?: throw IOException("Empty response body")

            if (!response.isSuccessful) {
                val error = try {
                    json.decodeFromString<ApiError>(responseBody)
                } catch (e: Exception) {
                    null
                }
                throw ApiException(
                    response.code,
                    error?.error ?: error?.message ?: "Request failed (${response.code})"
                )
            }

            json.decodeFromString<T>(responseBody)
        }
    }
}
