/*
 * Supplies button content for four labels chosen by kind: Join the Broadcast, Continue, Connect,
 * and a rescan label. For kinds 0 to 2, loading replaces the text with a U0_2.a call sized by an
 * 18 modifier. The last kind keeps text and switches between Scanning… and Rescan. The three
 * arguments are the button scope, the composer and an int of flags that decides whether the body
 * is emitted or skipped.
 */
package app.camera;

import F.U0_2;
import F.l1_2;

public final class JoinButtonContent implements R2.Function3 {
    public final int kind;
    // Shows a progress indicator instead of the label while true.
    public final boolean loading;

    public JoinButtonContent(int kind, boolean loading) {
        this.kind = kind;
        this.loading = loading;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        q.J_2 scope = (q.J_2) obj;
        I.q_2 composer = (I.q_2) obj2;
        int intValue = ((Number) obj3).intValue();
        U.n_2 modifier = U.n_2.b;
        E2.Unit unit = E2.Unit.INSTANCE;
        boolean loading = this.loading;
        switch (this.kind) {
            case 0:
                S2.Intrinsics.e("$this$Button", scope);
                // The body is emitted unless bits 0 and 4 of the flags equal exactly 16 and
                // composer.F() returns true. Flags 16 defer to F(), while flags 17 or 0 always
                // emit; in the skip case composer.U() runs instead.
                if ((intValue & 17) != 16 || !composer.F()) {
                    if (loading) {
                        // Each branch opens with composer.Z and its own constant and closes with
                        // composer.r(false), giving the loading and text paths distinct keys. Keep
                        // every Z paired with an r when editing.
                        composer.Z(532653824);
                        U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 18), B2.a.g, 2, 0L, 0, composer, 438, 24);
                        composer.r(false);
                    } else {
                        composer.Z(532891501);
                        l1_2.b("Join the Broadcast", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                        composer.r(false);
                    }
                } else {
                    composer.U();
                }
                return unit;
            case 1:
                S2.Intrinsics.e("$this$Button", scope);
                // Same structure as kind 0, with its own pair of keys and the Continue label.
                if ((intValue & 17) != 16 || !composer.F()) {
                    if (loading) {
                        composer.Z(-1092247665);
                        U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 18), B2.a.g, 2, 0L, 0, composer, 438, 24);
                        composer.r(false);
                    } else {
                        composer.Z(-1092010298);
                        l1_2.b("Continue", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                        composer.r(false);
                    }
                } else {
                    composer.U();
                }
                return unit;
            case 2:
                S2.Intrinsics.e("$this$Button", scope);
                // Same structure again, with the Connect label.
                if ((intValue & 17) != 16 || !composer.F()) {
                    if (loading) {
                        composer.Z(-1777487218);
                        U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 18), B2.a.g, 2, 0L, 0, composer, 438, 24);
                        composer.r(false);
                    } else {
                        composer.Z(-1777226570);
                        l1_2.b("Connect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                        composer.r(false);
                    }
                } else {
                    composer.U();
                }
                return unit;
            default:
                S2.Intrinsics.e("$this$Button", scope);
                if ((intValue & 17) != 16 || !composer.F()) {
                    // Unlike the other kinds, this one has no progress call and no Z/r bracketing,
                    // so only the text changes. It also passes 0 instead of 6 as the flags
                    // argument.
                    l1_2.b(loading ? "Scanning…" : "Rescan", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.U();
                }
                return unit;
        }
    }
}
