package app.camera;

/**
 * Renders the expanded state held in the given state object. The id is stored but not read here.
 */
public final class ToggleContent implements R2.e_2 {
    public final int $r8$classId;
    public final I.e0_2 $expanded;

    public ToggleContent(I.e0_2 expanded, int classId) {
        this.$r8$classId = classId;
        this.$expanded = expanded;
    }

    @Override
    public final Object k(Object composerObj, Object changed) {
        I.q_2 composer = (I.q_2) composerObj;
        // Drawing is skipped when the inputs are unchanged and the composer allows skipping.
        if ((((Number) changed).intValue() & 3) == 2 && composer.F()) {
            composer.U();
        } else {
            F.U_2.a_2.a((Boolean) this.$expanded.getValue(), null, composer, 0);
        }
        return E2.z_2.a;
    }
}
