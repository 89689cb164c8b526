package io.telvalor.field.ui.viewmodel

import android.util.Log
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.discovery.OnvifClient

/**
 * Fetches the ONVIF profiles of a picked discovered device and merges them
 * into `_pendingDiscovered` if that device is still the pending one.
 */
internal class PickDiscoveredDeviceJob(
    private val device: DiscoveredDevice,
    private val savedUser: String?,
    private val savedPass: String?,
    private val viewModel: AppViewModel
) {
    suspend fun run() {
        val client = OnvifClient(device.onvifXAddr!!, savedUser, savedPass)
        val profiles = client.getProfiles()
        // An empty result leaves the pending device unchanged, so profiles already set are never
        // cleared by it.
        if (profiles.isNotEmpty()) {
            Log.d("LanDiscovery", "Fetched ${profiles.size} ONVIF profiles: ${profiles.joinToString { it.displayName() }}")
            // If nothing is pending any more, the fetched profiles are dropped.
            viewModel._pendingDiscovered.value?.let { current ->
                // Only apply if the same device is still pending
                if (current.fingerprint == device.fingerprint) {
                    viewModel._pendingDiscovered.value = current.copy(onvifProfiles = profiles)
                }
            }
        }
    }
}
