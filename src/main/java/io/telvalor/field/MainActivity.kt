package io.telvalor.field

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import io.telvalor.field.data.preferences.OrientationMode
import io.telvalor.field.ui.navigation.AppNavigationContent
import io.telvalor.field.ui.navigation.noOpOnDispose
import io.telvalor.field.ui.theme.TelvalorFieldTheme
import io.telvalor.field.ui.viewmodel.AppViewModel

/**
 * The launcher activity: the whole UI is Compose, driven by [AppViewModel]. Besides the content it
 * carries what the view model asks of the window: the orientation lock, the server's screen-on/off
 * requests and orientation changes (the manifest keeps the activity alive across them, so a
 * stream is not torn down by a rotation).
 */
class MainActivity : ComponentActivity() {

    /**
     * Built with this activity's Application. The default factory is a process-wide one that keeps
     * the first Application it saw, which a host running several starts in one process (Robolectric)
     * would hand to a later start.
     */
    private val viewModel: AppViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }
    private var lastOrientation = Configuration.ORIENTATION_UNDEFINED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lastOrientation = resources.configuration.orientation
        setContent {
            val orientationMode by viewModel.orientationMode.collectAsState()
            val screenState by viewModel.screenStateRequest.collectAsState()
            LaunchedEffect(orientationMode) { requestedOrientation = orientationMode.toActivityOrientation() }
            // Id 0 is the initial value, not a request; each later request is applied once.
            DisposableEffect(screenState.id) {
                if (screenState.id > 0) {
                    applyScreenState(screenState.on)
                    viewModel.onScreenStateApplied()
                }
                noOpOnDispose()
            }

            val screen by viewModel.screen.collectAsState()
            val error by viewModel.error.collectAsState()
            val isLoading by viewModel.isLoading.collectAsState()
            val cameras by viewModel.cameras.collectAsState()
            val microphones by viewModel.microphones.collectAsState()
            val selectedCameraId by viewModel.selectedCameraId.collectAsState()
            val selectedMicId by viewModel.selectedMicId.collectAsState()
            val micEnabled by viewModel.micEnabled.collectAsState()
            val gpsEnabled by viewModel.gpsEnabled.collectAsState()
            val permissionsGranted by viewModel.permissionsGranted.collectAsState()
            val isPaused by viewModel.isPaused.collectAsState()
            val isReconnecting by viewModel.isReconnecting.collectAsState()
            val connectionState by viewModel.connectionState.collectAsState()
            val isScreenLocked by viewModel.isScreenLocked.collectAsState()
            val deviceInfo by viewModel.deviceInfo.collectAsState()
            val showDeviceInfo by viewModel.showDeviceInfo.collectAsState()
            val resolutionLabel by viewModel.resolutionLabel.collectAsState()
            val fpsLabel by viewModel.fpsLabel.collectAsState()
            val bitrateLabel by viewModel.bitrateLabel.collectAsState()
            TelvalorFieldTheme {
                AppNavigationContent(
                    screen = screen,
                    error = error,
                    isLoading = isLoading,
                    cameras = cameras,
                    microphones = microphones,
                    selectedCameraId = selectedCameraId,
                    selectedMicId = selectedMicId,
                    micEnabled = micEnabled,
                    gpsEnabled = gpsEnabled,
                    permissionsGranted = permissionsGranted,
                    isPaused = isPaused,
                    isReconnecting = isReconnecting,
                    connectionState = connectionState,
                    isScreenLocked = isScreenLocked,
                    deviceInfo = deviceInfo,
                    showDeviceInfo = showDeviceInfo,
                    resolutionLabel = resolutionLabel,
                    fpsLabel = fpsLabel,
                    bitrateLabel = bitrateLabel,
                    viewModel = viewModel,
                )
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != lastOrientation) {
            lastOrientation = newConfig.orientation
            viewModel.onConfigurationOrientationChanged()
        }
    }

    /**
     * "on" turns the screen on (over the lock screen) and keeps it on; "off" drops both, so the
     * screen goes off after the system's timeout.
     */
    private fun applyScreenState(on: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(on)
            setTurnScreenOn(on)
        } else {
            @Suppress("DEPRECATION")
            val wake = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            if (on) window.addFlags(wake) else window.clearFlags(wake)
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun OrientationMode.toActivityOrientation(): Int = when (this) {
        OrientationMode.AUTO -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        OrientationMode.VERTICAL -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        OrientationMode.HORIZONTAL -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
