/*
 * Supplies the inner content of eleven buttons through one function object, with the final index
 * choosing what each instance draws. A caller invokes i with a row scope, a composer and a boxed
 * int of change flags. Each case passes a receiver name and the scope to S2.j_2.e, then either
 * calls composer.U() and stops, or emits its content. Plain cases emit one l1_2.b text; icon cases
 * first emit an n0_2.a icon and a q.c_2.a spacer, then the label. Every path returns the same unit
 * value E2.z_2.a.
 */
package app.camera;

import F.l1_2;
import F.n0_2;

import I.a1_2;

import java.util.ArrayList;

import theme.AppColors;

/**
 * Instances hold no state beyond the final index, so each static constant can be shared by every
 * call site.
 */
public final class ButtonComposables implements R2.f_2 {
    public static final ButtonComposables START_GPS = new ButtonComposables(0);
    public static final ButtonComposables BACK_TO_MODE_SELECTION = new ButtonComposables(1);
    public static final ButtonComposables DISCONNECT_WITH_ICON = new ButtonComposables(2);
    public static final ButtonComposables DISCONNECT = new ButtonComposables(3);
    public static final ButtonComposables CANCEL = new ButtonComposables(4);
    public static final ButtonComposables LEAVE_BROADCAST = new ButtonComposables(5);
    public static final ButtonComposables BACK = new ButtonComposables(6);
    public static final ButtonComposables ALLOW_PERMISSIONS = new ButtonComposables(7);
    /**
     * Indexes 8 and 9 draw exactly what index 1 draws, and index 10 draws what index 5 draws, so
     * an edit to one copy has to be repeated in its twins to keep those buttons alike.
     */
    public static final ButtonComposables BACK_TO_MODE_SELECTION_2 = new ButtonComposables(8);
    public static final ButtonComposables BACK_TO_MODE_SELECTION_3 = new ButtonComposables(9);
    public static final ButtonComposables LEAVE_BROADCAST_2 = new ButtonComposables(10);
    /**
     * Selects the switch case in i. Values 0 to 9 have their own case, while 10 and any other
     * value, negative or larger, fall to default and draw the leave-broadcast content.
     */
    public final int index;

    public ButtonComposables(int index) {
        this.index = index;
    }

    /**
     * obj and obj2 must be of the cast types or a ClassCastException is thrown before any case
     * runs. obj3 may be any Number, since only intValue is read.
     */
    @Override
    public final Object i(Object obj, Object obj2, Object obj3) {
        q.J_2 rowScope = (q.J_2) obj;
        I.q_2 composer = (I.q_2) obj2;
        int changedFlags = ((Number) obj3).intValue();
        U.n_2 companion = U.n_2.b;
        E2.z_2 unit = E2.z_2.a;
        long contentColor;
        h0.f_2 icon;
        switch (this.index) {
            case 0:
                S2.j_2.e("$this$Button", rowScope);
                // Bits 1 and 16 of the flags are tested together. A value of 16 gives 16, and then
                // composer.F() decides; 17 or 0 fails the test, and the content is emitted. When
                // both the test and F() hold, composer.U() is called and nothing is drawn. Every
                // case repeats this guard.
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                l1_2.b("Start GPS", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 1:
                S2.j_2.e("$this$TextButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                // Icon cases pass the same contentColor to both the icon and the text, so the two
                // always share AppColors.accent. The plain cases leave the text color slot at 0L.
                icon = M1.a.F();
                contentColor = AppColors.accent;
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), contentColor, composer, 3504, 0);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
                l1_2.b("Back to mode selection", null, contentColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                return unit;
            case 2:
                S2.j_2.e("$this$Button", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                icon = M1.a.e;
                if (icon == null) {
                    // Builds the power icon once and caches it
                    h0.e_2 builder = new h0.e_2("Filled.PowerSettingsNew", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                    int fillType = h0.G_2.a;
                    b0.O_2 fill = new b0.O_2(b0.t_2.b);
                    a1_2 path = new a1_2(1);
                    path.g(13.0f, 3.0f);
                    path.d(-2.0f);
                    path.j(10.0f);
                    path.d(2.0f);
                    path.e(13.0f, 3.0f);
                    path.a();
                    path.g(17.83f, 5.17f);
                    path.f(-1.42f, 1.42f);
                    // nodes is path.h itself, the list that is later handed to h0.e_2.a. Elements
                    // added directly here land in it at this point in the sequence, so the order
                    // of these calls and adds must be kept.
                    ArrayList nodes = path.h;
                    nodes.add(new h0.k_2(17.99f, 7.86f, 19.0f, 9.81f, 19.0f, 12.0f));
                    path.b(0.0f, 3.87f, -3.13f, 7.0f, -7.0f, 7.0f);
                    path.h(-7.0f, -3.13f, -7.0f, -7.0f);
                    path.b(0.0f, -2.19f, 1.01f, -4.14f, 2.58f, -5.42f);
                    path.e(6.17f, 5.17f);
                    nodes.add(new h0.k_2(4.23f, 6.82f, 3.0f, 9.26f, 3.0f, 12.0f));
                    path.b(0.0f, 4.97f, 4.03f, 9.0f, 9.0f, 9.0f);
                    path.h(9.0f, -4.03f, 9.0f, -9.0f);
                    path.b(0.0f, -2.74f, -1.23f, -5.18f, -3.17f, -6.83f);
                    path.a();
                    // The collected nodes and the fill go to the builder, and builder.b() on the
                    // next line yields the icon. The path must be complete before this call.
                    h0.e_2.a(builder, nodes, fill, null, 1.0f, 0, 2, 1.0f);
                    icon = builder.b();
                    M1.a.e = icon;
                }
                // Unlike the accent cases, this icon gets 0L as its color, a different int pair
                // (432, 8), and a spacer of 4 instead of 6.
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), 0L, composer, 432, 8);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(4));
                l1_2.b("Disconnect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 3:
                S2.j_2.e("$this$Button", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                // Shows the same Disconnect text as index 2 but without the icon and spacer.
                l1_2.b("Disconnect", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 4:
                S2.j_2.e("$this$OutlinedButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                l1_2.b("Cancel", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 5:
                S2.j_2.e("$this$TextButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                icon = U2.a.B();
                contentColor = AppColors.accent;
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), contentColor, composer, 3504, 0);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
                l1_2.b("Leave broadcast", null, contentColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                return unit;
            case 6:
                S2.j_2.e("$this$OutlinedButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                l1_2.b("Back", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 7:
                S2.j_2.e("$this$Button", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                l1_2.b("Allow Camera, Mic & GPS", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                return unit;
            case 8:
                S2.j_2.e("$this$TextButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                icon = M1.a.F();
                contentColor = AppColors.accent;
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), contentColor, composer, 3504, 0);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
                l1_2.b("Back to mode selection", null, contentColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                return unit;
            case 9:
                S2.j_2.e("$this$TextButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                icon = M1.a.F();
                contentColor = AppColors.accent;
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), contentColor, composer, 3504, 0);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
                l1_2.b("Back to mode selection", null, contentColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                return unit;
            // Reached for index 10 and for any index outside 0 to 9.
            default:
                S2.j_2.e("$this$TextButton", rowScope);
                if ((changedFlags & 17) == 16 && composer.F()) {
                    composer.U();
                    return unit;
                }
                icon = U2.a.B();
                contentColor = AppColors.accent;
                n0_2.a(icon, null, androidx.compose.foundation.layout.c_2.i(companion, 16), contentColor, composer, 3504, 0);
                q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(6));
                l1_2.b("Leave broadcast", null, contentColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066);
                return unit;
        }
    }
}
