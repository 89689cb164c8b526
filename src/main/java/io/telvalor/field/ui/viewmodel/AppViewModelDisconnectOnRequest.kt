/*
 * Disconnects, then publishes a false screen-state request whose id is one above the previous.
 */
package io.telvalor.field.ui.viewmodel

import io.telvalor.field.ui.viewmodel.AppViewModel.ScreenStateRequest

internal suspend fun AppViewModel.disconnectOnRequest() {
    disconnect()
    _screenStateRequest.value = ScreenStateRequest(false, _screenStateRequest.value.id + 1)
}
