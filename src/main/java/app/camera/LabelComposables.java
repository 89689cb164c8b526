/*
 * Supplies nine small pieces of text or icon content through one two-argument function object,
 * with the int index choosing which. k receives a composer and a boxed int of change flags. Each
 * case either calls composer.U() or emits its content, and all cases return E2.z_2.a. Eight cases
 * emit one l1_2.b text, and the default emits an n0_2.a icon taken from CameraScreen.fieldIcon().
 */
package app.camera;

import F.l1_2;
import F.n0_2;

import theme.AppColors;

import ui.CameraScreen;

public final class LabelComposables implements R2.e_2 {
    public static final LabelComposables CLASS_GROUP_LABEL = new LabelComposables(0);
    public static final LabelComposables NAME_LABEL = new LabelComposables(1);
    public static final LabelComposables DISCONNECT_TITLE = new LabelComposables(2);
    public static final LabelComposables GPS_STOP_TEXT = new LabelComposables(3);
    public static final LabelComposables CODE_PLACEHOLDER = new LabelComposables(4);
    public static final LabelComposables PASSWORD_LABEL = new LabelComposables(5);
    public static final LabelComposables DISCOVER_ITEM = new LabelComposables(6);
    public static final LabelComposables ADD_MANUAL_ITEM = new LabelComposables(7);
    public static final LabelComposables FIELD_ICON = new LabelComposables(8);
    /**
     * Values 0 to 7 have their own case. 8 and any other value reach default and draw the field
     * icon.
     */
    public final int index;

    public LabelComposables(int index) {
        this.index = index;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        I.q_2 composer = (I.q_2) obj;
        int changedFlags = ((Number) obj2).intValue();
        switch (this.index) {
            case 0:
                // The guard masks bits 1 and 2. A flag value of 2 gives 2, and then composer.F()
                // decides; 0, 1 or 3 always lead to drawing. Unlike the three-argument buttons,
                // the mask here is 3 and the target is 2, and every case repeats this check.
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    // Plain labels pass only the text and the composer, with 6 and 131070 as the
                    // int arguments.
                    l1_2.b("Class / Group", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return E2.z_2.a;
            case 1:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b("Your Name", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return E2.z_2.a;
            case 2:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b("Disconnect?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return E2.z_2.a;
            case 3:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b("GPS tracking will stop.", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return E2.z_2.a;
            case 4:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    // Only this case passes androidx.compose.foundation.layout.c_2.a as the second
                    // argument and a new N0.i_2(3) further on, with its own int pair (54, 130556).
                    l1_2.b("ABC123", androidx.compose.foundation.layout.c_2.a, 0L, 0L, null, null, null, 0L, null, new N0.i_2(3), 0L, 0, false, 0, 0, null, null, composer, 54, 0, 130556);
                }
                return E2.z_2.a;
            case 5:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b("Password", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                }
                return E2.z_2.a;
            case 6:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    // The discover and add-manual entries set the text color to
                    // AppColors.textPrimary, and pass 390 and 131066 as their ints.
                    l1_2.b("Discover cameras on WiFi...", null, AppColors.textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                }
                return E2.z_2.a;
            case 7:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    l1_2.b("+ Add IP camera manually...", null, AppColors.textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                }
                return E2.z_2.a;
            default:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    // CameraScreen.fieldIcon() is called on every pass that gets through the
                    // guard, and its result is drawn in AppColors.accent.
                    n0_2.a(CameraScreen.fieldIcon(), null, null, AppColors.accent, composer, 3120, 4);
                }
                return E2.z_2.a;
        }
    }
}
