package io.telvalor.field.ui.components

/**
 * What the device info panel shows while streaming. Empty until a stream starts, and the GPS status
 * reads "Not available" until GPS runs, so the panel never shows a blank status.
 */
data class DeviceInfoData(
    val deviceName: String = "",
    val cameraLabel: String = "",
    val micLabel: String = "",
    val gpsStatus: String = "Not available",
    val appVersion: String = "",
)
