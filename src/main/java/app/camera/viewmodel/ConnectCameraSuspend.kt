package app.camera.viewmodel

import android.content.Intent
import android.os.Build
import app.discovery.DeviceInfoData
import app.util.AppLog
import io.telvalor.field.StreamingService
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Connect signaling for the selected camera and start WebRTC. Sends
 * `mic-status` and `gps-status`, transitions state to STREAMING, starts the
 * streaming service and populates [AppViewModel.deviceInfo] with the
 * post-connect device-info card.
 *
 * On any failure but cancellation: emits a toast, logs. [AppViewModel.isConnecting]
 * is reset to false in every case.
 */
internal suspend fun connectCameraSuspend(vm: AppViewModel) {
    try {
        val cameraId = vm.selectedCameraId.value ?: throw Exception("No camera selected")
        val camera = vm.cameraOptions.value.firstOrNull { it.id == cameraId }
        val track = vm.videoTrack ?: throw Exception("Camera not started")

        AppLog.log("AppViewModel", "connect() micEnabled=${vm.micEnabled.value} videoTrack=$track")

        // Both values must be set before connecting; a null throws here and is reported as a
        // connection failure by the catch below.
        val url = vm.streamerUrl!!
        val token = vm.authToken!!
        vm.signaling.url = url
        vm.signaling.token = token
        vm.signaling.shouldReconnect = true
        // The reconnect counter is reset so a new connection starts with a fresh retry budget.
        vm.signaling.reconnectAttempts = 0

        // Connects signaling and reports whether authentication succeeded.
        val authed = vm.signaling.connect()
        if (!authed) throw Exception("Authentication failed")

        AppLog.log("AppViewModel", "Signaling OK, starting WebRTC")

        vm.webRTCClient.connect(track, vm.webRtcOptions)

        AppLog.log("AppViewModel", "WebRTC connect() done")

        if (!vm.micEnabled.value) {
            AppLog.log("WebRTCClient", "Audio muted=true (signaling only)")
        }

        // WebRTC must be connected before the status events are sent, so the receiver gets the mic
        // and GPS state for this session.
        vm.onWebRtcConnected()

        vm.signaling.send(
            event = "mic-status",
            payload = buildJsonObject { put("enabled", JsonPrimitive(vm.micEnabled.value)) }
        )
        vm.signaling.send(
            event = "gps-status",
            payload = buildJsonObject { put("enabled", JsonPrimitive(vm.gpsEnabled.value)) }
        )
        AppLog.log("AppViewModel", "statuses sent mic=${vm.micEnabled.value} gps=${vm.gpsEnabled.value}")
        // GPS updates start only after gps-status has been sent as enabled.
        if (vm.gpsEnabled.value) vm.startGpsUpdates()

        vm.cameraState.value = CameraState.STREAMING
        vm.statusText.value = "Streaming"

        // Start persistent service notification
        val serviceIntent = Intent(vm.application(), StreamingService::class.java).apply {
            putExtra("mode", "streaming")
        }
        vm.application().startForegroundService(serviceIntent)

        // Update device info
        vm.deviceInfo.value = DeviceInfoData(
            deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
            cameraLabel = camera?.label ?: "",
            micLabel = vm.micName.value ?: "Phone microphone",
            gpsStatus = if (vm.gpsEnabled.value) "Active" else "Not available",
            appVersion = "1.0.0-f1636848",
        )
    } catch (e: CancellationException) {
        // A cancelled caller is no failure to show; the cancellation goes on up.
        throw e
    } catch (e: Exception) {
        vm.toasts.show("Connection failed: ${e.message}")
        AppLog.logError("AppViewModel", "Connect failed", e)
    } finally {
        // Runs on success and on every caught failure, so the connecting flag never stays set.
        vm.isConnecting.value = false
    }
}
