package app.camera.viewmodel

import app.signaling.SignalingClient

internal suspend fun collectSignalingMessages(signaling: SignalingClient, viewModel: AppViewModel) {
    // Suspends until the message flow completes or the coroutine is cancelled.
    signaling.messages.collect(viewModel::handleSignalingMessage)
}
