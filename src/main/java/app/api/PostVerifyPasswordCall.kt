/*
 * Posts caller-supplied JSON text to a fixed URL and decodes a 2xx reply as a
 * VerifyPasswordResponse. Request building, the status check and decoding follow the same order as
 * the other call classes here, so a change to that shared pattern must be made in each of them.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import io.telvalor.field.data.api.VerifyPasswordResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * requestJson is held for the life of the instance and is sent unchanged on every invoke.
 */
class PostVerifyPasswordCall(
    private val service: ApiClient,
    private val url: String,
    private val requestJson: String
) {
    suspend operator fun invoke(): VerifyPasswordResponse = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .post(requestJson.toRequestBody(service.mediaType))
            .header("Content-Type", "application/json")
            .build()

        val response = service.client.newCall(httpRequest).await()
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            // A status outside 2xx never reaches the success decode, because the throw below
            // always leaves invoke.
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

        // If a 2xx body cannot be decoded into VerifyPasswordResponse, the decoder's exception
        // propagates to the caller.
        service.json.decodeFromString<VerifyPasswordResponse>(responseBody)
    }
}
