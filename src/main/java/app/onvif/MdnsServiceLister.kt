package app.onvif

import android.content.Context
import app.state.StateHolder
import app.webrtc.client.SignalingHandler

/**
 * Builds a callback flow around [MdnsDiscovery] and collects its results
 * into a [SignalingHandler] bound to [contextHolder].
 */
class MdnsServiceLister(
    private val contextHolder: StateHolder
) {
    /**
     * Starts mDNS discovery with the holder's context and collects the
     * resulting flow until it completes.
     */
    suspend fun run() {
        val context = contextHolder.context as Context
        // The flow is cold: discovery starts only when it is collected, once per collection.
        val resolved = g3.c_2({ producer ->
            MdnsDiscovery(context).run(producer)
        }, I2.j_2.h, -2, 1)
        // Collection suspends until the flow completes, which happens when the producer scope
        // closes.
        resolved.j(SignalingHandler(3, contextHolder))
    }
}
