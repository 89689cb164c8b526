/*
 * Captures every argument of the video call screen composable, U2.a.f, and replays the call when
 * invoked with a composer. The values cover stream state, text fields, item and option lists, the
 * renderer, connect and device callbacks, and device-scan state. Three changed ints are stored
 * because the call takes three flag words; invoke converts each through I.d_2.Z and passes them
 * last, in order.
 */
package app.camera;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;

public final class VideoCallScreen implements R2.Function2 {
    public final boolean active;
    public final List items;
    public final List options;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final boolean muted;
    public final boolean visible;
    public final SurfaceViewRenderer renderer;
    public final R2.Function1 onTitleChange;
    public final R2.Function1 onSubtitleChange;
    public final R2.Function1 onItemSelect;
    public final R2.Function0 onStart;
    public final R2.Function0 onStop;
    /**
     * The same callback type whose g method takes eight values in IpCameraSubmitCallback.
     */
    public final R2.i_2 onConnect;
    public final R2.Function1 onOptionSelect;
    public final R2.Function0 onOpen;
    public final R2.Function0 onClose;
    public final R2.Function1 onDeviceSelect;
    public final List devices;
    public final boolean scanning;
    public final app.onvif.DiscoveredDevice selectedDevice;
    public final R2.Function0 onScan;
    public final R2.Function0 onDismiss;
    public final R2.Function0 onBack;
    public final int changed;
    public final int changed1;
    public final int changed2;

    /**
     * Parameter order matches the argument order of U2.a.f, and fields pass through unchanged.
     * Reordering one side alone would silently swap same-typed values, such as title and subtitle
     * or the boolean flags.
     */
    public VideoCallScreen(boolean active, List items, List options, String title, String subtitle, boolean enabled, boolean muted, boolean visible, SurfaceViewRenderer renderer, R2.Function1 onTitleChange, R2.Function1 onSubtitleChange, R2.Function1 onItemSelect, R2.Function0 onStart, R2.Function0 onStop, R2.i_2 onConnect, R2.Function1 onOptionSelect, R2.Function0 onOpen, R2.Function0 onClose, R2.Function1 onDeviceSelect, List devices, boolean scanning, app.onvif.DiscoveredDevice selectedDevice, R2.Function0 onScan, R2.Function0 onDismiss, R2.Function0 onBack, int changed, int changed1, int changed2) {
        this.active = active;
        this.items = items;
        this.options = options;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.muted = muted;
        this.visible = visible;
        this.renderer = renderer;
        this.onTitleChange = onTitleChange;
        this.onSubtitleChange = onSubtitleChange;
        this.onItemSelect = onItemSelect;
        this.onStart = onStart;
        this.onStop = onStop;
        this.onConnect = onConnect;
        this.onOptionSelect = onOptionSelect;
        this.onOpen = onOpen;
        this.onClose = onClose;
        this.onDeviceSelect = onDeviceSelect;
        this.devices = devices;
        this.scanning = scanning;
        this.selectedDevice = selectedDevice;
        this.onScan = onScan;
        this.onDismiss = onDismiss;
        this.onBack = onBack;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Integer) obj2).intValue();
        // Only the first word has bit 0 ORed in, while changed1 and changed2 are converted as they
        // are: changed 8 becomes Z(9), but changed1 8 stays Z(8).
        int flags = I.d_2.Z(this.changed | 1);
        int flags1 = I.d_2.Z(this.changed1);
        int flags2 = I.d_2.Z(this.changed2);
        U2.a.f(this.active, this.items, this.options, this.title, this.subtitle, this.enabled, this.muted, this.visible, this.renderer, this.onTitleChange, this.onSubtitleChange, this.onItemSelect, this.onStart, this.onStop, this.onConnect, this.onOptionSelect, this.onOpen, this.onClose, this.onDeviceSelect, this.devices, this.scanning, this.selectedDevice, this.onScan, this.onDismiss, this.onBack, (I.q_2) obj, flags, flags1, flags2);
        return E2.Unit.INSTANCE;
    }
}
