package app.discovery;

import java.util.List;
import java.util.Set;

import I.q_2;

import I.m_2;

import R2.g_2;

import S2.k_2;

import app.devicelist.DeviceListContent;

import r.c_2;

import app.onvif.DiscoveredDevice;

import E2.z_2;

/**
 * Item content of the device list: one row per device, marked when its key is saved.
 */
public final class LazyItemContent extends k_2 implements g_2 {
    public final List items;
    public final Set savedIds;
    public final R2.c_2 onPick;

    public LazyItemContent(List items, Set savedIds, R2.c_2 onPick) {
        super(4);
        this.items = items;
        this.savedIds = savedIds;
        this.onPick = onPick;
    }

    @Override
    public final Object h(Object scopeArg, Comparable indexArg, Object composerArg, Object changedArg) {
        c_2 itemScope = (c_2) scopeArg;
        int index = ((Number) indexArg).intValue();
        q_2 composer = (q_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        int flags = changed;
        // Bits 4 and 2 record whether the scope changed, and are set only when the caller left
        // bits 6 unset.
        if ((changed & 6) == 0) {
            flags = changed | (composer.g(itemScope) ? 4 : 2);
        }
        int dirty = flags;
        // Bits 32 and 16 record the same for the index.
        if ((changed & 48) == 0) {
            dirty = flags | (composer.e(index) ? 32 : 16);
        }
        // The row is drawn unless both arguments are known unchanged and the composer allows
        // skipping.
        if ((dirty & 147) != 146 || !composer.F()) {
            // The index must lie inside items, or get throws.
            DiscoveredDevice device = (DiscoveredDevice) this.items.get(index);
            composer.Z(2137553009);
            String key = device.fingerprint;
            // An item counts as saved when the set holds its fingerprint.
            boolean saved = this.savedIds.contains(key);
            composer.Z(-762323722);
            boolean inputsChanged = composer.h(saved) | composer.g(this.onPick) | composer.i(device);
            Object remembered = composer.P();
            // The click action is rebuilt only when the saved flag, the callback or the device
            // changes, or when nothing is remembered yet.
            if (inputsChanged || remembered == m_2.a) {
                remembered = new PickDeviceAction(saved, this.onPick, device);
                composer.j0(remembered);
            }
            R2.a onClick = (R2.a) remembered;
            // Each r(false) call closes one of the two groups opened by the Z calls above.
            composer.r(false);
            DeviceListContent.deviceItem(device, saved, onClick, composer, 0);
            composer.r(false);
        } else {
            composer.U();
        }
        return z_2.a;
    }
}
