/*
 * Handles a submitted add-IP-camera form for an AppViewModel. g reads the view model's current
 * discovered device and writes one debug log line of the form values, with nulls shown as "<null>"
 * and the password reduced to its length. It then passes every form value, that device and the
 * view model into a new AddCameraSuspend given to x_2.q, and returns z_2.a.
 */
package app.camera.ui;

import android.util.Log;

import androidx.lifecycle.K_2;

import app.camera.viewmodel.AddCameraSuspend;
import app.camera.viewmodel.AppViewModel;

import app.onvif.DiscoveredDevice;

import app.ui.dispatch.StringFormat;

import d3.x_2;

import E2.z_2;

import R2.i_2;

/** Add-IP-camera form handler: logs the submitted values (password masked) and launches the add-camera task. */
public final class AddIpCameraForm implements i_2 {

    /**
     * Supplies the discovered device read in g and is passed on to each AddCameraSuspend.
     */
    public final AppViewModel viewModel;

    public AddIpCameraForm(AppViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object g(String streamUrl, String username, String password, Boolean save, String label,
                          String passedFingerprint, Object profileToken, Integer passedHttpPort) {
        // Unboxing throws NullPointerException if save is null, so callers must always pass a
        // non-null Boolean.
        boolean saveToLibrary = save;
        // The cast succeeds only when profileToken is a String or null; any other type throws
        // ClassCastException.
        String passedProfileToken = (String) profileToken;
        AppViewModel vm = viewModel;
        // getValue() may return null, so each later read of a dev field checks for null first,
        // while dev itself is passed on unchanged.
        DiscoveredDevice dev = (DiscoveredDevice) (vm.discoveredDevice).getValue();
        String safeUsername = username != null ? username : "<null>";
        // Only password.length() reaches StringFormat.surround, so the password text never enters
        // the log; a null password and an empty one both log as "<empty>".
        String maskedPassword = (password != null && password.length() != 0) ? StringFormat.surround(password.length(), "***(", ")") : "<empty>";
        String safeLabel = label != null ? label : "<null>";
        String safePassedFingerprint = passedFingerprint != null ? passedFingerprint : "<null>";
        // The device's fingerprint is logged as "pending" next to the fingerprint passed with the
        // form, so both values appear in one line.
        String safeDevFingerprint = (dev != null && dev.fingerprint != null) ? dev.fingerprint : "<null>";
        String safeOnvifXAddr = (dev != null && dev.onvifXAddr != null) ? dev.onvifXAddr : "<null>";
        Log.d("AddIpCamera", "form: url=" + streamUrl + " user=" + safeUsername + " pass=" + maskedPassword
            + " save=" + saveToLibrary + " label=" + safeLabel + " fp=" + safePassedFingerprint
            + " pending=" + safeDevFingerprint + " xAddr=" + safeOnvifXAddr);
        // AddCameraSuspend takes the values in a different order from g (fingerprint first, stream
        // URL second, device fourth, view model ninth), so any change here must match its
        // constructor.
        x_2.q(K_2.h(vm), null, 0,
                new AddCameraSuspend(passedFingerprint, streamUrl, label, dev, passedProfileToken, username, password, saveToLibrary, vm, passedHttpPort, null));
        return z_2.a;
    }
}
