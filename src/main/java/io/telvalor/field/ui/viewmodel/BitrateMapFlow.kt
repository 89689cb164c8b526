/*
 * Turns each kbps reading from the source into a display label as it is collected, one label per
 * reading.
 */
package io.telvalor.field.ui.viewmodel

import kotlin.math.round
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BitrateMapFlow(private val source: Flow<Long>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // 1234 becomes round(12.34)/10 = "1.2 Mbps"; 999 stays "999 kbps"; zero or below emits
        // null.
        source.collect { kbps ->
            collector.emit(
                if (kbps <= 0) {
                    null
                } else if (kbps >= 1000) {
                    "${round(kbps / 100.0) / 10.0} Mbps"
                } else {
                    "$kbps kbps"
                }
            )
        }
    }
}
