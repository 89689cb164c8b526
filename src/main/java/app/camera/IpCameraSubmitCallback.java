/*
 * Bridges a seven-value form submit to an eight-value onSubmit by inserting the chosen device's
 * fingerprint. The order is fixed: hide the dialog by setting dialogVisible to false, then forward
 * the values, then call onDone.
 */
package app.camera;

public final class IpCameraSubmitCallback implements R2.h_2 {
    public final app.onvif.DiscoveredDevice device;
    public final R2.i_2 onSubmit;
    public final R2.Function0 onDone;
    public final I.e0_2 dialogVisible;

    public IpCameraSubmitCallback(app.onvif.DiscoveredDevice device, R2.i_2 onSubmit, R2.Function0 onDone, I.e0_2 dialogVisible) {
        this.device = device;
        this.onSubmit = onSubmit;
        this.onDone = onDone;
        this.dialogVisible = dialogVisible;
    }

    @Override
    public final Object a(String streamUrl, String username, String password, Boolean save, String label, Object profileToken, Integer httpPort) {
        // profileToken arrives as Object and is cast to String, so a non-String value throws
        // ClassCastException.
        String passedProfileToken = (String) profileToken;
        app.onvif.DiscoveredDevice discoveredDevice = this.device;
        // With no device, fingerprint is null, so onSubmit must accept null as its sixth argument.
        String fingerprint = discoveredDevice != null ? discoveredDevice.fingerprint : null;
        this.dialogVisible.setValue(Boolean.FALSE);
        this.onSubmit.g(streamUrl, username, password, save, label, fingerprint, passedProfileToken, httpPort);
        this.onDone.invoke();
        return E2.Unit.INSTANCE;
    }
}
