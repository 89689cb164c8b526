package io.telvalor.field.ui.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import io.telvalor.field.camera.CameraSource
import io.telvalor.field.data.api.IceServerConfig
import io.telvalor.field.debug.AppLogger
import io.telvalor.field.gps.GpsModeClient
import io.telvalor.field.signaling.SignalingClient
import io.telvalor.field.webrtc.WebRTCClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoTrack

class AppViewModel(application: Application) : AndroidViewModel(application) {

    enum class Screen { SPLASH, JOIN, PASSWORD, MODE_SELECTION, GPS_PICKER, GPS_ACTIVE, PERMISSIONS, STREAMING }

    val signalingClient = SignalingClient()
    /**
     * Must be assigned before any reconnect or before the view model is cleared, since those paths
     * use it unguarded.
     */
    lateinit var webRTCClient: WebRTCClient

    private val eglBase = EglBase.create()
    private var previewRenderer: SurfaceViewRenderer? = null
    private var previewVideoTrack: VideoTrack? = null
    private var activeCameraSource: CameraSource? = null
    private var gpsModeClient: GpsModeClient? = null
    private var currentIceServers: List<IceServerConfig>? = null

    internal val _selectedCameraId = MutableStateFlow<String?>(null)
    private val _gpsEnabled = MutableStateFlow(false)
    private var currentWsUrl: String? = null
    internal var currentToken: String? = null
    internal val _screen = MutableStateFlow(Screen.SPLASH)
    internal val _micEnabled = MutableStateFlow(false)
    internal val _isReconnecting = MutableStateFlow(false)

    // ── Screen on/off detection ─────────────────────────────────────────
    // Pushes fresh device info whenever the screen turns on or off.
    private var screenStateReceiver: BroadcastReceiver? = null

    private fun registerScreenStateReceiver() {
        // Registering twice would deliver every screen event twice, so a second call is ignored.
        if (screenStateReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                pushDeviceInfoNow()
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        getContext().registerReceiver(receiver, filter)
        screenStateReceiver = receiver
    }

    private fun unregisterScreenStateReceiver() {
        screenStateReceiver?.let {
            // Unregistering a receiver the context no longer holds throws, and that failure is
            // ignored so clearing the field still happens.
            try { getContext().unregisterReceiver(it) } catch (_: Exception) {}
        }
        screenStateReceiver = null
    }

    data class ScreenStateRequest(val on: Boolean, val id: Long)

    fun onConfigurationOrientationChanged() {
        pushDeviceInfoNow()
    }

    fun onAppBackgrounded() {
        // While streaming, the camera keeps running in the background. Only a bare preview is
        // stopped.
        if (_screen.value == Screen.STREAMING) return
        if (activeCameraSource == null) return
        stopPreview()
    }

    fun onAppForegrounded() {
        if (_screen.value == Screen.STREAMING) return
        // No camera selected means nothing to restore, so the preview stays off.
        val camera = _selectedCameraId.value ?: return
        startPreview(camera)
    }

    private suspend fun fullReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        try {
            // Both the URL and token must already be set; if either is null, the resulting
            // NullPointerException is caught below and only logged.
            val connected = signalingClient.connect(currentWsUrl!!, currentToken!!)
            if (connected) {
                // Rejoins without a video track. Only the mic state and ICE servers carry over.
                webRTCClient.connect(
                    videoTrack = null,
                    micEnabled = _micEnabled.value,
                    iceServers = currentIceServers
                )
            }
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "Full reconnect failed", e)
        }
    }

    internal suspend fun adminReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        delay(1000)
        try {
            webRTCClient.connect(
                videoTrack = previewVideoTrack,
                micEnabled = _micEnabled.value,
                iceServers = currentIceServers,
                videoEncoderFactory = activeCameraSource?.encoderFactory,
                eglBaseContext = eglBase.eglBaseContext
            )
            // The peer connection was rebuilt, so device info and mic and GPS status are sent
            // again afterwards.
            sendDeviceInfo()
            signalingClient.sendMicStatus(_micEnabled.value)
            signalingClient.sendGpsStatus(_gpsEnabled.value)
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "Admin reconnect failed", e)
        } finally {
            // Clears the flag whether or not the connect succeeded.
            _isReconnecting.value = false
        }
    }

    // Like adminReconnect, but reconnects right away without the delay.
    internal suspend fun webrtcReconnect() {
        _isReconnecting.value = true
        webRTCClient.disconnect()
        try {
            webRTCClient.connect(
                videoTrack = previewVideoTrack,
                micEnabled = _micEnabled.value,
                iceServers = currentIceServers,
                videoEncoderFactory = activeCameraSource?.encoderFactory,
                eglBaseContext = eglBase.eglBaseContext
            )
            sendDeviceInfo()
            signalingClient.sendMicStatus(_micEnabled.value)
            signalingClient.sendGpsStatus(_gpsEnabled.value)
        } catch (e: Exception) {
            AppLogger.e("AppViewModel", "WebRTC reconnect failed", e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Capture and the connection are torn down first. The renderer and the EGL context they
        // may draw through are released last.
        stopPreview()
        stopGps()
        gpsModeClient?.disconnect()
        webRTCClient.dispose()
        signalingClient.close()
        previewRenderer?.release()
        eglBase.release()
    }

    companion object

}
