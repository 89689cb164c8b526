/*
 * Turns an incoming result into a single callback argument, chosen by kind. Kind 0 reduces a map
 * of permission names to grant flags into one Boolean; any other kind forwards a DiscoveredDevice
 * as it is.
 */
package app.camera;

import java.util.Map;

public final class PermissionResultHandler implements R2.Function1 {
    public final int kind;
    public final R2.Function1 callback;

    public PermissionResultHandler(int kind, R2.Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Map<String, Boolean> map = (Map) obj;
                S2.Intrinsics.e("results", map);
                Boolean bool = Boolean.TRUE;
                // Granted only when both camera and microphone were allowed.
                this.callback.invoke(Boolean.valueOf(S2.Intrinsics.areEqual(map.get("android.permission.CAMERA"), bool) && S2.Intrinsics.areEqual(map.get("android.permission.RECORD_AUDIO"), bool)));
                return E2.Unit.INSTANCE;
            default:
                app.onvif.DiscoveredDevice discoveredDevice = (app.onvif.DiscoveredDevice) obj;
                S2.Intrinsics.e("dev", discoveredDevice);
                this.callback.invoke(discoveredDevice);
                return E2.Unit.INSTANCE;
        }
    }
}
