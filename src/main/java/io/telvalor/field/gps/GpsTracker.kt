package io.telvalor.field.gps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.signaling.SignalingClient

/**
 * Sends the phone's position to the broadcast over signaling while streaming in camera mode, so
 * the viewer can place the camera on a map and show which way it looks.
 */
class GpsTracker(
    context: Context,
    private val signalingClient: SignalingClient,
    private val cameraBearingSource: () -> Float?,
) {
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // The newest fix, kept so forcePush can resend it without waiting for the next update.
    @Volatile private var lastLocation: Location? = null
    private var started = false

    private val listener = LocationListenerCompat { location ->
        lastLocation = location
        push(location)
    }

    fun start() {
        if (started) return
        started = requestGpsUpdates(appContext, locationManager, listener, TAG)
    }

    fun stop() {
        if (!started) return
        started = false
        LocationManagerCompat.removeUpdates(locationManager, listener)
    }

    /** Resends the newest fix at once, e.g. after a resume or a re-subscription. */
    fun forcePush() {
        lastLocation?.let { push(it) }
    }

    private fun push(location: Location) {
        signalingClient.sendGpsUpdate(
            lat = location.latitude,
            lng = location.longitude,
            accuracy = location.accuracy,
            // An unknown bearing (no compass reading, or an IP camera) is left out of the message.
            bearing = cameraBearingSource() ?: Float.NaN,
        )
    }

    private companion object {
        const val TAG = "GpsTracker"
    }
}

/**
 * Asks the GPS provider for a fix every 5 s, at most one every 2 s, delivered on the main thread.
 * Returns false, requesting nothing, while the location permission is not granted.
 */
internal fun requestGpsUpdates(
    context: Context,
    locationManager: LocationManager,
    listener: LocationListenerCompat,
    tag: String,
): Boolean {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        AppLogger.w(tag, "GPS start skipped: location permission not granted")
        return false
    }
    val request = LocationRequestCompat.Builder(5_000L)
        .setMinUpdateIntervalMillis(2_000L)
        .setQuality(LocationRequestCompat.QUALITY_HIGH_ACCURACY)
        .build()
    return try {
        LocationManagerCompat.requestLocationUpdates(
            locationManager, LocationManager.GPS_PROVIDER, request, listener, Looper.getMainLooper(),
        )
        AppLogger.d(tag, "GPS tracking started")
        true
    } catch (e: Exception) {
        AppLogger.e(tag, "GPS start failed: ${e.message}", e)
        false
    }
}
