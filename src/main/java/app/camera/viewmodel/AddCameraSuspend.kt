package app.camera.viewmodel

import android.util.Log
import camera.rtsp.CameraOption
import app.devices.DiscoverySource
import app.onvif.DisableOsdResult
import app.onvif.DiscoveredDevice
import app.onvif.OnvifClient
import app.onvif.StreamInfo
import io.telvalor.field.data.devices.SavedDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Add a camera to the camera list and select it.
 *
 * When [device] has an ONVIF address and its fingerprint matches the one
 * derived from [cachedId] / [url], the stream URL is resolved via ONVIF
 * `GetStreamUri` and the camera's OSD text overlays are disabled. Otherwise
 * [url] is used verbatim. With [savePassword] the camera is also stored in
 * the saved devices.
 */
internal suspend fun addCameraSuspend(
    cachedId: String?,
    url: String,
    name: String?,
    device: DiscoveredDevice?,
    profileToken: String?,
    username: String,
    password: String,
    savePassword: Boolean,
    vm: AppViewModel,
    httpPort: Int?,
) {
    // Without a cached id the fingerprint is derived from the lower-cased URL, so the same URL
    // typed in different case maps to the same camera and the ONVIF match below can only succeed
    // when the device carries that same derived value.
    val fingerprint = cachedId ?: "url-${url.lowercase().hashCode()}"
    // A blank name counts as no name; the label then shows at most 30 characters of the URL after
    // its scheme.
    val label = name?.takeIf { it.isNotBlank() } ?: "IP: ${url.substringAfter("://").take(30)}"

    // ONVIF resolution runs only when the device is the one this fingerprint names and has an
    // ONVIF address; any other case keeps the form URL.
    val onvifMatched = device?.fingerprint == fingerprint && device?.onvifXAddr != null
    Log.d("AddIpCamera", "fp=$fingerprint onvifResolve=$onvifMatched selectedProfile=${profileToken ?: "<auto>"}")
    val resolvedUrl: String = if (!onvifMatched) {
        Log.d("AddIpCamera", "using form URL as-is: $url")
        url
    } else {
        val onvifDevice = device!!
        val onvif = OnvifClient(onvifDevice.onvifXAddr!!, username, password)
        val canonical: StreamInfo? = withContext(Dispatchers.IO) {
            if (profileToken == null) onvif.resolveDefaultStream() else onvif.resolveStreamUri(profileToken)
        }
        Log.d("AddIpCamera", "ONVIF GetStreamUri result: ${canonical?.url ?: "<null — fell back to $url>"}")
        // Disable the camera's on-screen text overlays.
        val osd: DisableOsdResult = withContext(Dispatchers.IO) { onvif.disableOverlay() }
        Log.d("AddIpCamera", "ONVIF OSD disable: found=${osd.textConfigsFound} deleted=${osd.textConfigsDeleted} errors=${osd.errors}")
        // A null GetStreamUri result falls back to the form URL, while the OSD disable above is
        // still attempted either way.
        canonical?.url ?: url
    }
    Log.d("AddIpCamera", "resolvedUrl=$resolvedUrl")

    // The source is read from the fingerprint prefix, so fingerprints derived from the URL always
    // count as MANUAL.
    val source = when {
        fingerprint.startsWith("onvif-") -> DiscoverySource.ONVIF
        fingerprint.startsWith("mdns-") -> DiscoverySource.MDNS
        else -> DiscoverySource.MANUAL
    }

    // Per-stream metadata from the chosen profile, falling back to the
    // device's first profile.
    val chosenProfile = device?.onvifProfiles?.firstOrNull { it.token == profileToken }
        ?: device?.onvifProfiles?.firstOrNull()
    val videoWidth  = chosenProfile?.width
    val videoHeight = chosenProfile?.height
    // A zero or negative frame rate is stored as unknown (null) rather than as a value.
    val videoFps    = chosenProfile?.fps?.takeIf { it > 0 }

    if (savePassword) {
        val saved = SavedDevice(
            fingerprint = fingerprint, name = label, url = resolvedUrl,
            username = username, password = password, source = source,
            videoWidth = videoWidth, videoHeight = videoHeight, videoFps = videoFps,
            httpPort = httpPort,
        )
        // Any saved entry with the same fingerprint is dropped before appending, so saving again
        // replaces the entry instead of adding a duplicate.
        vm.deviceRepository.save(vm.deviceRepository.devices.value.filter { it.fingerprint != saved.fingerprint } + saved)
    }

    val selectedCamera = CameraOption(
        id = "saved-$fingerprint",
        label = label,
        isSaved = true,
        url = resolvedUrl,
        username = username,
        password = password,
        videoWidth = videoWidth,
        videoHeight = videoHeight,
        videoFps = videoFps,
        httpPort = httpPort,
    )
    // The camera is added to the list even when the password is not saved; an existing option with
    // the same id is replaced and the new one goes to the end.
    vm.cameraOptions.value = vm.cameraOptions.value.filter { it.id != selectedCamera.id } + selectedCamera
    vm.selectedCameraId.value = selectedCamera.id
    vm.selectCamera(selectedCamera.id)
}
