/*
 * Draws one of four action buttons, picked by the id given at construction, and every one of them
 * uses the stored confirm action as its click handler. Ids 0 and 2 call W0.b with colors from
 * F.q_2.a built on AppColors.primary. Id 1 and any other id call W0.e with colors from F.q_2.c
 * built on AppColors.secondary. The content slot comes from CachedComposables for ids 0 and 1, and
 * from DeviceComposables for all other ids.
 */
package app.camera;

import F.W0;

import app.device.DeviceComposables;
import app.theme.AppColors;

public final class ActionButtonContent implements R2.e_2 {
    public final int $r8$classId;
    public final R2.a $confirmAction;

    public ActionButtonContent(R2.a confirmAction, int classId) {
        this.$r8$classId = classId;
        this.$confirmAction = confirmAction;
    }

    @Override
    public final Object k(Object composerObj, Object changed) {
        I.q_2 composer = (I.q_2) composerObj;
        int changedFlags = ((Number) changed).intValue();
        E2.z_2 unit = E2.z_2.a;
        R2.a confirmAction = this.$confirmAction;
        // Any id other than 0, 1 or 2 goes to the default branch, so an unknown id produces the
        // secondary-colored DeviceComposables button and does not fail.
        switch (this.$r8$classId) {
            case 0:
                // Masking with 3 keeps the two low bits of the changed flags. Only when they equal
                // 2 and composer.F() is true does composer.U() run in place of drawing the button,
                // and each case returns the unit value on both paths.
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    q.D buttonDefaults = F.q_2.a_2;
                    W0.b(confirmAction, null, false, null, F.q_2.a(AppColors.primary, 0L, 0L, 0L, composer, 14), null, null, null, null, CachedComposables.confirmDisconnectButton, composer, 805306368, 494);
                }
                return unit;
            case 1:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    q.D buttonDefaults = F.q_2.a_2;
                    W0.e(confirmAction, null, false, null, F.q_2.c(0L, AppColors.secondary, composer, 13), null, null, null, null, CachedComposables.cancelButton, composer, 805306368, 494);
                }
                return unit;
            case 2:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    q.D buttonDefaults = F.q_2.a_2;
                    W0.b(confirmAction, null, false, null, F.q_2.a(AppColors.primary, 0L, 0L, 0L, composer, 14), null, null, null, null, DeviceComposables.confirmButtonContent, composer, 805306368, 494);
                }
                return unit;
            default:
                if ((changedFlags & 3) == 2 && composer.F()) {
                    composer.U();
                } else {
                    q.D buttonDefaults = F.q_2.a_2;
                    F.p_2 buttonColors = F.q_2.c(0L, AppColors.secondary, composer, 13);
                    W0.e(confirmAction, null, false, null, buttonColors, null, null, null, null, DeviceComposables.dismissButtonContent, composer, 805306368, 494);
                }
                return unit;
        }
    }
}
