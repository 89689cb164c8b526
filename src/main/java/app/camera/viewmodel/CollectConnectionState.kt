/*
 * Collects the signaling client's connection-state flow and rewrites the view model's listener,
 * stream, pause and publish-URL values on every emission; the call suspends for as long as the
 * flow keeps collecting.
 */
package app.camera.viewmodel

import app.signaling.SignalingClient

/** Maps the signaling client's connection state into AppViewModel. */
internal suspend fun collectConnectionState(signaling: SignalingClient, viewModel: AppViewModel) {
    signaling.connectionState.collect { state ->
        viewModel.listenerActive.value = state.deviceState == "listener_loading" ||
            state.deviceState == "listener" || state.deviceState == "listener_active"
        // A main stream state of live_busy wins over a full_ready device state, and any other
        // combination reports none.
        viewModel.streamStatus.value = when {
            state.mainStreamState == "live_busy" -> "live-busy"
            state.deviceState == "full_ready" -> "live"
            else -> "none"
        }
        // The pause reason and publish URL are only overwritten with non-empty values, so earlier
        // values survive states that lack them.
        if (state.deviceState == "Paused with Error" && !state.pauseReason.isNullOrEmpty()) {
            viewModel.pauseReason.value = state.pauseReason
        }
        if (!state.publishUrl.isNullOrEmpty()) {
            viewModel.hubPublishUrl = state.publishUrl
        }
    }
}
