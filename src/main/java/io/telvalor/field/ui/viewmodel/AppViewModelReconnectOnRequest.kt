/*
 * Reconnect-request handler that delegates wholly to adminReconnect on the view model.
 */
package io.telvalor.field.ui.viewmodel

internal suspend fun AppViewModel.reconnectOnRequest() {
    adminReconnect()
}
