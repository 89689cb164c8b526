/*
 * Loads the broadcast's participant classes and moves to the GPS picker; gpsLoading is cleared
 * either way.
 */
package app.camera.viewmodel

internal suspend fun fetchParticipants(viewModel: AppViewModel) {
    try {
        // A null broadcastId throws here and ends up in errorMessage.
        val response = viewModel.apiClient.fetchParticipants(viewModel.broadcastId!!)
        viewModel.classes.value = response.classes
        viewModel.stepFlow.value = CameraState.GPS_PICKER
    } catch (e: Exception) {
        viewModel.errorMessage.value = e.message
    } finally {
        viewModel.gpsLoading.value = false
    }
}
