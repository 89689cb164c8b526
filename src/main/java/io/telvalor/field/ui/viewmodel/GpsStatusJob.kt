package io.telvalor.field.ui.viewmodel

import io.telvalor.field.gps.GpsModeClient

/**
 * Mirrors the gps-mode client's status feed into `_gpsParticipantStatus`.
 */
internal class GpsStatusJob(
    private val client: GpsModeClient,
    private val viewModel: AppViewModel
) {
    suspend fun run() {
        // Suspends until the feed ends or the caller is cancelled; each value overwrites the last.
        client.status.collect { viewModel._gpsParticipantStatus.value = it }
    }
}
