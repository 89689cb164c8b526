/*
 * Replays one of three composable calls on a single captured target, chosen by kind. Kind 0 passes
 * a String to U2.a.i, kind 1 a Q.c_2 to B2.b_2.a, and any other kind an AppViewModel to a3.r_2.a.
 * Each call gets the stored changed value with bit 0 set and run through I.d_2.Z.
 */
package app.camera;

public final class RenderableContent implements R2.Function2 {
    public final int kind;
    public final Object target;
    public final int changed;

    /**
     * Constructor order is changed, kind, target, which differs from the field order.
     */
    public RenderableContent(int changed, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                U2.a.i((String) this.target, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            case 1:
                ((Integer) obj2).intValue();
                // The value in target must be a Q.c_2 instance.
                B2.b_2.a((Q.c_2) this.target, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            default:
                ((Integer) obj2).intValue();
                a3.r_2.a((C2.AppViewModel) this.target, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
        }
    }
}
