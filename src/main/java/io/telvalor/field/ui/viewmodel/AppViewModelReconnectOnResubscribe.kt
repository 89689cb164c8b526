/*
 * Resubscribe handler that delegates wholly to webrtcReconnect on the view model.
 */
package io.telvalor.field.ui.viewmodel

internal suspend fun AppViewModel.reconnectOnResubscribe() {
    webrtcReconnect()
}
