/*
 * Re-emits each frame-rate reading as a whole-number label, truncating fractions (29.97 → "29
 * fps"), or null when not positive.
 */
package io.telvalor.field.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FpsMapFlow(private val source: Flow<Double>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { fps -> collector.emit(if (fps > 0) "${fps.toInt()} fps" else null) }
    }
}
