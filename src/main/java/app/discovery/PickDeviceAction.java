package app.discovery;

import app.onvif.DiscoveredDevice;

import E2.z_2;

public final class PickDeviceAction implements R2.a {
    public final boolean saved;
    public final R2.c_2 onPick;
    public final DiscoveredDevice device;

    public PickDeviceAction(boolean saved, R2.c_2 onPick, DiscoveredDevice device) {
        this.saved = saved;
        this.onPick = onPick;
        this.device = device;
    }

    @Override
    public final Object invoke() {
        // The pick runs only when the device is not already saved, so tapping a saved device
        // does nothing.
        if (!this.saved) {
            this.onPick.invoke(this.device);
        }
        return z_2.a;
    }
}
