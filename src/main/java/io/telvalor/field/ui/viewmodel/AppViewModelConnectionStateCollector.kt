/*
 * Maps each WebRTC peer-connection state to the view model's status label and keeps its
 * reconnecting flag in step: the flag is raised when the connection drops and lowered once it
 * connects again.
 */
package io.telvalor.field.ui.viewmodel

import io.telvalor.field.webrtc.WebRTCClient
import kotlinx.coroutines.flow.FlowCollector

internal class AppViewModelConnectionStateCollector(
    private val viewModel: AppViewModel
) : FlowCollector<WebRTCClient.PeerConnectionState> {
    override suspend fun emit(value: WebRTCClient.PeerConnectionState) {
        viewModel._connectionState.value = when (value) {
            WebRTCClient.PeerConnectionState.CONNECTING -> "Connecting..."
            WebRTCClient.PeerConnectionState.CONNECTED -> "Streaming"
            // Here only DISCONNECTED raises the flag; FAILED and CLOSED leave it unchanged.
            WebRTCClient.PeerConnectionState.DISCONNECTED -> {
                viewModel._isReconnecting.value = true
                "Reconnecting..."
            }
            WebRTCClient.PeerConnectionState.FAILED -> "Disconnected"
            WebRTCClient.PeerConnectionState.CLOSED -> "Disconnected"
            WebRTCClient.PeerConnectionState.NEW -> "Connecting..."
        }
        // Only CONNECTED clears the flag.
        if (value == WebRTCClient.PeerConnectionState.CONNECTED) {
            viewModel._isReconnecting.value = false
        }
    }
}
