/*
 * Restarts b1.e_2.f with the stored modifier, enabled flag and default flags, passing changedFlags
 * through I.d_2.Z after setting its lowest bit.
 */
package app.discovery;

public final class ModifierWrapperContent implements R2.e_2 {
    public final U.q_2 modifier;
    public final boolean enabled;
    public final int changedFlags;
    public final int defaultFlags;

    public ModifierWrapperContent(U.q_2 modifier, boolean enabled, int changedFlags, int defaultFlags) {
        this.modifier = modifier;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        ((Integer) changedArg).intValue();
        // Setting the low bit turns 6 into 7, and 7 stays 7, before the result goes through
        // I.d_2.Z.
        int changed = I.d_2.Z(this.changedFlags | 1);
        b1.e_2.f(this.modifier, this.enabled, composer, changed, this.defaultFlags);
        return E2.z_2.a;
    }
}
