package app.onvif

import app.state.StateHolder
import d3.D
import d3.x_2

/**
 * Executes one ONVIF WS-Discovery probe on the [D.b] dispatcher and hands
 * every newly found [DiscoveredDevice] to a [DeviceSaveContinuation]
 * bound to [scanner].
 */
class OnvifDiscoveryJob(
    private val timeoutMillis: Long,
    private val scanner: StateHolder
) {
    /**
     * Runs the UDP probe, parses replies and hands the unique
     * [DiscoveredDevice] instances to the device callback.
     */
    suspend fun run() {
        // The second argument is passed as null; the continuation is bound only to scanner here.
        val onDevice = DeviceSaveContinuation(scanner, null)
        x_2.y(D.b) {
            // The probe receives this block's scope so it can stop listening once that scope is
            // cancelled.
            OnvifProbe(timeoutMillis, onDevice).run(this)
        }
    }
}
