/*
 * Replays one of two composable calls with arguments captured at construction, and the constructor
 * used fixes kind to 0 or 1. invoke takes the composer as its first argument; the Integer second
 * argument is unboxed and not otherwise used.
 */
package app.camera;

public final class ButtonContent implements R2.Function2 {
    public final int kind;
    public final R2.Function0 onClick;
    public final Object label;
    /**
     * Typed as E2.Function so both constructors can store it; invoke casts it back to Function0 or
     * Function1 depending on kind.
     */
    public final E2.Function handler;
    public final boolean enabled;
    /**
     * invoke ORs bit 0 into this value before passing it through I.d_2.Z, so a stored 6 is passed
     * on as Z(7).
     */
    public final int changed;

    public ButtonContent(R2.Function0 onClick, R2.Function0 label, R2.Function0 handler, boolean enabled, int changed) {
        this.kind = 0;
        this.onClick = onClick;
        this.label = label;
        this.handler = handler;
        this.enabled = enabled;
        this.changed = changed;
    }

    public ButtonContent(String label, boolean enabled, R2.Function1 handler, R2.Function0 onClick, int changed) {
        this.kind = 1;
        this.label = label;
        this.enabled = enabled;
        this.handler = handler;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                ((Integer) obj2).intValue();
                l0.c_2.d(this.onClick, (R2.Function0) this.label, (R2.Function0) this.handler, this.enabled, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            default:
                ((Integer) obj2).intValue();
                M1.a.e((String) this.label, this.enabled, (R2.Function1) this.handler, this.onClick, (I.q_2) obj, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
        }
    }
}
