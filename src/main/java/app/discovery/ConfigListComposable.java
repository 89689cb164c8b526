/*
 * Stores every argument of a DeviceListContent.deviceList call, and k later makes that call with
 * them and with the composer it is given. Only the flags are changed on the way: bit 1 is set and
 * the result passes through d_2.Z.
 */
package app.discovery;

import java.util.List;
import java.util.Set;

import I.q_2;

import I.d_2;

import app.devicelist.DeviceListContent;

import E2.z_2;

/**
 * Restart lambda for the device list composable.
 */
public final class ConfigListComposable implements R2.e_2 {
    public final boolean allowCustom;
    public final List items;
    public final Set selectedIds;
    public final R2.a onSelect;
    public final R2.a onRemove;
    public final R2.c_2 onItemAction;
    public final R2.a onAdd;
    public final int changedFlags;

    public ConfigListComposable(boolean allowCustom, List items, Set selectedIds, R2.a onSelect,
                             R2.a onRemove, R2.c_2 onItemAction, R2.a onAdd, int changedFlags) {
        this.allowCustom = allowCustom;
        this.items = items;
        this.selectedIds = selectedIds;
        this.onSelect = onSelect;
        this.onRemove = onRemove;
        this.onItemAction = onItemAction;
        this.onAdd = onAdd;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        // A non-Integer changedArg fails the cast on the next line with ClassCastException, and a
        // null one fails with NullPointerException; its value is never read.
        q_2 composer = (q_2) composerArg;
        ((Integer) changedArg).getClass();
        // Sets bit 1 on a copy only, so the stored changedFlags keeps its constructed value for
        // any later call.
        int flags = d_2.Z(this.changedFlags | 1);
        DeviceListContent.deviceList(this.allowCustom, this.items, this.selectedIds, this.onSelect, this.onRemove, this.onItemAction, this.onAdd, composer, flags);
        return z_2.a;
    }
}
