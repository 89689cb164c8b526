package app.discovery;

import app.onvif.DiscoveredDevice;

import E2.z_2;

public final class ItemToggleAction implements R2.a {
    public final boolean enabled;
    public final R2.c_2 onToggle;
    public final DiscoveredDevice item;

    public ItemToggleAction(boolean enabled, R2.c_2 onToggle, DiscoveredDevice item) {
        this.enabled = enabled;
        this.onToggle = onToggle;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        // The toggle runs only when the item is not already selected, so tapping a selected item
        // does nothing.
        if (!this.enabled) {
            this.onToggle.invoke(this.item);
        }
        return z_2.a;
    }
}
