package io.telvalor.field.discovery

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Combines ONVIF and mDNS scans, run in parallel, into a single device
 * list. Devices are de-duplicated by [DiscoveredDevice.fingerprint],
 * falling back to [DiscoveredDevice.host], so the same camera heard both
 * ways shows up once.
 */
class LanDeviceDiscovery(
    private val context: Context,
    private val scope: CoroutineScope,
) {
    private val _devices = MutableStateFlow<List<DiscoveredDevice>>(emptyList())
    val devices: StateFlow<List<DiscoveredDevice>> = _devices.asStateFlow()

    private val _scanning = MutableStateFlow(false)
    val scanning: StateFlow<Boolean> = _scanning.asStateFlow()

    private var onvifJob: Job? = null
    private var mdnsJob: Job? = null
    private var autoStopJob: Job? = null

    fun start(scanDurationMs: Long = 6000L) {
        // A call while a scan is running is ignored, so jobs are never launched twice.
        if (_scanning.value) return
        _scanning.value = true
        // Each scan starts from an empty list; earlier finds are dropped.
        _devices.value = emptyList()

        onvifJob = scope.launch {
            OnvifDiscovery.scan(timeoutMs = scanDurationMs) { dev -> merge(dev) }
        }
        mdnsJob = scope.launch {
            MdnsDiscovery.scan(context).collect { dev -> merge(dev) }
        }

        // Auto-stop scanning after the scan window; stop() cancels it, so it cannot end a later scan.
        autoStopJob = scope.launch {
            delay(scanDurationMs)
            stop()
        }
    }

    /**
     * Cancels both scans and clears the flag; devices found so far stay listed.
     */
    fun stop() {
        onvifJob?.cancel(); onvifJob = null
        mdnsJob?.cancel(); mdnsJob = null
        autoStopJob?.cancel(); autoStopJob = null
        _scanning.value = false
    }

    private fun merge(dev: DiscoveredDevice) {
        val current = _devices.value
        // Match by fingerprint, then by host; an ONVIF find replaces a non-ONVIF entry,
        // keeping the old name if the new one is blank.
        val existing = current.firstOrNull { it.fingerprint == dev.fingerprint }
            ?: current.firstOrNull { it.host == dev.host }
        // A later mDNS find of a known camera, or a repeat ONVIF find, leaves the list unchanged.
        val next = when {
            existing == null -> current + dev
            dev.source == DiscoveredDevice.Source.ONVIF &&
                existing.source != DiscoveredDevice.Source.ONVIF ->
                current.map {
                    // Identity match replaces only the entry found above, even if another entry is
                    // equal.
                    if (it === existing) dev.copy(displayName = dev.displayName.ifBlank { existing.displayName })
                    else it
                }
            else -> current
        }
        _devices.value = next
    }
}
