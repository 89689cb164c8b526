/*
 * Turns the add-camera form's state holders into at most one onConnect call per invoke. The URL
 * field is checked first and decides the branch. Every other field is read only after the URL
 * passes. Every path returns E2.z_2.a.
 */
package app.discovery;

import I.e0_2;

/**
 * Validates the manual-add form and passes the cleaned values to onConnect. On failure it only sets
 * errorState, and onConnect is not called.
 */
public final class AddCameraAction implements R2.a {
    public final R2.h_2 onConnect;
    public final e0_2 urlState;
    public final e0_2 rememberMeState;
    public final e0_2 usernameState;
    public final e0_2 passwordState;
    public final e0_2 scaleWidthState;
    public final e0_2 labelState;
    public final e0_2 onvifTokenState;
    public final e0_2 errorState;

    public AddCameraAction(R2.h_2 onConnect, e0_2 urlState, e0_2 errorState, e0_2 usernameState, e0_2 passwordState, e0_2 rememberMeState, e0_2 labelState, e0_2 onvifTokenState, e0_2 scaleWidthState) {
        this.onConnect = onConnect;
        this.urlState = urlState;
        this.errorState = errorState;
        this.usernameState = usernameState;
        this.passwordState = passwordState;
        this.rememberMeState = rememberMeState;
        this.labelState = labelState;
        this.onvifTokenState = onvifTokenState;
        this.scaleWidthState = scaleWidthState;
    }

    /**
     * The checks run in a fixed order: emptiness first, then the scheme tests. Only the first
     * failure sets a message, so each call sets at most one error.
     */
    @Override
    public final Object invoke() {
        String url = a3.q_2.P0((String) this.urlState.getValue()).toString();
        // The empty test runs on the processed URL, not the raw field value. A URL that comes back
        // from P0 with length 0 fails here and never reaches the scheme tests.
        if (url.length() == 0) {
            this.errorState.setValue("Please enter a URL");
        } else if (!a3.y_2.n0(url, "rtsp://", true) && !a3.y_2.n0(url, "http://", true) && !a3.y_2.n0(url, "https://", true) && !a3.y_2.n0(url, "rtmp://", true)) {
            this.errorState.setValue("URL must start with rtsp://, http://, or rtmp://");
        } else {
            String username = a3.q_2.P0((String) this.usernameState.getValue()).toString();
            // An empty username becomes null. For example, "" gives null, while "admin" is passed
            // on unchanged.
            String usernameOrNull = username.length() == 0 ? null : username;
            String rawPassword = (String) this.passwordState.getValue();
            // The password is not put through P0 as the URL, username and label are, so any
            // surrounding spaces stay. Only an exactly empty string becomes null.
            String passwordOrNull = rawPassword.length() == 0 ? null : rawPassword;
            // The cast and unboxing assume rememberMeState holds a non-null Boolean. A null value
            // would throw NullPointerException here.
            boolean rememberMe = ((Boolean) this.rememberMeState.getValue()).booleanValue();
            String label = a3.q_2.P0((String) this.labelState.getValue()).toString();
            String labelOrNull = label.length() == 0 ? null : label;
            // The ONVIF token and scale width are passed through as they are, with no trimming or
            // empty-to-null conversion.
            String onvifToken = (String) this.onvifTokenState.getValue();
            // rememberMe is boxed again for the call. The scale width is cast to Integer inline,
            // so a null value is passed on as null.
            this.onConnect.a(url, usernameOrNull, passwordOrNull, Boolean.valueOf(rememberMe), labelOrNull, onvifToken, (Integer) this.scaleWidthState.getValue());
        }
        return E2.z_2.a;
    }
}
