/*
 * Emits the content of a button whose look follows two inputs: the state holder, read at each run,
 * and the paused flag fixed at construction. A paused instance takes its icon from
 * PreviewLambdaCache.cachedEntry3 and an unpaused one from cachedEntry2. Both the indicator and
 * the icon receive b0.t_2.b.
 */
package app.camera;

import F.U0_2;
import F.l1_2;
import F.n0_2;
import app.discovery.PreviewLambdaCache;
import kotlin.Unit;

/**
 * Button content showing a progress indicator while state is true, otherwise an icon, then a
 * label. The label reads "Resume" when paused is true and "Pause" when it is false.
 */
public final class ResumePauseButton implements R2.f_2 {
    public final boolean paused;
    public final I.e0_2 state;

    public ResumePauseButton(I.e0_2 state, boolean paused) {
        this.paused = paused;
        this.state = state;
    }

    @Override
    public final Object i(Object obj, Object obj2, Object obj3) {
        q.J_2 boxScope = (q.J_2) obj;
        I.q_2 composer = (I.q_2) obj2;
        int changed = ((Number) obj3).intValue();
        S2.j_2.e("$this$Button", boxScope);
        // Masking with 17 keeps bits 0 and 4. For example, changed 16 gives 16 and calls
        // composer.U() if composer.F() is true, while changed 17 gives 17 and always emits.
        if ((changed & 17) == 16 && composer.F()) {
            composer.U();
        } else {
            // A null value in state throws here on unboxing.
            boolean inProgress = (Boolean) this.state.getValue();
            U.n_2 modifier = U.n_2.b;
            if (inProgress) {
                composer.Z(-146499696);
                U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 14), b0.t_2.b, 2, 0L, 0, composer, 438, 24);
                composer.r(false);
            } else {
                composer.Z(-146259694);
                n0_2.a(this.paused ? (h0.f_2) PreviewLambdaCache.cachedEntry3.getValue() : (h0.f_2) PreviewLambdaCache.cachedEntry2.getValue(), null, androidx.compose.foundation.layout.c_2.i(modifier, 14), b0.t_2.b, composer, 3504, 0);
                composer.r(false);
            }
            q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
            // The label follows paused, not state, so it stays in place while the indicator
            // replaces the icon.
            l1_2.b(this.paused ? "Resume" : "Pause", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}
