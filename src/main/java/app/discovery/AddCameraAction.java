package app.discovery;

import I.e0_2;

/**
 * Validates the manual-add form and passes the cleaned values to onAdd. On failure it only sets
 * errorState, and onAdd is not called.
 */
public final class AddCameraAction implements R2.a {
    public final R2.h_2 onAdd;
    public final e0_2 urlState;
    public final e0_2 useMdnsState;
    public final e0_2 usernameState;
    public final e0_2 passwordState;
    public final e0_2 portState;
    public final e0_2 profileState;
    public final e0_2 vendorState;
    public final e0_2 errorState;

    public AddCameraAction(R2.h_2 onAdd, e0_2 urlState, e0_2 errorState, e0_2 usernameState, e0_2 passwordState, e0_2 useMdnsState, e0_2 profileState, e0_2 vendorState, e0_2 portState) {
        this.onAdd = onAdd;
        this.urlState = urlState;
        this.errorState = errorState;
        this.usernameState = usernameState;
        this.passwordState = passwordState;
        this.useMdnsState = useMdnsState;
        this.profileState = profileState;
        this.vendorState = vendorState;
        this.portState = portState;
    }

    @Override
    public final Object invoke() {
        // The URL is trimmed before the checks, so a value made only of whitespace counts as
        // empty.
        String it = a3.q_2.P0((String) this.urlState.getValue()).toString();
        if (it.length() == 0) {
            this.errorState.setValue("Please enter a URL");
        } else if (!a3.y_2.n0(it, "rtsp://", true) && !a3.y_2.n0(it, "http://", true) && !a3.y_2.n0(it, "https://", true) && !a3.y_2.n0(it, "rtmp://", true)) {
            this.errorState.setValue("URL must start with rtsp://, http://, or rtmp://");
        } else {
            String profile = a3.q_2.P0((String) this.usernameState.getValue()).toString();
            String usernameOrNull = profile.length() == 0 ? null : profile;
            // The password is not trimmed, so leading or trailing spaces are kept. Only an empty
            // value becomes null.
            String rawPassword = (String) this.passwordState.getValue();
            String passwordOrNull = rawPassword.length() == 0 ? null : rawPassword;
            boolean useMdns = ((Boolean) this.useMdnsState.getValue()).booleanValue();
            String profile2 = a3.q_2.P0((String) this.profileState.getValue()).toString();
            String profileOrNull = profile2.length() == 0 ? null : profile2;
            // Vendor and port are passed through as they are, with no trimming or empty-to-null
            // conversion.
            String vendor = (String) this.vendorState.getValue();
            this.onAdd.a(it, usernameOrNull, passwordOrNull, Boolean.valueOf(useMdns), profileOrNull, vendor, (Integer) this.portState.getValue());
        }
        return E2.z_2.a;
    }
}
