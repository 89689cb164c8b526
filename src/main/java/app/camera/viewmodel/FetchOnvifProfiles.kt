/*
 * Queries the device's ONVIF endpoint without credentials on the IO dispatcher, then logs any
 * profiles returned and copies them onto the currently selected device.
 */
package app.camera.viewmodel

import android.util.Log
import app.onvif.DiscoveredDevice
import app.onvif.OnvifClient
import app.onvif.ProfilesFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the discovered device's ONVIF profiles and attaches them to the matching selected device. */
internal suspend fun fetchOnvifProfiles(viewModel: AppViewModel, discovered: DiscoveredDevice) {
    val client = OnvifClient(discovered.onvifXAddr, username = null, password = null)
    val profiles = withContext(Dispatchers.IO) { ProfilesFetcher.fetch(client) }
    // An empty result leaves the selected device untouched.
    if (profiles.isNotEmpty()) {
        Log.d("LanDiscovery", "Fetched ${profiles.size} ONVIF profiles: ${profiles.joinToString { "${it.name}(${it.width}x${it.height})" }}")
        val current = viewModel.selectedDevice.value
        // The selection is read again after the fetch and compared by fingerprint, so profiles are
        // never attached to a different device chosen meanwhile.
        if (current != null && current.fingerprint == discovered.fingerprint) {
            viewModel.selectedDevice.value = current.copy(onvifProfiles = profiles)
        }
    }
}
