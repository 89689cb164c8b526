/*
 * Decodes the sub claim from the stored auth JWT and sends it to the API with the participant
 * token. It then fills the participant fields, saves them for the broadcast, starts signaling and
 * moves to GPS_ACTIVE. Any failure sets errorMessage, and gpsLoading is cleared in every case.
 */
package app.camera.viewmodel

import android.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Resolves a participant token using the `sub` claim of the stored auth JWT,
 * then stores the participant and starts signaling. */
internal suspend fun resolveParticipantToken(viewModel: AppViewModel, token: String) {
    try {
        // With no auth token, or a JWT without a second dot-separated segment, the function
        // returns early and only the finally block runs.
        val jwt = viewModel.authToken ?: return
        // The payload segment is decoded as base64url without padding; a missing sub claim becomes
        // an empty string that is still sent.
        val sub = (jwt.split(".").getOrNull(1) ?: return)
            .let { String(Base64.decode(it, Base64.URL_SAFE or Base64.NO_PADDING)) }
            .let { Json.Default.decodeFromString(JsonElement.serializer(), it).jsonObject["sub"]?.jsonPrimitive?.content }.orEmpty()
        val participant = viewModel.apiClient.resolveParticipant(token, sub)
        viewModel.savedSessionId = token
        // Example: bib 7 and name Bo give "#7 Bo"; a name alone gives just the name.
        val name = listOfNotNull(participant.bib?.let { "#$it" }, participant.name).joinToString(" ")
        viewModel.participantName.value = name
        viewModel.className.value = participant.classTitle.orEmpty()
        viewModel.participantStatus.value = participant.status ?: "new"
        // A null broadcastId throws here after the fields above are already set.
        viewModel.sessionStore.saveParticipant(viewModel.broadcastId!!, token, name, participant.classTitle.orEmpty())
        viewModel.startSignaling(token, participant.status ?: "new")
        viewModel.stepFlow.value = CameraState.GPS_ACTIVE
    } catch (e: Exception) {
        viewModel.errorMessage.value = e.message
    } finally {
        viewModel.gpsLoading.value = false
    }
}
