/*
 * Posts caller-supplied JSON text to a fixed URL and decodes a 2xx reply as a JoinResponse. The
 * ApiClient supplies the HTTP client, the body media type and the Json decoder. Reading, status
 * checking and decoding all happen inside invoke on the IO dispatcher.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import io.telvalor.field.data.api.JoinResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * requestJson is sent verbatim and is not parsed here, so its shape is the caller's
 * responsibility.
 */
class PostJoinCall(
    private val service: ApiClient,
    private val url: String,
    private val requestJson: String
) {
    suspend operator fun invoke(): JoinResponse = withContext(Dispatchers.IO) {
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
            // For example, a 409 with a body whose message field is set surfaces that text, and
            // with only error set it surfaces error instead.
            throw ApiException(
                apiError?.message
                    ?: apiError?.error
                    ?: "Request failed (${response.code})"
            )
        }

        service.json.decodeFromString<JoinResponse>(responseBody)
    }
}
