package io.telvalor.field.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The broadcast's encoding settings, sent with the token validation. Every field is optional: a
 * missing one keeps the device's own choice.
 */
@Serializable
data class EncodingConfig(
    @SerialName("show_device_info") val showDeviceInfo: Boolean? = null,
    val codec: String? = null,
    val fps: Int? = null,
    @SerialName("main_bitrate") val mainBitrate: Int? = null,
    @SerialName("main_bitrate_min") val mainBitrateMin: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
)
