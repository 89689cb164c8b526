package io.telvalor.field.data

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager

/**
 * The phone's state sent to the server with the device info: battery, network, signal, screen and
 * orientation. Each value is read fresh from its Android service; a value the phone cannot give
 * (no battery broadcast, no Wi-Fi or cellular link, a missing permission) is null.
 */
object DeviceTelemetry {

    data class Snapshot(
        val batteryLevel: Int?,
        val batteryTemperatureC: Float?,
        val isCharging: Boolean?,
        /** "wifi", "cellular", "ethernet", "other" or "none". */
        val networkType: String,
        val wifiRssi: Int?,
        val cellularDbm: Int?,
        val screenOn: Boolean,
        /** "portrait" or "landscape". */
        val orientation: String,
    )

    fun snapshot(context: Context): Snapshot {
        // The battery broadcast is sticky: registering no receiver returns the last one.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        /**
         * A missing broadcast or a missing extra becomes -1, which the level and status checks
         * below read as unknown.
         */
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        /**
         * Int.MIN_VALUE marks a missing temperature, because a small negative number is a real
         * reading below freezing: -5 is -0.5 °C.
         */
        val temperature = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE) ?: Int.MIN_VALUE
        val status = battery?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1

        val networkType = networkType(context)
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        /**
         * The level is scaled to percent with integer division, so 37 on a scale of 50 gives 74. A
         * missing level or a non-positive scale gives null.
         */
        return Snapshot(
            batteryLevel = if (level >= 0 && scale > 0) level * 100 / scale else null,
            // The battery reports tenths of a degree Celsius.
            batteryTemperatureC = if (temperature != Int.MIN_VALUE) temperature / 10f else null,
            isCharging = if (battery != null) {
                // A full battery counts as charging. When the broadcast exists but has no status
                // extra, this is false, not null.
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            } else null,
            networkType = networkType,
            wifiRssi = if (networkType == "wifi") wifiRssi(context) else null,
            cellularDbm = cellularDbm(context),
            screenOn = power.isInteractive,
            orientation = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "landscape"
            } else "portrait",
        )
    }

    /**
     * Any exception from the service, such as a missing permission, gives none.
     */
    private fun networkType(context: Context): String = runCatching {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return@runCatching "none"
        when {
            // Wi-Fi is tested first, so a network with several transports reports wifi.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }.getOrDefault("none")

    @Suppress("DEPRECATION")
    private fun wifiRssi(context: Context): Int? = runCatching {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.connectionInfo?.rssi
    }.getOrNull()

    private fun cellularDbm(context: Context): Int? = runCatching {
        // Android versions before 9 give null. Only the first reported cell's strength is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return@runCatching null
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Unknown signal is reported as Int.MAX_VALUE.
        telephony.signalStrength?.cellSignalStrengths?.firstOrNull()?.dbm?.takeIf { it != Int.MAX_VALUE }
    }.getOrNull()
}
