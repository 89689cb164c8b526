/*
 * Kind 0 makes the DeviceInfoScreen.deviceInfo call with a DeviceInfoData and a U.q_2, and any
 * other kind makes the formLabel call with two Strings. Both receive the composer passed to k and
 * the stored flags after bit 1 is set and d_2.Z is applied.
 */
package app.discovery;

import I.d_2;

import app.deviceinfo.DeviceInfoScreen;

import E2.z_2;

/**
 * Restart lambda for the device info composables; {@code kind} selects which one is called again.
 */
public final class DeviceInfoComposable implements R2.e_2 {
    public final int kind;
    public final Object firstArg;
    public final Object secondArg;
    public final int changedFlags;

    /**
     * Parameter order differs from field order: the flags come first, then kind, then the two
     * arguments.
     */
    public DeviceInfoComposable(int changedFlags, int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        Integer changed = (Integer) changedArg;
        switch (this.kind) {
            // The stored arguments are cast only here, so a pair that does not match kind throws
            // ClassCastException when k runs, not at construction.
            case 0:
                changed.getClass();
                int infoFlags = d_2.Z(this.changedFlags | 1);
                DeviceInfoScreen.deviceInfo((DeviceInfoData) this.firstArg, (U.q_2) this.secondArg, composer, infoFlags);
                return z_2.a;
            default:
                changed.intValue();
                int labelFlags = d_2.Z(this.changedFlags | 1);
                DeviceInfoScreen.formLabel((String) this.firstArg, (String) this.secondArg, composer, labelFlags);
                return z_2.a;
        }
    }
}
