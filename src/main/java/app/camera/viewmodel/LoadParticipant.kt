/*
 * Fetches the participant for a saved token, then either drops the saved session or fills the
 * participant fields and starts signaling.
 */
package app.camera.viewmodel

import app.session.StoredSession

/** Restores a saved participant; if the participant has no device token, the saved session is dropped and the flow restarts. */
internal suspend fun loadParticipant(viewModel: AppViewModel, saved: StoredSession) {
    val participant = viewModel.apiClient.fetchParticipant(saved.token)
    // A null participant counts as status new and proceeds with the saved name and class.
    val status = participant?.status ?: "new"
    // Only a fetched participant with a null or empty deviceToken triggers removal; the next step
    // uses the same backCamera and autoReconnect test as joining.
    if (participant != null && participant.deviceToken.isNullOrEmpty()) {
        viewModel.sessionStore.removeSession(viewModel.broadcastId!!)
        viewModel.stepFlow.value = when {
            viewModel.backCamera && viewModel.autoReconnect -> CameraState.MODE_SELECTION
            else -> CameraState.PERMISSIONS
        }
        return
    }
    viewModel.savedSessionId = saved.token
    // Example: bib 12 and name Ann give "#12 Ann"; with neither, the empty string falls back to
    // the saved name.
    val name = participant?.let { listOfNotNull(it.bib?.let { bib -> "#$bib" }, it.name).joinToString(" ") } ?: saved.name
    viewModel.participantName.value = name.ifEmpty { saved.name }
    viewModel.className.value = participant?.classTitle ?: saved.classTitle
    viewModel.participantStatus.value = status
    viewModel.startSignaling(saved.token, status)
    viewModel.stepFlow.value = CameraState.GPS_ACTIVE
}
