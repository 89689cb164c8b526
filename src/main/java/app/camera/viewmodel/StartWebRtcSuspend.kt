package app.camera.viewmodel

/**
 * Collect the WebRTC client's event flow; this never returns normally.
 */
internal suspend fun startWebRtcSuspend(vm: AppViewModel) {
    // Only PAUSED triggers a toast; every other emitted state is ignored here.
    vm.webRTCClient.events.collect { state ->
        if (state == CameraState.PAUSED) vm.toasts.show("Controller paused")
    }
}
