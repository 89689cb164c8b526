/*
 * Joins a field with this device's info, stores the returned session and three response flags,
 * then picks the next camera step, resuming a saved participant when one exists; joining is
 * cleared in every case.
 */
package app.camera.viewmodel

import androidx.lifecycle.viewModelScope
import app.api.ApiException
import app.json.JsonBuilder
import kotlinx.coroutines.launch

internal suspend fun joinFieldSession(viewModel: AppViewModel, fieldId: String) {
    try {
        val response = viewModel.apiClient.joinField(fieldId, JsonBuilder.deviceInfoJson(viewModel.requireApplication()))
        // A response without a token returns silently, and finally still clears joining.
        val token = response.token ?: return
        // A missing broadcastId or wsStreamerUrl throws here and is reported with the Connection
        // failed prefix.
        viewModel.storeSession(token, response.broadcastId!!, response.wsStreamerUrl!!, response.iceServers)
        viewModel.frontCamera = response.hasPassword == true
        viewModel.backCamera = response.hasParticipants == true
        viewModel.autoReconnect = response.allowGpsDevices != false
        val saved = viewModel.sessionStore.findSession(fieldId)
        when {
            // The resume runs in its own coroutine, so joining is cleared before it finishes and
            // its failures are not caught here.
            saved != null -> viewModel.viewModelScope.launch { loadParticipant(viewModel, saved) }
            viewModel.backCamera && viewModel.autoReconnect -> viewModel.stepFlow.value = CameraState.MODE_SELECTION
            viewModel.frontCamera -> viewModel.stepFlow.value = CameraState.PASSWORD
            else -> viewModel.stepFlow.value = CameraState.PERMISSIONS
        }
    } catch (e: ApiException) {
        viewModel.errorLog.value = e.message
    } catch (e: Exception) {
        viewModel.errorLog.value = "Connection failed: ${e.message}"
    } finally {
        viewModel.joining.value = false
    }
}
