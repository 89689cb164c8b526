/*
 * Supplies eight fixed texts from one class whose id picks the case in k. Ids 0 and 1 give the
 * disconnect dialog's title and warning, and ids 2 to 7 give the camera form's labels and a sample
 * URL. Unlike ConnectionButtonContent, k takes no scope argument and tests the low two bits of
 * changed rather than bits 1 and 16. Each case either passes its text to l1_2.b, with all other
 * arguments fixed, or calls composer.U().
 */
package app.discovery;

import F.l1_2;

import I.q_2;

import E2.z_2;

/**
 * Text content of the dialog texts and form labels, chosen by {@code id}.
 */
public final class FormLabelContent implements R2.e_2 {
    /**
     * Fixed at construction; negative ids and ids above 7 behave like 7 and give "Password".
     */
    public final int id;

    public FormLabelContent(int id) {
        this.id = id;
    }

    public static final FormLabelContent INSTANCE = new FormLabelContent(0);
    public static final FormLabelContent INSTANCE$1 = new FormLabelContent(1);
    public static final FormLabelContent INSTANCE$2 = new FormLabelContent(2);
    public static final FormLabelContent INSTANCE$3 = new FormLabelContent(3);
    public static final FormLabelContent INSTANCE$4 = new FormLabelContent(4);
    public static final FormLabelContent INSTANCE$5 = new FormLabelContent(5);
    public static final FormLabelContent INSTANCE$6 = new FormLabelContent(6);
    public static final FormLabelContent INSTANCE$7 = new FormLabelContent(7);

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        // Every case casts composerArg the same way and differs only in its text. changedArg must
        // be a Number or the case throws ClassCastException.
        switch (this.id) {
            case 0:
                q_2 composer = (q_2) composerArg;
                // The text is emitted unless the low two bits of changed equal 2 and composer.F()
                // returns true. For example, changed = 2 defers to F(), while 0, 1 or 3 always
                // emit the text and never call F().
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer.F()) {
                    l1_2.b("Disconnect?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.U();
                }
                return z_2.a;
            case 1:
                q_2 composer2 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer2.F()) {
                    l1_2.b("You will stop streaming to this broadcast.", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer2, 6, 0, 131070);
                } else {
                    composer2.U();
                }
                return z_2.a;
            case 2:
                q_2 composer3 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer3.F()) {
                    l1_2.b("Camera URL", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer3, 6, 0, 131070);
                } else {
                    composer3.U();
                }
                return z_2.a;
            case 3:
                q_2 composer4 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer4.F()) {
                    // The text is a literal sample address passed as is, not built from any stored
                    // value.
                    l1_2.b("rtsp://192.168.1.100:554/stream", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer4, 6, 0, 131070);
                } else {
                    composer4.U();
                }
                return z_2.a;
            case 4:
                q_2 composer5 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer5.F()) {
                    l1_2.b("Name (optional)", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer5, 6, 0, 131070);
                } else {
                    composer5.U();
                }
                return z_2.a;
            case 5:
                q_2 composer6 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer6.F()) {
                    l1_2.b("Front gate camera", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer6, 6, 0, 131070);
                } else {
                    composer6.U();
                }
                return z_2.a;
            case 6:
                q_2 composer7 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer7.F()) {
                    l1_2.b("Username", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer7, 6, 0, 131070);
                } else {
                    composer7.U();
                }
                return z_2.a;
            default:
                q_2 composer8 = (q_2) composerArg;
                if ((((Number) changedArg).intValue() & 3) != 2 || !composer8.F()) {
                    l1_2.b("Password", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer8, 6, 0, 131070);
                } else {
                    composer8.U();
                }
                return z_2.a;
        }
    }
}
