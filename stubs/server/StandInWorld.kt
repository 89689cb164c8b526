/*
 * Not part of the app: the world MainActivity starts in under Robolectric, for the start command
 * (StartApp) and the UI tests. It runs the stand-in broadcast server and an IP camera (RTSP stream
 * and ONVIF service with its WS-Discovery reply) on 127.0.0.1, points the app's server setting and
 * WS-Discovery target at them, and puts a back and a front camera in Robolectric's CameraManager.
 */
package stubs.server

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.test.core.app.ApplicationProvider
import io.telvalor.field.data.preferences.ServerPreference
import io.telvalor.field.discovery.OnvifDiscovery
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

class StandInWorld(val broadcast: Broadcast = Broadcast()) : ExternalResource() {
    lateinit var server: StandInServer
    lateinit var camera: StandInCamera
    lateinit var onvif: StandInOnvifCamera
    val app: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = StandInServer(broadcast).start()
        camera = StandInCamera().start()
        onvif = StandInOnvifCamera(camera.rtspUrl).start()
        ServerPreference.setLocalBaseUrl(app, server.baseUrl)
        ServerPreference.setSelected(app, ServerPreference.Server.LOCAL)
        OnvifDiscovery.probeAddress = "127.0.0.1"
        OnvifDiscovery.probePort = onvif.discoveryPort
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK)
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT)
    }

    override fun after() {
        onvif.close()
        camera.close()
        server.close()
    }

    private fun addCamera(id: String, facing: Int) {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, facing)
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        listOf(Size(1280, 720), Size(640, 480)).forEach { sizes.addOutputSize(ImageFormat.YUV_420_888, it) }
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, chars)
    }

    /**
     * What a person's "Allow" in the system's permission dialog does: the permissions the app last
     * asked for are granted and the answer goes back to the activity.
     */
    fun allowRequestedPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { 0 }, // PERMISSION_GRANTED
        )
    }

    /** The permissions the setup screen asks for, granted beforehand (as after an earlier "Allow"). */
    fun grantPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
    )
}
