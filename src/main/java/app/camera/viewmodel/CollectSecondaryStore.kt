package app.camera.viewmodel

import app.signaling.SignalingClient

internal suspend fun collectSecondaryStore(store: SignalingClient, viewModel: AppViewModel) {
    // Suspends until the message flow completes or the coroutine is cancelled.
    store.messages.collect(viewModel::handleSignalingMessage)
}
