/*
 * Holds the app's screen, camera list and camera selection as state flows, and adds IP cameras to
 * that list. Adding a camera logs the form inputs, then in a coroutine builds an IpCameraSource,
 * can save it to the device registry, puts a CameraOption into the list, selects it and starts its
 * preview. A pending discovered device, when set, supplies a fallback fingerprint and label.
 */
package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.res.Configuration
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.telvalor.field.camera.BuiltInCameraSource
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.camera.IpCameraSource
import io.telvalor.field.data.api.EncodingConfig
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.data.preferences.OrientationPreference
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.discovery.LanDeviceDiscovery
import io.telvalor.field.webrtc.WebRTCClient
import io.telvalor.field.webrtc.WebRTCConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class AppViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    companion object { private const val TAG = "AppViewModel" }

    private val deviceRegistry = DeviceRegistry(application)
    private val lanDiscovery = LanDeviceDiscovery(application, viewModelScope)

    /**
     * Discovered device whose values addIpCamera uses as fallbacks; null means no fallback.
     * addIpCamera reads it but does not clear it.
     */
    private val _pendingDiscovered = MutableStateFlow<DiscoveredDevice?>(null)
    /**
     * Starts at SPLASH.
     */
    private val _screen = MutableStateFlow(Screen.SPLASH)

    /**
     * Camera choices; addIpCamera keeps ids unique by replacing any entry with the same id.
     */
    private val _cameras = MutableStateFlow<List<CameraOption>>(emptyList())
    private val _selectedCameraId = MutableStateFlow<String?>(null)
    private val _selectedMicId = MutableStateFlow<String?>(null)

    // ── Streaming state ───────────────────────────────────────────────────────

    private var activeCameraSource: CameraSource? = null
    private var previewRenderer: SurfaceViewRenderer? = null
    private var previewVideoTrack: org.webrtc.VideoTrack? = null
    /** Last applied capture ceiling (width, height); 0 until one has been applied. */
    private var currentCaptureMaxWidth = 0; private var currentCaptureMaxHeight = 0;


    /**
     * Returns before the camera is built, because the rest of the work runs in viewModelScope.
     */
    fun addIpCamera(
        url: String,
        username: String? = null,
        password: String? = null,
        save: Boolean = false,
        label: String? = null,
        fingerprint: String? = null,
        profileToken: String? = null,
        scaleTargetWidth: Int? = null,
        passthrough: Boolean = true,
    ) {
        // Read once, before the coroutine starts, so the log shows the device that was pending at
        // call time.
        val pending = _pendingDiscovered.value
        // Form inputs as the dialog handed them in. The password itself is
        // never logged, only `***(N)` to confirm it was populated.
        val passwordDesc = when {
            // Null and empty passwords both log as "<empty>", so the log cannot tell them apart.
            password.isNullOrEmpty() -> "<empty>"
            else -> "***(${password.length})"
        }
        android.util.Log.d(
            "AddIpCamera",
            "form: url=$url user=${username ?: "<null>"} pass=$passwordDesc " +
                "save=$save label=${label ?: "<null>"} fp=${fingerprint ?: "<null>"} " +
                "pending=${pending?.fingerprint ?: "<null>"} xAddr=${pending?.onvifXAddr ?: "<null>"}",
        )
        viewModelScope.launch {
            // If peerConnectionFactory is null, the coroutine ends here, and nothing is saved,
            // listed or selected.
            val source = IpCameraSource(
                getContext(), peerConnectionFactory ?: return@launch, eglBase, url, username, password,
                scaleTargetWidth = scaleTargetWidth,
                h264Passthrough = passthrough,
            )
            // Fallback order is the argument, then the pending device, then the URL's hashCode in
            // hex; for example, a hashCode of 255 gives "ff", and a negative one keeps a leading
            // "-".
            val cameraFingerprint = fingerprint ?: pending?.fingerprint ?: url.hashCode().toString(16)
            // Runs before the option is listed; the registry entry is keyed by the fingerprint,
            // and its label falls back to the fingerprint itself.
            if (save) {
                deviceRegistry.save(
                    fingerprint = cameraFingerprint,
                    url = url,
                    label = label ?: cameraFingerprint,
                    username = username,
                    password = password,
                )
            }
            val option = CameraOption(
                id = if (save) "saved-$cameraFingerprint" else "ip-${url.hashCode()}",
                label = label ?: pending?.displayName ?: url.removePrefix("rtsp://").substringBefore("/"),
                source = source,
                fingerprint = cameraFingerprint,
            )
            // Replace an existing entry with the same id instead of adding a duplicate.
            _cameras.value = _cameras.value.filter { it.id != option.id } + option
            // The new camera becomes the selection, and its preview starts under the same id.
            _selectedCameraId.value = option.id
            startPreview(option.id)
        }
    }

}
