/*
 * Sends a GET to a URL fixed at construction and decodes the reply as a list of
 * ParticipantResponse, using the shared ApiClient's HTTP client and Json instance. A status
 * outside 2xx becomes an ApiException carrying the best message the error body offers.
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

class GetParticipantListCall(
    private val service: ApiClient,
    private val url: String
) {
    suspend operator fun invoke(): List<ParticipantResponse> = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .get()
            .build()

        val response = service.client.newCall(httpRequest).await()
        // The body is read before the status check so that an error reply's text can feed the
        // message, and a null body throws IOException.
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            val apiError = try {
                service.json.decodeFromString<ApiError>(responseBody)
            } catch (_: Exception) {
                null
            }
            // For example, a 502 whose body is an HTML page yields "Request failed (502)".
            throw ApiException(
                apiError?.message
                    ?: apiError?.error
                    ?: "Request failed (${response.code})"
            )
        }

        service.json.decodeFromString<List<ParticipantResponse>>(responseBody)
    }
}
