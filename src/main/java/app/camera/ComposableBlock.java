/*
 * Replays a composable call with captured arguments, picking one of three callees by kind. The
 * first constructor takes kind from the caller, and the second fixes it at 2. Which types target
 * and action must hold depends on kind, because each branch casts them differently.
 */
package app.camera;

public final class ComposableBlock implements R2.Function2 {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final E2.Function action;
    public final int changed;

    /**
     * Kind 0 expects a String target and a Function1 action. Kind 1 expects a DiscoveredDevice
     * target and a Function0 action. Any other value runs the third branch, which casts target to
     * U.q_2.
     */
    public ComposableBlock(Object target, boolean enabled, E2.Function action, int changed, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
        this.action = action;
        this.changed = changed;
    }

    public ComposableBlock(boolean enabled, R2.Function1 action, U.q_2 modifier, int changed) {
        this.kind = 2;
        this.enabled = enabled;
        this.action = action;
        this.target = modifier;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                // changed | 1 sets the low bit before conversion, so a stored 4 becomes Z(5).
                F2.m_2.e((String) this.target, this.enabled, (R2.Function1) this.action, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            case 1:
                ((Integer) obj2).intValue();
                b1.e_2.a((app.onvif.DiscoveredDevice) this.target, this.enabled, (R2.Function0) this.action, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            default:
                ((Integer) obj2).intValue();
                a3.r_2.i(this.enabled, (R2.Function1) this.action, (U.q_2) this.target, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
        }
    }
}
