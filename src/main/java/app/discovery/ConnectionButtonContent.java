/*
 * Supplies the fixed label of five buttons from one class whose id picks the case in i: 0 gives
 * "Disconnect", 1 and 3 give "Cancel", 2 gives "Close", and 4 or any other id gives "Connect". The
 * static instances below are handed to the holders in ButtonAndDialogComposables,
 * CloseButtonComposables and FormLabelComposables. Each case casts its three arguments and checks
 * the scope under a name: "$this$Button" for 0 and default, "$this$OutlinedButton" for 1 to 3. It
 * then either passes its label to l1_2.b or calls composer.U().
 */
package app.discovery;

import F.l1_2;

import q.J_2;

import I.q_2;

import S2.j_2;

import E2.z_2;

/**
 * Text content of the connection and dialog buttons, chosen by {@code id}.
 */
public final class ConnectionButtonContent implements R2.f_2 {
    /**
     * Fixed at construction and read only by the switch in i; ids below 0 or above 3 all fall to
     * the "Connect" case.
     */
    public final int id;

    public ConnectionButtonContent(int id) {
        this.id = id;
    }

    public static final ConnectionButtonContent INSTANCE = new ConnectionButtonContent(0);
    public static final ConnectionButtonContent INSTANCE$1 = new ConnectionButtonContent(1);
    public static final ConnectionButtonContent INSTANCE$2 = new ConnectionButtonContent(2);
    public static final ConnectionButtonContent INSTANCE$3 = new ConnectionButtonContent(3);
    public static final ConnectionButtonContent INSTANCE$4 = new ConnectionButtonContent(4);

    @Override
    public final Object i(Object scopeArg, Object composerArg, Object changedArg) {
        // Cases 1 and 3 have identical bodies, so INSTANCE$1 and INSTANCE$3 produce the same
        // output. changedArg must be a Number or the case throws ClassCastException.
        switch (this.id) {
            case 0:
                J_2 boxScope = (J_2) scopeArg;
                q_2 composer = (q_2) composerArg;
                int changed = ((Number) changedArg).intValue();
                j_2.e("$this$Button", boxScope);
                // The label is emitted unless bit 16 of changed is set with bit 1 clear and
                // composer.F() returns true. For example, changed = 16 gives 16 & 17 = 16 and
                // defers to F(), while 0 or 17 always emit and never call F().
                if ((changed & 17) != 16 || !composer.F()) {
                    l1_2.b("Disconnect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.U();
                }
                return z_2.a;
            case 1:
                J_2 boxScope2 = (J_2) scopeArg;
                q_2 composer2 = (q_2) composerArg;
                int changed2 = ((Number) changedArg).intValue();
                j_2.e("$this$OutlinedButton", boxScope2);
                if ((changed2 & 17) != 16 || !composer2.F()) {
                    l1_2.b("Cancel", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 6, 0, 131070);
                } else {
                    composer2.U();
                }
                return z_2.a;
            case 2:
                J_2 boxScope3 = (J_2) scopeArg;
                q_2 composer3 = (q_2) composerArg;
                int changed3 = ((Number) changedArg).intValue();
                j_2.e("$this$OutlinedButton", boxScope3);
                if ((changed3 & 17) != 16 || !composer3.F()) {
                    l1_2.b("Close", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 6, 0, 131070);
                } else {
                    composer3.U();
                }
                return z_2.a;
            case 3:
                J_2 boxScope4 = (J_2) scopeArg;
                q_2 composer4 = (q_2) composerArg;
                int changed4 = ((Number) changedArg).intValue();
                j_2.e("$this$OutlinedButton", boxScope4);
                if ((changed4 & 17) != 16 || !composer4.F()) {
                    l1_2.b("Cancel", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 6, 0, 131070);
                } else {
                    composer4.U();
                }
                return z_2.a;
            default:
                J_2 boxScope5 = (J_2) scopeArg;
                q_2 composer5 = (q_2) composerArg;
                int changed5 = ((Number) changedArg).intValue();
                j_2.e("$this$Button", boxScope5);
                if ((changed5 & 17) != 16 || !composer5.F()) {
                    l1_2.b("Connect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer5, 6, 0, 131070);
                } else {
                    composer5.U();
                }
                return z_2.a;
        }
    }
}
