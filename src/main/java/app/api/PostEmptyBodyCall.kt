/*
 * Posts the fixed JSON text {} to a URL and, on a 2xx status, requires the reply to parse as a
 * JSON object. The flow matches the other call classes: build the request, await it through the
 * shared client, read the body, turn a status outside 2xx into an ApiException, then decode.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PostEmptyBodyCall(
    private val service: ApiClient,
    private val url: String
) {
    /**
     * Fixed body text, since this call takes no fields from the caller.
     */
    private val requestJson: String = "{}"

    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(service.mediaType))
            .header("Content-Type", "application/json")
            .build()

        val response = service.client.newCall(httpRequest).await()
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            val apiError = try {
                service.json.decodeFromString<ApiError>(responseBody)
            } catch (_: Exception) {
                null
            }
            // The error message is taken from message first, then error, then the bare status
            // code.
            throw ApiException(
                apiError?.message
                    ?: apiError?.error
                    ?: "Request failed (${response.code})"
            )
        }

        // Decoded only to require a JSON object reply; the value is discarded.
        service.json.decodeFromString<JsonObject>(responseBody)
    }
}
