/*
 * Replays one of five composable calls. Each takes three captured values, the composer and a flags
 * value derived from changed. The first constructor leaves kind to the caller and serves kinds 0,
 * 2 and 3, whose casts differ: String with two Function0, three Strings, or two Integers with a
 * Function1. The other constructors fix kind 1 and kind 4. The composer and the Integer are
 * unpacked before the switch, so a wrong argument type fails before any branch runs.
 */
package app.camera;

import java.util.List;

public final class ComposableSection implements R2.Function2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int changed;

    /**
     * Parameters come in the order third, first, second, not field order. Callers must follow this
     * order or values land in the wrong cast.
     */
    public ComposableSection(Object third, Object first, Object second, int changed, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    public ComposableSection(R2.Function0 first, R2.Function0 second, R2.Function1 third, int changed) {
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.third = third;
        this.changed = changed;
    }

    /**
     * The List goes to first and the String to third, matching the kind 4 branch, which passes
     * first before third.
     */
    public ComposableSection(List first, String third, R2.Function1 second, int changed) {
        this.kind = 4;
        this.first = first;
        this.third = third;
        this.second = second;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        I.q_2 composer = (I.q_2) obj;
        ((Integer) obj2).intValue();
        switch (this.kind) {
            case 0:
                U2.a.e((String) this.third, (R2.Function0) this.first, (R2.Function0) this.second, composer, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            case 1:
                F2.m_2.h((R2.Function0) this.first, (R2.Function0) this.second, (R2.Function1) this.third, composer, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            case 2:
                a3.n_2.K((String) this.third, (String) this.first, (String) this.second, composer, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            case 3:
                a3.n_2.L((Integer) this.third, (Integer) this.first, (R2.Function1) this.second, composer, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
            default:
                // Any kind outside 0 to 3 lands here, so an unexpected kind casts first to List.
                a3.n_2.J((List) this.first, (String) this.third, (R2.Function1) this.second, composer, I.d_2.Z(this.changed | 1));
                return E2.Unit.INSTANCE;
        }
    }
}
