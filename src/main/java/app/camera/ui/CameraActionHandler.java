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

    public final AppViewModel viewModel;
    public final int caseIndex;

    public CameraActionHandler(AppViewModel appViewModel, int i) {
        this.caseIndex = i;
        this.viewModel = appViewModel;
    }

    /**
     * The argument type depends on caseIndex; a mismatched handler fails with a
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.caseIndex) {
            case 0:
                // Remove a saved camera; saved cameras are listed under a "saved-" prefixed id.
                String cameraId = (String) obj;
                j_2.e("cameraId", cameraId);
                // Strips the prefix if present, so "saved-7" and "7" both remove the device with
                // id 7.
                String savedId = q_2.F0(cameraId, "saved-");
                AppViewModel CameraViewModel = this.viewModel;
                DeviceStore ds = CameraViewModel.deviceStore;
                ds.getClass();
                Iterable iterable = (Iterable) ds.savedDevices.getValue();
                ArrayList arrayList = new ArrayList();
                for (Object object : iterable) {
                    if (!j_2.a(((SavedDevice) object).id, savedId)) {
                        arrayList.add(object);
                    }
                }
                ds.setSavedDevices(arrayList);
                // Re-prefixing after stripping matches the list id whichever form the caller
                // passed.
                String namespacedId = "saved-".concat(savedId);
                N_2 MutableStateFlowVar = CameraViewModel.cameras;
                Iterable iterable2 = (Iterable) MutableStateFlowVar.getValue();
                ArrayList arrayList2 = new ArrayList();
                for (Object object2 : iterable2) {
                    if (!j_2.a(((CameraOption) object2).id, namespacedId)) {
                        arrayList2.add(object2);
                    }
                }
                MutableStateFlowVar.l(null, arrayList2);
                N_2 MutableStateFlow = CameraViewModel.selectedCameraId;
                // Only when the removed camera was selected does selection move to the first
                // remaining entry, or to null when the list is empty; capture restarts only for a
                // non-null id.
                if (j_2.a(MutableStateFlow.getValue(), namespacedId)) {
                    CameraOption first = (CameraOption) l_2.s0((List) MutableStateFlowVar.getValue());
                    String selectedId = first != null ? first.id : null;
                    MutableStateFlow.k(selectedId);
                    String selectedId2 = (String) MutableStateFlow.getValue();
                    if (selectedId2 != null) {
                        CameraViewModel.startCapture(selectedId2);
                    }
                }
                return z_2.a;
            case 1:
                DiscoveredDevice dev = (DiscoveredDevice) obj;
                j_2.e("dev", dev);
                AppViewModel CameraViewModel2 = this.viewModel;
                String str = dev.streamUrl;
                // Without a stream URL, fall back to the default RTSP port on the device host.
                if (q_2.z0(str)) {
                    StringBuilder sb = new StringBuilder("rtsp://");
                    String str2 = dev.host;
                    str = StringFormat.appendAndBuild(sb, str2, ":554/");
                }
                // The updated copy is published before the profile fetch starts, so the fetch sees
                // the filled-in URL.
                DiscoveredDevice updatedDev = DiscoveredDevice.copy(dev, null, str, null, 111);
                N_2 MutableStateFlow2 = CameraViewModel2.discoveredDevice;
                MutableStateFlow2.getClass();
                MutableStateFlow2.l(null, updatedDev);
                // Profiles are fetched only for ONVIF devices that have an xAddr; other devices
                // keep the built URL.
                if (dev.source == CameraProtocol.ONVIF && dev.onvifXAddr != null) {
                    x_2.q(K_2.h(CameraViewModel2), null, 0, new FetchOnvifProfiles(dev, CameraViewModel2, null), 3);
                }
                return z_2.a;
            case 2:
                String cameraId2 = (String) obj;
                j_2.e("it", cameraId2);
                AppViewModel CameraViewModel3 = this.viewModel;
                N_2 MutableStateFlow3 = CameraViewModel3.selectedCameraId;
                MutableStateFlow3.getClass();
                MutableStateFlow3.l(null, cameraId2);
                CameraViewModel3.startCapture(cameraId2);
                // While streaming, swap the new camera's track into the existing sender.
                if (CameraViewModel3.cameraState.getValue() == CameraState.STREAMING) {
                    VideoTrack track = CameraViewModel3.videoTrack;
                    if (track != null) {
                        WebRtcClient webRTCClient = CameraViewModel3.webRtcClient;
                        // A STREAMING state with a track but no client is treated as an error and
                        // throws.
                        if (webRTCClient == null) {
                            j_2.i("webRTCClient");
                            throw null;
                        }
                        RtpSender sender = webRTCClient.sender;
                        if (sender != null) {
                            // The sender is reused rather than renegotiated; with no sender the
                            // new track is not sent.
                            sender.setTrack(track, false);
                        }
                    }
                }
                return z_2.a;
            case 3:
                String participantId = (String) obj;
                j_2.e("participantId", participantId);
                AppViewModel appViewModel = this.viewModel;
                appViewModel.getClass();
                N_2 errorFlow = appViewModel.participantError;
                errorFlow.getClass();
                // The previous error is cleared and pending is set before the lookup starts, so
                // the UI never shows a stale error while it waits.
                errorFlow.k(null);
                N_2 MutableStateFlow5 = appViewModel.participantPending;
                MutableStateFlow5.getClass();
                Boolean bool = Boolean.TRUE;
                MutableStateFlow5.l(null, bool);
                x_2.q(K_2.h(appViewModel), null, 0, new ResolveParticipantToken(appViewModel, participantId, null), 3);
                return z_2.a;
            case 4:
                String code = (String) obj;
                j_2.e("code", code);
                AppViewModel appViewModel2 = this.viewModel;
                appViewModel2.getClass();
                N_2 MutableStateFlow6 = appViewModel2.errorMessage;
                MutableStateFlow6.getClass();
                MutableStateFlow6.k(null);
                N_2 MutableStateFlow7 = appViewModel2.busy;
                MutableStateFlow7.getClass();
                Boolean bool2 = Boolean.TRUE;
                MutableStateFlow7.l(null, bool2);
                // The code is stored on the view model before the join task runs, so the task and
                // later steps can read it.
                appViewModel2.broadcastId = code;
                x_2.q(K_2.h(appViewModel2), null, 0, new JoinFieldSession(appViewModel2, code, null), 3);
                return z_2.a;
            case 5:
                String password = (String) obj;
                j_2.e("password", password);
                AppViewModel appViewModel3 = this.viewModel;
                appViewModel3.getClass();
                N_2 MutableStateFlow8 = appViewModel3.errorMessage;
                MutableStateFlow8.getClass();
                MutableStateFlow8.k(null);
                N_2 MutableStateFlow9 = appViewModel3.busy;
                MutableStateFlow9.getClass();
                Boolean bool3 = Boolean.TRUE;
                // Busy is raised before launch; the launched task is what must clear it.
                MutableStateFlow9.l(null, bool3);
                x_2.q(K_2.h(appViewModel3), null, 0, new PasswordTask(appViewModel3, password, null), 3);
                return z_2.a;
            case 6:
                // Build the camera list: built-in cameras first, then saved devices.
                if ((Boolean) obj) {
                    AppViewModel appViewModel4 = this.viewModel;
                    N_2 MutableStateFlow10 = appViewModel4.scanning;
                    MutableStateFlow10.getClass();
                    Boolean bool4 = Boolean.TRUE;
                    MutableStateFlow10.l(null, bool4);
                    CameraDeviceCompanion other = BuiltInCameraSource.Companion;
                    Application application = appViewModel4.requireApplication();
                    other.getClass();
                    Camera2Enumerator camera2Enumerator = new Camera2Enumerator(application);
                    String[] cameraNames = camera2Enumerator.getDeviceNames();
                    j_2.d("getDeviceNames(...)", cameraNames);
                    ArrayList arrayList3 = new ArrayList(cameraNames.length);
                    for (String str3 : cameraNames) {
                        String facing = camera2Enumerator.isFrontFacing(str3) ? "Front" : "Back";
                        j_2.b(str3);
                        // Built-in entries use the raw Camera2 device name as id and have no URL
                        // or credentials.
                        arrayList3.add(new CameraOption(str3, facing.concat(" camera"), false, null, null, null, null, null, null, null));
                    }
                    Iterable iterable3 = (Iterable) appViewModel4.deviceStore.repository.devices.getValue();
                    ArrayList arrayList4 = new ArrayList(n_2.m0(iterable3, 10));
                    Iterator it = iterable3.iterator();
                    while (it.hasNext()) {
                        SavedDevice device = (SavedDevice) it.next();
                        // Saved entries get the "saved-" prefix, which the removal case relies on
                        // to tell them apart.
                        arrayList4.add(new CameraOption("saved-" + device.id, device.label, true, device.url, device.username, device.password, device.width, device.height, device.frameRate, device.httpPort));
                    }
                    ArrayList merged = l_2.y0(arrayList3, arrayList4);
                    N_2 cameraOptions = appViewModel4.cameras;
                    cameraOptions.getClass();
                    cameraOptions.l(null, merged);
                    N_2 MutableStateFlow12 = appViewModel4.selectedCameraId;
                    // A built-in camera is preferred for the first selection; a saved device is
                    // chosen only when none exist. With neither, the selection stays as it was.
                    if (!arrayList3.isEmpty()) {
                        MutableStateFlow12.k(((CameraOption) arrayList3.get(0)).id);
                        appViewModel4.startCapture(((CameraOption) arrayList3.get(0)).id);
                    } else if (!arrayList4.isEmpty()) {
                        MutableStateFlow12.k(((CameraOption) arrayList4.get(0)).id);
                        appViewModel4.startCapture(((CameraOption) arrayList4.get(0)).id);
                    }
                }
                return z_2.a;
            case 7:
                String cameraId3 = (String) obj;
                j_2.e("it", cameraId3);
                AppViewModel appViewModel5 = this.viewModel;
                appViewModel5.getClass();
                N_2 MutableStateFlow13 = appViewModel5.selectedCameraId;
                MutableStateFlow13.getClass();
                MutableStateFlow13.l(null, cameraId3);
                appViewModel5.startCapture(cameraId3);
                return z_2.a;
            // Every caseIndex of 8 or more stores its string in lastError.
            default:
                String cameraId4 = (String) obj;
                j_2.e("it", cameraId4);
                AppViewModel appViewModel6 = this.viewModel;
                appViewModel6.getClass();
                N_2 MutableStateFlow14 = appViewModel6.lastError;
                MutableStateFlow14.getClass();
                MutableStateFlow14.l(null, cameraId4);
                return z_2.a;
        }
    }
}
