/*
 * Copies each longitude from the gps-mode client into the view model's `_gpsLongitude`; run
 * suspends until that collection ends or is cancelled.
 */
package io.telvalor.field.ui.viewmodel

import io.telvalor.field.gps.GpsModeClient

/** See [GpsLatitudeJob]. */
internal class GpsLongitudeJob(
    private val client: GpsModeClient,
    private val viewModel: AppViewModel
) {
    suspend fun run() {
        client.longitude.collect { viewModel._gpsLongitude.value = it }
    }
}
