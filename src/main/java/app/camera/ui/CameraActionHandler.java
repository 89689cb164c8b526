/*
 * Routes camera-screen events to AppViewModel, using one handler instance per caseIndex. Each case
 * casts its argument to the type it expects and updates view model fields such as cameras,
 * selectedCameraId, busy or the error values. Network work is started as a task object
 * (FetchOnvifProfiles, ResolveParticipantToken, JoinFieldSession, PasswordTask) passed to x_2.q.
 * Cases 3 to 5 clear an error value and raise a pending or busy flag before they start their task.
 * A new selection is followed by startCapture for the chosen id, and every case returns z_2.a.
 */
package app.camera.ui;

import a3.q_2;

import app.ui.dispatch.StringFormat;

import app.camera.viewmodel.AppViewModel;
import app.camera.viewmodel.CameraState;
import app.camera.viewmodel.FetchOnvifProfiles;
import app.camera.viewmodel.JoinFieldSession;
import app.camera.viewmodel.PasswordTask;
import app.camera.viewmodel.ResolveParticipantToken;

import app.webrtc.client.WebRtcClient;

import E2.z_2;

import S2.j_2;

import android.app.Application;

import androidx.lifecycle.K_2;

import d3.x_2;

import g3.N_2;

import io.telvalor.field.data.devices.SavedDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.webrtc.Camera2Enumerator;
import org.webrtc.RtpSender;
import org.webrtc.VideoTrack;

import F2.l_2;
import F2.n_2;

import app.onvif.CameraProtocol;
import app.onvif.DiscoveredDevice;

import camera.rtsp.BuiltInCameraSource;
import camera.rtsp.CameraDeviceCompanion;
import camera.rtsp.CameraOption;

import storage.DeviceStore;

import R2.c_2;

/**
 * Camera-screen UI callbacks; {@code caseIndex} selects which view model action an event triggers.
 */
public final class CameraActionHandler implements c_2 {

    /**
     * Shared by all cases; every case reads or writes state on this one view model.
     */
    public final AppViewModel viewModel;
    /**
     * Fixed at construction. Values 0 to 7 select a case, and any other value goes to the default
     * case, which stores the argument as lastError.
     */
    public final int caseIndex;

    public CameraActionHandler(AppViewModel appViewModel, int caseIndex) {
        this.caseIndex = caseIndex;
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0: {
                // Remove a saved camera; saved cameras are listed under a "saved-" prefixed id.
                String cameraId = (String) obj;
                j_2.e("cameraId", cameraId);
                String savedId = q_2.F0(cameraId, "saved-");
                AppViewModel appViewModel = this.viewModel;
                DeviceStore deviceStore = appViewModel.deviceStore;
                deviceStore.getClass();
                Iterable iterable = (Iterable) deviceStore.savedDevices.getValue();
                // Saved devices are dropped by exact id match against savedId, so every stored
                // entry with that id goes; if none match, the same entries are written back.
                ArrayList remainingDevices = new ArrayList();
                for (Object object : iterable) {
                    if (!j_2.a(((SavedDevice) object).id, savedId)) {
                        remainingDevices.add(object);
                    }
                }
                deviceStore.setSavedDevices(remainingDevices);
                // Camera options carry the prefixed id, so for savedId "abc" the option
                // "saved-abc" is removed.
                String namespacedId = "saved-".concat(savedId);
                N_2 cameras = appViewModel.cameras;
                Iterable iterable2 = (Iterable) cameras.getValue();
                ArrayList remainingCameras = new ArrayList();
                for (Object object2 : iterable2) {
                    if (!j_2.a(((CameraOption) object2).id, namespacedId)) {
                        remainingCameras.add(object2);
                    }
                }
                cameras.l(null, remainingCameras);
                N_2 selectedCameraId = appViewModel.selectedCameraId;
                // Selection moves only if the removed camera was the selected one. The new id
                // comes from l_2.s0 on the remaining list, and capture restarts only for a
                // non-null id.
                if (j_2.a(selectedCameraId.getValue(), namespacedId)) {
                    CameraOption first = (CameraOption) l_2.s0((List) cameras.getValue());
                    String selectedId = first != null ? first.id : null;
                    selectedCameraId.k(selectedId);
                    // The value just set is read back, and startCapture is skipped when it is
                    // null, for example when no cameras remain.
                    String currentId = (String) selectedCameraId.getValue();
                    if (currentId != null) {
                        appViewModel.startCapture(currentId);
                    }
                }
                return z_2.a;
            }
            case 1: {
                DiscoveredDevice dev = (DiscoveredDevice) obj;
                j_2.e("dev", dev);
                AppViewModel appViewModel = this.viewModel;
                // The copy below is built even when dev already has a stream URL; only the URL
                // argument differs.
                String streamUrl = dev.streamUrl;
                // Without a stream URL, fall back to the default RTSP port on the device host.
                if (q_2.z0(streamUrl)) {
                    StringBuilder sb = new StringBuilder("rtsp://");
                    String host = dev.host;
                    streamUrl = StringFormat.appendAndBuild(sb, host, ":554/");
                }
                // The copy, not dev, is published as discoveredDevice, so observers see the
                // resolved URL.
                DiscoveredDevice updatedDev = DiscoveredDevice.copy(dev, null, streamUrl, null, 111);
                N_2 discoveredDevice = appViewModel.discoveredDevice;
                discoveredDevice.getClass();
                discoveredDevice.l(null, updatedDev);
                // Profiles are fetched only for ONVIF devices that report a service address; other
                // devices keep just the URL set above.
                if (dev.source == CameraProtocol.ONVIF && dev.onvifXAddr != null) {
                    x_2.q(K_2.h(appViewModel), null, 0, new FetchOnvifProfiles(dev, appViewModel, null), 3);
                }
                return z_2.a;
            }
            case 2: {
                String cameraId = (String) obj;
                j_2.e("it", cameraId);
                AppViewModel appViewModel = this.viewModel;
                N_2 selectedCameraId = appViewModel.selectedCameraId;
                selectedCameraId.getClass();
                selectedCameraId.l(null, cameraId);
                appViewModel.startCapture(cameraId);
                // While streaming, swap the new camera's track into the existing sender.
                if (appViewModel.cameraState.getValue() == CameraState.STREAMING) {
                    // The track is read after startCapture returns, so the sender receives the new
                    // camera's track only if startCapture has already replaced videoTrack.
                    VideoTrack track = appViewModel.videoTrack;
                    if (track != null) {
                        WebRtcClient webRTCClient = appViewModel.webRtcClient;
                        // In STREAMING state with a track but no client, the method does not
                        // return normally.
                        if (webRTCClient == null) {
                            j_2.i("webRTCClient");
                            throw null;
                        }
                        RtpSender sender = webRTCClient.sender;
                        if (sender != null) {
                            // With takeOwnership false the sender does not dispose the track,
                            // which stays held by the view model.
                            sender.setTrack(track, false);
                        }
                    }
                }
                return z_2.a;
            }
            case 3: {
                String participantId = (String) obj;
                j_2.e("participantId", participantId);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 errorFlow = appViewModel.participantError;
                errorFlow.getClass();
                // The previous participant error is cleared and the pending flag raised before the
                // task is launched, so both are already set when ResolveParticipantToken runs.
                errorFlow.k(null);
                N_2 participantPending = appViewModel.participantPending;
                participantPending.getClass();
                Boolean bool = Boolean.TRUE;
                participantPending.l(null, bool);
                x_2.q(K_2.h(appViewModel), null, 0, new ResolveParticipantToken(appViewModel, participantId, null), 3);
                return z_2.a;
            }
            case 4: {
                String code = (String) obj;
                j_2.e("code", code);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 errorMessage = appViewModel.errorMessage;
                errorMessage.getClass();
                errorMessage.k(null);
                N_2 busy = appViewModel.busy;
                busy.getClass();
                Boolean bool = Boolean.TRUE;
                busy.l(null, bool);
                // broadcastId is set synchronously, before JoinFieldSession is started with the
                // same code.
                appViewModel.broadcastId = code;
                x_2.q(K_2.h(appViewModel), null, 0, new JoinFieldSession(appViewModel, code, null), 3);
                return z_2.a;
            }
            case 5: {
                String password = (String) obj;
                j_2.e("password", password);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 errorMessage = appViewModel.errorMessage;
                errorMessage.getClass();
                errorMessage.k(null);
                N_2 busy = appViewModel.busy;
                busy.getClass();
                Boolean bool = Boolean.TRUE;
                busy.l(null, bool);
                // Same clear-then-busy order as case 4, but broadcastId is left untouched.
                x_2.q(K_2.h(appViewModel), null, 0, new PasswordTask(appViewModel, password, null), 3);
                return z_2.a;
            }
            case 6: {
                // Build the camera list: built-in cameras first, then saved devices.
                if ((Boolean) obj) {
                    // Only a true argument rebuilds the list; false leaves every field, scanning
                    // included, unchanged, and a null argument throws on unboxing.
                    AppViewModel appViewModel = this.viewModel;
                    N_2 scanning = appViewModel.scanning;
                    scanning.getClass();
                    Boolean bool = Boolean.TRUE;
                    scanning.l(null, bool);
                    CameraDeviceCompanion companion = BuiltInCameraSource.Companion;
                    Application application = appViewModel.requireApplication();
                    companion.getClass();
                    // A new enumerator is created on each call, so the list reflects the Camera2
                    // devices present at that moment.
                    Camera2Enumerator camera2Enumerator = new Camera2Enumerator(application);
                    String[] cameraNames = camera2Enumerator.getDeviceNames();
                    j_2.d("getDeviceNames(...)", cameraNames);
                    ArrayList builtInCameras = new ArrayList(cameraNames.length);
                    for (String deviceName : cameraNames) {
                        // Each Camera2 device becomes an option whose id is its device name,
                        // labelled "Front camera" or "Back camera", with the saved flag false and
                        // no URL or credentials.
                        String facing = camera2Enumerator.isFrontFacing(deviceName) ? "Front" : "Back";
                        j_2.b(deviceName);
                        builtInCameras.add(new CameraOption(deviceName, facing.concat(" camera"), false, null, null, null, null, null, null, null));
                    }
                    Iterable savedDevices = (Iterable) appViewModel.deviceStore.repository.devices.getValue();
                    ArrayList savedCameras = new ArrayList(n_2.m0(savedDevices, 10));
                    Iterator it = savedDevices.iterator();
                    while (it.hasNext()) {
                        SavedDevice device = (SavedDevice) it.next();
                        // Saved devices get the "saved-" prefixed id that case 0 removes by, plus
                        // their stored URL, credentials, size, frame rate and HTTP port; device id
                        // "7" becomes option "saved-7".
                        savedCameras.add(new CameraOption("saved-" + device.id, device.label, true, device.url, device.username, device.password, device.width, device.height, device.frameRate, device.httpPort));
                    }
                    ArrayList merged = l_2.y0(builtInCameras, savedCameras);
                    N_2 cameraOptions = appViewModel.cameras;
                    cameraOptions.getClass();
                    cameraOptions.l(null, merged);
                    N_2 selectedCameraId = appViewModel.selectedCameraId;
                    // The first built-in camera is selected and captured when any exist, otherwise
                    // the first saved one. With neither, selectedCameraId keeps its previous
                    // value.
                    if (!builtInCameras.isEmpty()) {
                        selectedCameraId.k(((CameraOption) builtInCameras.get(0)).id);
                        appViewModel.startCapture(((CameraOption) builtInCameras.get(0)).id);
                    } else if (!savedCameras.isEmpty()) {
                        selectedCameraId.k(((CameraOption) savedCameras.get(0)).id);
                        appViewModel.startCapture(((CameraOption) savedCameras.get(0)).id);
                    }
                }
                return z_2.a;
            }
            case 7: {
                String cameraId = (String) obj;
                j_2.e("it", cameraId);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 selectedCameraId = appViewModel.selectedCameraId;
                selectedCameraId.getClass();
                // Same as case 2, but the new track is never swapped into a live WebRTC sender.
                selectedCameraId.l(null, cameraId);
                appViewModel.startCapture(cameraId);
                return z_2.a;
            }
            default: {
                String message = (String) obj;
                j_2.e("it", message);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 lastError = appViewModel.lastError;
                lastError.getClass();
                // The message is stored as lastError without clearing busy or any other flag.
                lastError.l(null, message);
                return z_2.a;
            }
        }
    }
}
