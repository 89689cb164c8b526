package app.onvif

import app.state.StateHolder
import d3.x_2

/**
 * Pauses for [delayMillis], then notifies [scanner] that the wait is over.
 */
class DiscoveryScanJob(
    private val delayMillis: Long,
    private val scanner: StateHolder
) {
    /**
     * Waits for [delayMillis] milliseconds, then calls
     * [StateHolder.onTimeout].
     */
    suspend fun run() {
        // Suspends without blocking a thread; cancellation during the wait skips onTimeout.
        x_2.e(delayMillis)
        scanner.onTimeout()
    }
}
