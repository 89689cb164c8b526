/*
 * Posts caller-built JSON text to a fixed URL and decodes the reply as a single
 * ParticipantResponse. Any status outside 2xx is turned into an ApiException. A null body throws
 * IOException whatever the status.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import io.telvalor.field.data.api.ParticipantResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PostParticipantCall(
    private val service: ApiClient,
    private val url: String,
    private val requestJson: String
) {
    /**
     * Each call builds a new request from the same stored url and requestJson, so one instance can
     * be invoked repeatedly.
     */
    suspend operator fun invoke(): ParticipantResponse = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(service.mediaType))
            .header("Content-Type", "application/json")
            .build()

        val response = service.client.newCall(httpRequest).await()
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            // This decode is best-effort, and any exception yields null so that only the fallback
            // chain below decides the text.
            val apiError = try {
                service.json.decodeFromString<ApiError>(responseBody)
            } catch (_: Exception) {
                null
            }
            throw ApiException(
                apiError?.message
                    ?: apiError?.error
                    ?: "Request failed (${response.code})"
            )
        }

        // Runs only for 2xx statuses such as 200 or 201.
        service.json.decodeFromString<ParticipantResponse>(responseBody)
    }
}
