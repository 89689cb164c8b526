/*
 * Holds every argument of CameraScreen.cameraPreview plus two int flag words, so that call can be
 * repeated later from the stored values. Invoking k with a composer calls cameraPreview once with
 * all fields in constructor order. It passes changedFlags with bit 1 forced on and defaultFlags
 * unchanged, each through I.d_2.Z, and returns E2.z_2.a.
 */
package app.camera;

import java.util.List;

import app.discovery.DeviceInfoData;

import ui.CameraScreen;

public final class CameraPreviewContent implements R2.e_2 {
    public final int changedFlags;
    public final int defaultFlags;
    public final R2.a onBack;
    public final R2.a onCancel;
    public final R2.a onConfirm;
    public final R2.a onDismiss;
    public final R2.a onOpen;
    public final R2.c_2 onSelect;
    public final R2.a onRetry;
    public final String subtitle;
    public final String title;
    public final boolean showPreview;
    public final List items;
    public final boolean isLoading;
    public final String hint;
    public final boolean isVisible;
    public final org.webrtc.SurfaceViewRenderer surfaceView;
    public final boolean isEnabled;
    public final DeviceInfoData deviceInfo;
    public final boolean isError;

    /**
     * Parameter order mirrors the cameraPreview argument order used in k, not the field
     * declaration order. Swapping two arguments of the same type, such as the several R2.a
     * callbacks or the booleans, still compiles but silently moves values.
     */
    public CameraPreviewContent(boolean showPreview, String title, boolean isLoading, boolean isEnabled, boolean isVisible, boolean isError, List items, String subtitle, DeviceInfoData deviceInfo, org.webrtc.SurfaceViewRenderer surfaceView, String hint, R2.a onConfirm, R2.a onCancel, R2.c_2 onSelect, R2.a onRetry, R2.a onBack, R2.a onDismiss, R2.a onOpen, int changedFlags, int defaultFlags) {
        this.showPreview = showPreview;
        this.title = title;
        this.isLoading = isLoading;
        this.isEnabled = isEnabled;
        this.isVisible = isVisible;
        this.isError = isError;
        this.items = items;
        this.subtitle = subtitle;
        this.deviceInfo = deviceInfo;
        this.surfaceView = surfaceView;
        this.hint = hint;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onSelect = onSelect;
        this.onRetry = onRetry;
        this.onBack = onBack;
        this.onDismiss = onDismiss;
        this.onOpen = onOpen;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * p0 must be the composer. p1 must be an Integer, or the cast throws.
     */
    @Override
    public final Object k(Object p0, Object p1) {
        I.q_2 composer = (I.q_2) p0;
        ((Integer) p1).intValue();
        // OR-ing 1 sets the lowest bit whatever was captured: a stored 6 becomes 7, and a stored 7
        // stays 7.
        CameraScreen.cameraPreview(this.showPreview, this.title, this.isLoading, this.isEnabled, this.isVisible, this.isError, this.items, this.subtitle, this.deviceInfo, this.surfaceView, this.hint, this.onConfirm, this.onCancel, this.onSelect, this.onRetry, this.onBack, this.onDismiss, this.onOpen, composer, I.d_2.Z(this.changedFlags | 1), I.d_2.Z(this.defaultFlags));
        return E2.z_2.a;
    }
}
