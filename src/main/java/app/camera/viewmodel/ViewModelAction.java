/*
 * Turns numbered UI actions into work on AppViewModel. Each invoke reads caseIndex and then does
 * one of three things: forwards to one view model method, writes a state flow directly, or
 * launches a coroutine on the view model's scope. Launched work runs asynchronously and its
 * returned job is discarded, so invoke returns before that work finishes and cannot cancel it.
 * Navigation cases change the screen only by writing cameraState.
 */
package app.camera.viewmodel;

import kotlin.Unit;

import android.content.Intent;

import androidx.lifecycle.ViewModelKt;

import coroutine.CoroutineLauncher;

import flow.StateFlowImpl;

import io.telvalor.field.StreamingService;

import kotlin.jvm.functions.Function0;

import discovery.StateHolder;

import state.ConnectionState;

import app.onvif.OnvifDiscoveryJob;

import app.onvif.MdnsServiceLister;

import app.onvif.DiscoveryScanJob;

import app.webrtc.client.WebRtcClient;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

import participants.Participant;

/**
 * One Function0 type serves many UI actions, and caseIndex selects which one runs. Several indices
 * share an action (2 and 9, 7 and 20, 14 and 19), and any unknown index falls to onRetry. Callers
 * choose by number, so existing indices must keep their meaning. Every branch returns Unit.
 */
public final class ViewModelAction implements Function0 {
    /**
     * Fixed per instance, so a given ViewModelAction always performs the same action each time it
     * is invoked.
     */
    public final int caseIndex;
    public final AppViewModel viewModel;

    public ViewModelAction(AppViewModel appViewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invoke() {
        Participant participant;
        Unit unit = Unit.INSTANCE;
        switch (this.caseIndex) {
            case 0: {
                AppViewModel appViewModel = this.viewModel;
                // Starts the setup coroutine on viewModelScope, which ties its lifetime to the
                // view model rather than to this action.
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(appViewModel), null, 0, new AwaitSetupSuspend(appViewModel, null), 3);
                return unit;
            }
            case 1:
                this.viewModel.sendDeviceInfo();
                return unit;
            case 2:
                this.viewModel.onBack();
                return unit;
            case 3: {
                StateHolder stateHolder = this.viewModel.deviceScanner;
                StateFlowImpl scanning = (StateFlowImpl) stateHolder.scanning;
                // The guard turns a second press during an active scan into a no-op. Raising
                // scanning before any launch means a repeat call on the same thread already sees
                // true.
                if (!((Boolean) scanning.getValue()).booleanValue()) {
                    scanning.updateState(null, Boolean.TRUE);
                    ConnectionState initialState = ConnectionState.INITIAL;
                    StateFlowImpl connectionState = (StateFlowImpl) stateHolder.connectionState;
                    connectionState.getClass();
                    // Resets the scanner's connection state to INITIAL so results from a previous
                    // scan do not carry into the new one.
                    connectionState.updateState(null, initialState);
                    OnvifDiscoveryJob discoveryJob = new OnvifDiscoveryJob(6000L, stateHolder, null);
                    CoroutineScope scope = (CoroutineScope) stateHolder.scope;
                    // Two of the three jobs are stored on the StateHolder. The third,
                    // DiscoveryScanJob, is launched in the same scope without being kept.
                    stateHolder.discoveryJob = CoroutineLauncher.launch(scope, null, 0, discoveryJob, 3);
                    stateHolder.listerJob = CoroutineLauncher.launch(scope, null, 0, new MdnsServiceLister(stateHolder, null), 3);
                    CoroutineLauncher.launch(scope, null, 0, new DiscoveryScanJob(6000L, stateHolder, null), 3);
                }
                return unit;
            }
            case 4:
                this.viewModel.deviceScanner.stopScan();
                return unit;
            case 5:
                this.viewModel.errorMessage.setValue(null);
                return unit;
            case 6: {
                AppViewModel appViewModel = this.viewModel;
                StateFlowImpl isConnecting = appViewModel.isConnecting;
                Boolean bool = Boolean.TRUE;
                isConnecting.getClass();
                // Marks the attempt as connecting and clears the previous connection error before
                // the connect job starts, so the old error is gone while the new attempt runs.
                isConnecting.updateState(null, bool);
                appViewModel.connectionError.setValue(null);
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(appViewModel), null, 0, new ConnectCameraSuspend(appViewModel, null), 3);
                return unit;
            }
            case 7:
                this.viewModel.navigateTo(CameraState.MODE_SELECTION);
                return unit;
            case 8:
                this.viewModel.onRetry();
                return unit;
            case 9:
                this.viewModel.onBack();
                return unit;
            case 10: {
                AppViewModel appViewModel = this.viewModel;
                String participantId = appViewModel.lastParticipantId;
                // Resumes the last participant only if an id was saved and the store still finds
                // it. Otherwise the screen depends on permissions: with both camera and location
                // granted it goes to MODE_SELECTION, and if either is missing it goes to
                // PERMISSIONS.
                if (participantId != null && (participant = appViewModel.participantStore.find(participantId)) != null) {
                    CoroutineLauncher.launch(ViewModelKt.getViewModelScope(appViewModel), null, 0, new LoadParticipant(appViewModel, participant, null), 3);
                } else if (appViewModel.cameraPermissionGranted && appViewModel.locationPermissionGranted) {
                    StateFlowImpl cameraState = appViewModel.cameraState;
                    cameraState.getClass();
                    cameraState.updateState(null, CameraState.MODE_SELECTION);
                } else {
                    StateFlowImpl cameraState = appViewModel.cameraState;
                    cameraState.getClass();
                    cameraState.updateState(null, CameraState.PERMISSIONS);
                }
                return unit;
            }
            case 11:
                this.viewModel.onPrimaryAction();
                return unit;
            case 12:
                this.viewModel.onSecondaryAction();
                return unit;
            case 13: {
                AppViewModel appViewModel = this.viewModel;
                // Teardown order: stop the streaming service, stop GPS, close the WebRTC client,
                // release the media source, and then reset the streaming, reconnecting and status
                // state.
                appViewModel.requireApplication().stopService(new Intent(appViewModel.requireApplication(), StreamingService.class));
                appViewModel.stopGps();
                WebRtcClient webRtcClient = appViewModel.webRTCClient;
                // If webRTCClient was never set this throws, and by then the service stop and
                // stopGps above have already run.
                if (webRtcClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webRTCClient");
                    throw null;
                }
                webRtcClient.close();
                appViewModel.mediaSource.release();
                Boolean bool = Boolean.FALSE;
                StateFlowImpl isStreaming = appViewModel.isStreaming;
                isStreaming.getClass();
                isStreaming.updateState(null, bool);
                StateFlowImpl isReconnecting = appViewModel.isReconnecting;
                isReconnecting.getClass();
                isReconnecting.updateState(null, bool);
                StateFlowImpl statusText = appViewModel.statusText;
                statusText.getClass();
                statusText.updateState(null, "Disconnected");
                String selectedCamera = (String) appViewModel.selectedCamera.getValue();
                // Capture restarts only when a camera is selected, so the preview resumes on that
                // camera before the screen returns to PERMISSIONS.
                if (selectedCamera != null) {
                    appViewModel.startCapture(selectedCamera);
                }
                StateFlowImpl cameraState = appViewModel.cameraState;
                cameraState.getClass();
                cameraState.updateState(null, CameraState.PERMISSIONS);
                return unit;
            }
            case 14:
                this.viewModel.leaveBroadcast();
                return unit;
            case 15:
                this.viewModel.navigateTo(CameraState.JOIN);
                return unit;
            case 16: {
                AppViewModel appViewModel = this.viewModel;
                // Clears any connection error first, so the JOIN screen opens without a message
                // from an earlier attempt.
                appViewModel.connectionError.setValue(null);
                StateFlowImpl cameraState = appViewModel.cameraState;
                cameraState.getClass();
                cameraState.updateState(null, CameraState.JOIN);
                return unit;
            }
            case 17: {
                AppViewModel appViewModel = this.viewModel;
                boolean passwordRequired = appViewModel.passwordRequired;
                StateFlowImpl cameraState = appViewModel.cameraState;
                // A required password sends the user to the PASSWORD screen; otherwise they skip
                // straight to PERMISSIONS.
                if (passwordRequired) {
                    cameraState.getClass();
                    cameraState.updateState(null, CameraState.PASSWORD);
                } else {
                    cameraState.getClass();
                    cameraState.updateState(null, CameraState.PERMISSIONS);
                }
                return unit;
            }
            case 18:
                this.viewModel.joinBroadcast();
                return unit;
            case 19:
                this.viewModel.leaveBroadcast();
                return unit;
            case 20:
                this.viewModel.navigateTo(CameraState.MODE_SELECTION);
                return unit;
            case 21: {
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                // The work is done by ShowModeSelectionSuspend on viewModelScope; invoke itself
                // changes no state.
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(appViewModel), null, 0, new ShowModeSelectionSuspend(appViewModel, null), 3);
                return unit;
            }
            case 22: {
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                // Launches RefreshFieldState asynchronously; any state it changes appears after
                // invoke has returned.
                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(appViewModel), null, 0, new RefreshFieldState(appViewModel, null), 3);
                return unit;
            }
            default:
                this.viewModel.onRetry();
                return unit;
        }
    }
}
