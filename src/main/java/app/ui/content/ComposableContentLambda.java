/*
 * Replays one of thirteen composable calls chosen by kind. Each uses a captured target, a captured
 * content value, the composer and a flags value. Most branches pass the stored changed value with
 * bit 0 set through I.d_2.Z. Kind 9 instead reads the incoming flags to decide whether to run or
 * skip. The general constructor accepts any kind, and 12 or more falls to the default branch; the
 * second constructor fixes kind 9 with an item provider as target.
 */
package app.ui.content;

import A.a0_2;

import C0.K_2;

import E2.Unit;

import F.l1_2;

import I.q_2;
import I.t0_2;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.Arrays;
import java.util.List;

import l.k0_2;

import u0.s_2;

import w.S_2;

public final class ComposableContentLambda extends S2.Lambda implements R2.Function2 {
    // Selects which composable call this lambda replays.
    public final int kind;
    public final Object target;
    public final Object content;
    public final int changed;

    /**
     * Arguments come as changed, kind, target, content, and target and content must match the
     * casts of the chosen branch; kind 3, for example, needs a t0_2 array target and a Function2
     * content.
     */
    public ComposableContentLambda(int changed, int kind, Object target, Object content) {
        this.kind = kind;
        this.target = target;
        this.content = content;
        this.changed = changed;
        super(2);
    }

    public ComposableContentLambda(int changed, Object content, r.i_2 itemProvider) {
        this.kind = 9;
        this.target = itemProvider;
        this.changed = changed;
        this.content = content;
        super(2);
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0:
                ((Number) changedArg).intValue();
                M1.a.f((A1.f_2) this.target, (androidx.lifecycle.n_2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                ((Number) changedArg).intValue();
                M1.a.g((List) this.target, (androidx.lifecycle.n_2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                ((Number) changedArg).intValue();
                // content is cast to Function2 and then to Q.c_2, so it must be a Q.c_2 instance.
                l1_2.a((K_2) this.target, (Q.c_2) ((R2.Function2) this.content), (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                ((Number) changedArg).intValue();
                t0_2[] values = (t0_2[]) this.target;
                // The array is copied before it is passed, so the callee gets its own array and
                // changes to it do not reach the captured one.
                I.d_2.b(Arrays.copyOf(values, values.length), (R2.Function2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 4:
                ((Number) changedArg).intValue();
                I.d_2.a((t0_2) this.target, (R2.Function2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 5:
                ((Number) changedArg).intValue();
                ((Q.c_2) this.target).b(this.content, (q_2) composerArg, I.d_2.Z(this.changed) | 1);
                return Unit.INSTANCE;
            case 6:
                ((Number) changedArg).intValue();
                ((k0_2) this.target).a(this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 7:
                ((Number) changedArg).intValue();
                a3.n_2.D((U.q_2) this.target, (R2.Function1) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 8:
                ((Number) changedArg).intValue();
                ((n.i_2) this.target).a((n.b_2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 9:
                int changedFlags = ((Number) changedArg).intValue();
                q_2 composer = (q_2) composerArg;
                // Runs the provider unless the low two bits of the incoming flags equal 2 and
                // composer.F() returns true, in which case composer.U() runs. Flags 2 with F()
                // true skip, and flags 3 always run.
                if ((changedFlags & 3) != 2 || !composer.F()) {
                    ((r.i_2) this.target).a(this.changed, this.content, composer, 0);
                } else {
                    composer.U();
                }
                return Unit.INSTANCE;
            case 10:
                ((Number) changedArg).intValue();
                AndroidCompositionLocals_androidKt.a((s_2) this.target, (R2.Function2) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            case 11:
                ((Number) changedArg).intValue();
                w.f_2.a((C0.g_2) this.target, (List) this.content, (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
            // Any kind of 12 or more lands here, with the same Q.c_2 requirement on content as
            // kind 2.
            default:
                ((Number) changedArg).intValue();
                S_2.c((a0_2) this.target, (Q.c_2) ((R2.Function2) this.content), (q_2) composerArg, I.d_2.Z(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
