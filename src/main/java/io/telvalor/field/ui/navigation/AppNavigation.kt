package io.telvalor.field.ui.navigation

import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import io.telvalor.field.camera.CameraOption
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.ui.screens.JoinScreen
import io.telvalor.field.ui.screens.PasswordScreen
import io.telvalor.field.ui.screens.PermissionsScreen
import io.telvalor.field.ui.screens.SplashScreen
import io.telvalor.field.ui.viewmodel.AppViewModel
import io.telvalor.field.ui.viewmodel.addIpCamera

/**
 * Shows the view model's current [screen]. The caller collects the view model's state and passes
 * it in (the parameter order is the one the compiler's restart lambda,
 * AppNavigationContentRestartLambda.kt, replays); what only one screen reads is collected here.
 * Around the screens it keeps the window awake while streaming and tells the view model when the
 * app goes to the background and comes back.
 */
@Composable
fun AppNavigationContent(
    screen: AppViewModel.Screen,
    error: String?,
    isLoading: Boolean,
    cameras: List<CameraOption>,
    microphones: List<String>,
    selectedCameraId: String?,
    selectedMicId: String,
    micEnabled: Boolean,
    gpsEnabled: Boolean,
    permissionsGranted: Boolean,
    isPaused: Boolean,
    isReconnecting: Boolean,
    connectionState: String,
    isScreenLocked: Boolean,
    deviceInfo: DeviceInfoData,
    showDeviceInfo: Boolean,
    resolutionLabel: String?,
    fpsLabel: String?,
    bitrateLabel: String?,
    viewModel: AppViewModel,
) {
    val activity = LocalContext.current as? Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    // The pointer handler is installed once, so it reads the screen through a State.
    val currentScreen = rememberUpdatedState(screen)
    // Advanced by every touch while streaming: the streaming screen's idle timer restarts on it.
    val idleResetTick = remember { mutableLongStateOf(0L) }

    // Keep-screen-on only while streaming; leaving the screen (or the composition) lets it sleep.
    DisposableEffect(screen, activity) {
        if (screen == AppViewModel.Screen.STREAMING) {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        clearKeepScreenOnOnDispose(activity)
    }

    // Backgrounding stops a bare preview and foregrounding restarts it (see the view model).
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> viewModel.onAppBackgrounded()
                Lifecycle.Event.ON_START -> viewModel.onAppForegrounded()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        removeObserverOnDispose(lifecycleOwner, observer)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(activity) {
                awaitPointerEventScope {
                    while (true) keepAwakeOnPointer(activity, idleResetTick, currentScreen)
                }
            },
    ) {
        when (screen) {
            AppViewModel.Screen.SPLASH -> SplashScreen(
                onSessionRestored = viewModel::onSessionRestored,
                onNoSession = { viewModel.navigateTo(AppViewModel.Screen.JOIN) },
                tryRestore = viewModel::tryRestoreSession,
            )
            AppViewModel.Screen.JOIN -> JoinScreen(
                errorMessage = error,
                isLoading = isLoading,
                onJoin = viewModel::joinBroadcast,
            )
            AppViewModel.Screen.PASSWORD -> PasswordScreen(
                error = error,
                isLoading = isLoading,
                onSubmit = viewModel::submitPassword,
                onBack = viewModel::goBack,
            )
            AppViewModel.Screen.PERMISSIONS -> {
                val orientationMode by viewModel.orientationMode.collectAsState()
                val discoveredDevices by viewModel.discoveredDevices.collectAsState()
                val isDiscovering by viewModel.isDiscovering.collectAsState()
                val pending by viewModel.pendingDiscovered.collectAsState()
                PermissionsScreen(
                    permissionsGranted = permissionsGranted,
                    cameras = cameras,
                    microphones = microphones,
                    selectedCameraId = selectedCameraId,
                    selectedMicId = selectedMicId,
                    micOn = micEnabled,
                    gpsOn = gpsEnabled,
                    // connect() runs under the view model's loading flag.
                    isConnecting = isLoading,
                    previewRenderer = viewModel.previewRenderer,
                    onPermissionsResult = { granted -> if (granted) viewModel.onPermissionsGranted() },
                    onSelectCamera = viewModel::selectCamera,
                    onSelectMic = viewModel::selectMic,
                    orientationMode = orientationMode,
                    onSelectOrientation = viewModel::setOrientationMode,
                    onToggleMic = viewModel::toggleMic,
                    onToggleGps = viewModel::toggleGps,
                    onAddIpCamera = { fingerprint, url, username, password, label, save, passthrough, profileToken, scaleTargetWidth ->
                        viewModel.addIpCamera(
                            fingerprint = fingerprint,
                            url = url,
                            username = username,
                            password = password,
                            label = label,
                            save = save,
                            passthrough = passthrough,
                            profileToken = profileToken,
                            scaleTargetWidth = scaleTargetWidth,
                        )
                    },
                    onForgetSavedDevice = viewModel::forgetSavedDevice,
                    onStartDiscovery = viewModel::startLanDiscovery,
                    onStopDiscovery = viewModel::stopLanDiscovery,
                    onPickDiscovered = viewModel::pickDiscoveredDevice,
                    discoveredDevices = discoveredDevices,
                    isDiscovering = isDiscovering,
                    prefilledDevice = pending,
                    prefilledCredentials = pending?.let { viewModel.savedCredentialsFor(it.fingerprint) } ?: ("" to ""),
                    onClearPrefilledDevice = viewModel::clearPendingDiscovered,
                    onConnect = viewModel::connect,
                    // Leaving the setup ends the joined session and returns to the join screen.
                    onBack = viewModel::leave,
                )
            }
            // The screens of the next issue (mode selection, GPS picker, GPS active, streaming)
            // go here; until then these screens show the empty background.
            AppViewModel.Screen.MODE_SELECTION,
            AppViewModel.Screen.GPS_PICKER,
            AppViewModel.Screen.GPS_ACTIVE,
            AppViewModel.Screen.STREAMING -> Unit
        }
    }
}
