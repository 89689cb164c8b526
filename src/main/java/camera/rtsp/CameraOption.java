/*
 * Immutable description of one selectable camera: an id and label, an IP-camera flag, a URL with
 * optional credentials, and optional width, height, frame rate and scale target. equals() compares
 * all ten fields, and hashCode() folds the same ten fields, so equal options hash alike and the
 * class can serve as a map key or a list-diffing value. toString() prints every field in
 * declaration order.
 */
package camera.rtsp;

import app.ui.dispatch.StringFormat;

import hashing.HashCodes;

import runtime.RuntimeChecks;

public final class CameraOption {

    public final String id;

    public final String label;

    public final boolean isIpCamera;

    public final String url;

    public final String username;

    public final String password;

    /**
     * Boxed so that absent values stay null. equals() treats two nulls as equal, and hashCode()
     * counts a null as 0.
     */
    public final Integer width;

    public final Integer height;

    public final Integer fps;

    public final Integer scaleTargetWidth;

    public CameraOption(String id, String label, boolean isIpCamera, String url, String username, String password, Integer width, Integer height, Integer fps, Integer scaleTargetWidth) {
        this.id = id;
        this.label = label;
        this.isIpCamera = isIpCamera;
        this.url = url;
        this.username = username;
        this.password = password;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.scaleTargetWidth = scaleTargetWidth;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraOption)) {
            return false;
        }
        CameraOption cameraOption = (CameraOption) other;
        // The fields are checked in declaration order, and the first mismatch returns false.
        if (!RuntimeChecks.areEqual(this.id, cameraOption.id)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.label, cameraOption.label)) {
            return false;
        }
        if (this.isIpCamera != cameraOption.isIpCamera) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.url, cameraOption.url)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.username, cameraOption.username)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.password, cameraOption.password)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.width, cameraOption.width)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.height, cameraOption.height)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.fps, cameraOption.fps)) {
            return false;
        }
        if (!RuntimeChecks.areEqual(this.scaleTargetWidth, cameraOption.scaleTargetWidth)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // id.hashCode() is called directly, so a null id makes hashCode() throw a
        // NullPointerException, while every other reference field is null-checked. The running
        // value starts from id's hash times 31.
        int labelHash = HashCodes.combine(this.label, this.id.hashCode() * 31, 31);
        boolean ipCamera = this.isIpCamera;
        int flagHash = StringFormat.hashBoolean(labelHash, 31, ipCamera);
        String url = this.url;
        // Each later field adds its hash, or 0 when null, and the sum is multiplied by 31 before
        // the next field. If url through scaleTargetWidth are all null, the result is
        // flagHash·31^6, wrapping on int overflow.
        int urlHash = (flagHash + (url == null ? 0 : url.hashCode())) * 31;
        String username = this.username;
        int usernameHash = (urlHash + (username == null ? 0 : username.hashCode())) * 31;
        String password = this.password;
        int passwordHash = (usernameHash + (password == null ? 0 : password.hashCode())) * 31;
        Integer width = this.width;
        int widthHash = (passwordHash + (width == null ? 0 : width.hashCode())) * 31;
        Integer height = this.height;
        int heightHash = (widthHash + (height == null ? 0 : height.hashCode())) * 31;
        Integer fps = this.fps;
        int fpsHash = (heightHash + (fps == null ? 0 : fps.hashCode())) * 31;
        Integer scaleTargetWidth = this.scaleTargetWidth;
        // The last field is added without a trailing ×31, which matches the order used in
        // equals().
        return fpsHash + (scaleTargetWidth != null ? scaleTargetWidth.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CameraOption(id=" + this.id + ", label=" + this.label + ", isIpCamera=" + this.isIpCamera + ", url=" + this.url + ", username=" + this.username + ", password=" + this.password + ", width=" + this.width + ", height=" + this.height + ", fps=" + this.fps + ", scaleTargetWidth=" + this.scaleTargetWidth + ")";
    }
}
