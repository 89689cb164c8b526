package io.telvalor.field.discovery

/**
 * One camera found via ONVIF or mDNS. ONVIF finds can carry [onvifXAddr]
 * and [onvifProfiles]; both stay empty for other sources.
 */
data class DiscoveredDevice(
    val fingerprint: String,
    val displayName: String,
    val host: String,
    val onvifXAddr: String? = null,
    val streamUrl: String = "",
    val source: Source,
    val onvifProfiles: List<OnvifClient.Profile> = emptyList(),
) {
    /**
     * ONVIF outranks MDNS when one camera is heard both ways; see merge.
     */
    enum class Source { ONVIF, MDNS }
}
