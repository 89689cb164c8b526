package io.telvalor.field.ui.viewmodel

import android.util.Log

import androidx.lifecycle.viewModelScope

import io.telvalor.field.camera.CameraOption
import io.telvalor.field.data.devices.DeviceRegistry
import io.telvalor.field.data.devices.SavedDevice
import io.telvalor.field.discovery.DiscoveredDevice
import io.telvalor.field.discovery.OnvifClient

import kotlinx.coroutines.launch

/**
 * Optional `pendingAtCall`: callers that pass nothing use the pending discovered device.
 */
internal fun AppViewModel.addIpCamera(
    fingerprint: String? = null,
    url: String,
    username: String? = null,
    password: String? = null,
    label: String? = null,
    save: Boolean = true,
    passthrough: Boolean = false,
    profileToken: String? = null,
    scaleTargetWidth: Int? = null,
    pendingAtCall: DiscoveredDevice? = _pendingDiscovered.value
) {
    // pendingAtCall's default is read when the function is called, so a later change to the
    // pending device does not affect this launch.
    viewModelScope.launch {
        // Without an explicit fingerprint the id comes from the URL, so re-adding the same URL
        // reuses the same id and saved entry.
        val fingerprint = fingerprint ?: DeviceRegistry.urlFingerprint(url)
        val label = label?.takeIf { it.isNotBlank() } ?: "IP: ${url.substringAfter("://").take(30)}"
        val pending = pendingAtCall
        // ONVIF resolution only applies to the pending device this call refers to,
        // and only when it exposes an ONVIF XAddr.
        val isOnvifPath = pending != null && pending.fingerprint == fingerprint && pending.onvifXAddr != null

        Log.d("AddIpCamera", "fp=$fingerprint onvifResolve=$isOnvifPath selectedProfile=${profileToken ?: "<auto>"}")

        // Resolve the stream URL.
        //
        // For ONVIF devices we ask the camera via GetStreamUri for the URL of
        // the selected profile (or its default profile when none is selected),
        // and disable its time overlays.
        //
        // For everything else the form's URL is used verbatim.
        val resolvedUrl = if (!isOnvifPath) {
            Log.d("AddIpCamera", "using form URL as-is: $url")
            url
        } else {
            // isOnvifPath already proved pending and its XAddr are non-null.
            val client = OnvifClient(pending!!.onvifXAddr!!, username, password)
            val resolved = if (profileToken != null) client.resolveStreamUri(profileToken) else client.resolveStreamUri()
            Log.d("AddIpCamera", "ONVIF GetStreamUri result: ${resolved?.url ?: "<null — fell back to $url>"}")
            val osdResult = client.disableTimeOverlays()
            Log.d("AddIpCamera", "ONVIF OSD disable: found=${osdResult.found} deleted=${osdResult.deleted} errors=${osdResult.errors}")
            // A null GetStreamUri result keeps the form URL, so the camera is still added.
            resolved?.url ?: url
        }
        Log.d("AddIpCamera", "resolvedUrl=$resolvedUrl")

        // Quality tuning runs only for an explicitly chosen profile, never for the auto default.
        if (isOnvifPath && profileToken != null) {
            val client = OnvifClient(pending!!.onvifXAddr!!, username, password)
            val optRes = client.optimizeStreamQuality(profileToken)
            Log.w(
                "AddIpCamera",
                "ONVIF optimize($profileToken): gov=${optRes.govLengthSet} br=${optRes.bitrateSet} errors=${optRes.errors}",
            )
        }

        // Source follows the fingerprint prefix; any other prefix counts as MANUAL.
        val source = when {
            fingerprint.startsWith("onvif-") -> SavedDevice.Source.ONVIF
            fingerprint.startsWith("mdns-") -> SavedDevice.Source.MDNS
            else -> SavedDevice.Source.MANUAL
        }

        // Surface the selected profile's metadata, falling back to the first profile.
        val profiles = pending?.onvifProfiles
        // An unmatched or null token falls back to the first profile, whose size and fps are then
        // reported.
        val selectedProfile = profiles?.firstOrNull { it.token == profileToken } ?: profiles?.firstOrNull()
        val profileWidth = selectedProfile?.width
        val profileHeight = selectedProfile?.height
        // Non-positive fps is stored as unknown (null) instead of 0.
        val profileFps = selectedProfile?.fps?.takeIf { it > 0 }

        if (save) {
            deviceRegistry.save(
                SavedDevice(
                    fingerprint = fingerprint,
                    label = label,
                    url = resolvedUrl,
                    username = username,
                    password = password,
                    source = source,
                    width = profileWidth,
                    height = profileHeight,
                    fps = profileFps,
                    scaleTargetWidth = scaleTargetWidth,
                ),
            )
        }

        // The option is built and previewed even when save is false.
        val option = CameraOption(
            id = "saved-$fingerprint",
            label = label,
            isIpCamera = true,
            url = resolvedUrl,
            username = username,
            password = password,
            width = profileWidth,
            height = profileHeight,
            fps = profileFps,
            scaleTargetWidth = scaleTargetWidth,
            passthrough = passthrough,
        )
        // Drops any option with the same id first, so re-adding replaces it and moves it to the
        // end.
        _cameras.value = _cameras.value.filter { it.id != option.id } + option
        _selectedCameraId.value = option.id
        startPreview(option.id)
    }
}
