/*
 * Posts JSON text given at construction to a fixed URL and decodes a 2xx reply as a
 * ValidateResponse. The error path tries to read a structured ApiError from the same body text and
 * falls back to the HTTP status code when that fails.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import io.telvalor.field.data.api.ValidateResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class PostValidateCall(
    private val service: ApiClient,
    private val url: String,
    private val requestJson: String
) {
    suspend operator fun invoke(): ValidateResponse = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(service.mediaType))
            .header("Content-Type", "application/json")
            .build()

        val response = service.client.newCall(httpRequest).await()
        // The body can be read only once, so the single string here serves both the error path and
        // the success decode.
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            val apiError = try {
                service.json.decodeFromString<ApiError>(responseBody)
            } catch (_: Exception) {
                null
            }
            // For example, a 400 whose body decodes with only error set reports that error text,
            // and a 400 with an unparsable body reports "Request failed (400)".
            throw ApiException(
                apiError?.message
                    ?: apiError?.error
                    ?: "Request failed (${response.code})"
            )
        }

        service.json.decodeFromString<ValidateResponse>(responseBody)
    }
}
