/*
 * Stores every argument of one AppNavigationContent call so that the same call can be run again
 * later. As a function of a Composer and an Int, it can be passed to whatever triggers the repeat,
 * and each invocation replays the stored values.
 */
package io.telvalor.field.ui.navigation

import androidx.compose.runtime.Composer
import io.telvalor.field.ui.components.DeviceInfoData
import io.telvalor.field.ui.viewmodel.AppViewModel

/**
 * Restart lambda for [AppNavigationContent]: holds the captured arguments and
 * calls the content again with the given composer when it recomposes.
 */
class AppNavigationContentRestartLambda(
    val screen: AppViewModel.Screen,
    val error: String,
    val isLoading: Boolean,
    val cameras: List<*>,
    val microphones: List<*>,
    val selectedCameraId: String,
    val selectedMicId: String,
    val micEnabled: Boolean,
    val gpsEnabled: Boolean,
    val permissionsGranted: Boolean,
    val isPaused: Boolean,
    val isReconnecting: Boolean,
    val connectionState: String,
    val isScreenLocked: Boolean,
    val deviceInfo: DeviceInfoData,
    val showDeviceInfo: Boolean,
    val resolutionLabel: String,
    val fpsLabel: String,
    val bitrateLabel: String,
    val viewModel: AppViewModel,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Only the composer and the changed value come from the caller. The changedFlags and
     * defaultFlags captured at construction are reused unchanged on every repeat.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Arguments follow the constructor's order, and AppNavigationContent's result is returned
        // as Any?.
        return AppNavigationContent(
            screen, error, isLoading, cameras, microphones, selectedCameraId, selectedMicId, micEnabled, gpsEnabled, permissionsGranted, isPaused, isReconnecting,
            connectionState, isScreenLocked, deviceInfo, showDeviceInfo, resolutionLabel, fpsLabel, bitrateLabel, viewModel, changedFlags, defaultFlags,
            composer, changed
        )
    }
}
