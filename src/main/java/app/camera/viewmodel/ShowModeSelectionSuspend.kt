package app.camera.viewmodel

/**
 * Tear the session down via [AppViewModel.clearSession] and return the UI
 * to MODE_SELECTION.
 */
internal suspend fun showModeSelectionSuspend(vm: AppViewModel) {
    // The session is cleared before the state changes, so the mode-selection screen never appears
    // while the old session is live.
    vm.clearSession()
    vm.cameraState.value = CameraState.MODE_SELECTION
}
