package io.telvalor.field.gps

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import kotlin.math.atan2

/**
 * Follows the device's orientation (rotation vector sensor) so the GPS updates can carry the
 * compass heading the streaming camera looks along, not just where the phone is.
 */
class CompassSensor(context: Context) {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    // Device-to-world rotation matrix (east, north, up) of the newest reading; null before one.
    @Volatile private var rotation: FloatArray? = null

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val matrix = FloatArray(9)
            SensorManager.getRotationMatrixFromVector(matrix, event.values)
            rotation = matrix
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }

    fun start() {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensorManager.unregisterListener(listener)
    }

    /**
     * The heading in degrees clockwise from north (0 until 360) that the camera [cameraId] looks
     * along. A back camera looks out of the back of the phone (the device's -Z axis), a front one
     * the opposite way. Null before a reading, and for cameras not fixed to the phone (IP and
     * external cameras), whose direction the phone's orientation says nothing about.
     */
    fun cameraBearing(cameraId: String?): Float? {
        val r = rotation ?: return null
        val facing = try {
            cameraId?.let { cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) }
        } catch (e: Exception) {
            null
        }
        val sign = when (facing) {
            CameraCharacteristics.LENS_FACING_BACK -> -1f
            CameraCharacteristics.LENS_FACING_FRONT -> 1f
            else -> return null
        }
        // The camera's axis in world coordinates is sign * (third column of r); its heading is
        // the angle of its east and north parts.
        val degrees = Math.toDegrees(atan2((sign * r[2]).toDouble(), (sign * r[5]).toDouble())).toFloat()
        return (degrees + 360f) % 360f
    }
}
