/*
 * Emits button content that depends on two holders read at each run. While connecting is true and
 * state is false it shows U0_2.a; otherwise it shows the icon from
 * PreviewLambdaCache.cachedEntry4. In both cases it then calls q.c_2.a and the text "Disconnect".
 * When the changed bits and composer.F() allow it, composer.U() is called and nothing is emitted.
 */
package app.camera;

import F.U0_2;
import F.l1_2;
import F.n0_2;
import app.discovery.PreviewLambdaCache;
import kotlin.Unit;

public final class DisconnectButton implements R2.f_2 {
    public final I.e0_2 connecting;
    public final I.e0_2 state;

    public DisconnectButton(I.e0_2 connecting, I.e0_2 state) {
        this.connecting = connecting;
        this.state = state;
    }

    @Override
    public final Object i(Object obj, Object obj2, Object obj3) {
        q.J_2 boxScope = (q.J_2) obj;
        I.q_2 composer = (I.q_2) obj2;
        int changed = ((Number) obj3).intValue();
        S2.j_2.e("$this$Button", boxScope);
        // Masking with 17 keeps bits 0 and 4, and skipping needs exactly bit 4. For example,
        // changed 16 gives 16 and may skip if composer.F() is true, while changed 17 gives 17 and
        // always emits.
        if ((changed & 17) == 16 && composer.F()) {
            composer.U();
        } else {
            boolean isConnecting = (Boolean) this.connecting.getValue();
            U.n_2 modifier = U.n_2.b;
            // The indicator needs both conditions. connecting false, or state true, falls back to
            // the icon, so a true state hides the indicator even mid-connect.
            if (isConnecting && !((Boolean) this.state.getValue()).booleanValue()) {
                composer.Z(-145199184);
                U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 14), b0.t_2.c, 2, 0L, 0, composer, 438, 24);
                composer.r(false);
            } else {
                composer.Z(-144961476);
                n0_2.a((h0.f_2) PreviewLambdaCache.cachedEntry4.getValue(), null, androidx.compose.foundation.layout.c_2.i(modifier, 14), 0L, composer, 432, 8);
                composer.r(false);
            }
            q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
            // The label is fixed and does not follow either holder, so only the leading element
            // changes between the two branches.
            l1_2.b("Disconnect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}
