package io.telvalor.field.ui.viewmodel

import io.telvalor.field.gps.GpsModeClient

/**
 * Mirrors the gps-mode client's latitude feed into `_gpsLatitude`.
 */
internal class GpsLatitudeJob(
    private val client: GpsModeClient,
    private val viewModel: AppViewModel
) {
    suspend fun run() {
        // Suspends until the feed ends or the caller is cancelled; newest latitude wins.
        client.latitude.collect { viewModel._gpsLatitude.value = it }
    }
}
