/*
 * Clears the current session and then rejoins the broadcast, in that order.
 */
package app.camera.viewmodel

internal suspend fun refreshFieldState(viewModel: AppViewModel) {
    viewModel.clearSession()
    viewModel.joinBroadcast()
}
