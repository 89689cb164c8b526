package io.telvalor.field.data.devices

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * An IP camera the person saved, with its credentials and the stream's size and frame rate when its
 * ONVIF profile gave them. [fingerprint] is its id: a discovered device's fingerprint (`onvif-...`,
 * `mdns-...`) or one derived from the URL by [DeviceRegistry.urlFingerprint]. A [hidden] device stays
 * saved but is left out of the camera list.
 */
@Serializable
data class SavedDevice(
    val fingerprint: String,
    val label: String,
    val url: String,
    val username: String? = null,
    val password: String? = null,
    val source: Source = Source.MANUAL,
    val width: Int? = null,
    val height: Int? = null,
    val fps: Int? = null,
    val scaleTargetWidth: Int? = null,
    val hidden: Boolean = false,
) {
    /** How the camera was found: typed in by hand, or picked from an ONVIF or mDNS discovery. */
    enum class Source { MANUAL, ONVIF, MDNS }
}

/**
 * The saved IP cameras, kept as one JSON list in SharedPreferences so they survive restarts, and
 * published through [devices] so the camera list follows every change. One entry per fingerprint.
 */
class DeviceRegistry(context: Context) {
    private val prefs = context.getSharedPreferences("saved_devices", Context.MODE_PRIVATE)
    /**
     * Unknown keys are skipped, so a list written with extra fields still loads. Fields missing
     * from old entries take their defaults.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The list is read once, at construction. A stored value that does not decode makes the
     * constructor throw.
     */
    private val _devices = MutableStateFlow(load())
    val devices: StateFlow<List<SavedDevice>> = _devices.asStateFlow()

    fun find(fingerprint: String): SavedDevice? = _devices.value.firstOrNull { it.fingerprint == fingerprint }

    /** Saving a fingerprint again replaces its entry, which moves to the end of the list. */
    fun save(device: SavedDevice) {
        store(_devices.value.filter { it.fingerprint != device.fingerprint } + device)
    }

    fun save(fingerprint: String, url: String, label: String, username: String?, password: String?) {
        save(SavedDevice(fingerprint = fingerprint, label = label, url = url, username = username, password = password))
    }

    /**
     * Removing an unknown fingerprint stores the unchanged list again.
     */
    fun remove(fingerprint: String) {
        store(_devices.value.filter { it.fingerprint != fingerprint })
    }

    private fun load(): List<SavedDevice> =
        prefs.getString(KEY_DEVICES, null)?.let { json.decodeFromString<List<SavedDevice>>(it) } ?: emptyList()

    private fun store(list: List<SavedDevice>) {
        // apply() writes to disk later, but the flow gets the new list at once, so observers do
        // not wait on storage.
        prefs.edit().putString(KEY_DEVICES, json.encodeToString(list)).apply()
        _devices.value = list
    }

    /**
     * String.hashCode can be negative, so an id like url--1234 is a valid urlFingerprint.
     */
    companion object {
        private const val KEY_DEVICES = "devices"

        /**
         * The id of a camera added by URL alone. The URL is lower-cased first, so the same address
         * typed in another case is the same saved camera.
         */
        fun urlFingerprint(url: String): String = "url-${url.lowercase().hashCode()}"
    }
}
