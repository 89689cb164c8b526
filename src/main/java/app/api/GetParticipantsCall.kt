/*
 * Performs a GET on a fixed URL and decodes the whole reply as one ParticipantsResponse object.
 * Work moves to the IO dispatcher, and failures surface either as IOException for a missing body
 * or as ApiException for a status outside 2xx.
 */
package app.api

import app.network.await
import io.telvalor.field.data.api.ApiError
import io.telvalor.field.data.api.ParticipantsResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.Request

class GetParticipantsCall(
    private val service: ApiClient,
    private val url: String
) {
    suspend operator fun invoke(): ParticipantsResponse = withContext(Dispatchers.IO) {
        val httpRequest = Request.Builder()
            .url(url)
            .get()
            .build()

        val response = service.client.newCall(httpRequest).await()
        val responseBody = response.body?.string() ?: throw IOException("Empty response body")

        if (!response.isSuccessful) {
            // Any decode failure here is swallowed, so a non-JSON error page still falls back to
            // the status-code message.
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

        // A success body of the wrong shape throws out of invoke rather than returning partial
        // data.
        service.json.decodeFromString<ParticipantsResponse>(responseBody)
    }
}
