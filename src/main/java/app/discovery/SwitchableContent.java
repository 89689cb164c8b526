/*
 * Restarts one of two composables with the stored arguments: kind 0 calls
 * SettingsComponents.ToggleRow with enabled and with content as a callback, and any other kind
 * calls StatusComponents.StatusIndicator with enabled and with content as a modifier. In both
 * cases changedFlags gets its lowest bit set and passes through I.d_2.Z before the call.
 */
package app.discovery;

import app.components.SettingsComponents;
import app.components.StatusComponents;

public final class SwitchableContent implements R2.e_2 {
    // Selects which composable this instance restarts.
    public final int kind;
    public final boolean enabled;
    /**
     * Its type must match kind, R2.c_2 for 0 and U.q_2 otherwise, or the cast in the chosen branch
     * throws ClassCastException.
     */
    public final Object content;
    public final int changedFlags;

    public SwitchableContent(boolean enabled, Object content, int changedFlags, int kind) {
        this.kind = kind;
        this.enabled = enabled;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer;
        int changed;
        switch (this.kind) {
            case 0:
                composer = (I.q_2) composerArg;
                ((Integer) changedArg).intValue();
                changed = I.d_2.Z(this.changedFlags | 1);
                SettingsComponents.ToggleRow(this.enabled, (R2.c_2) this.content, composer, changed);
                return E2.z_2.a;
            default:
                composer = (I.q_2) composerArg;
                ((Integer) changedArg).getClass();
                changed = I.d_2.Z(this.changedFlags | 1);
                StatusComponents.StatusIndicator(this.enabled, (U.q_2) this.content, composer, changed);
                return E2.z_2.a;
        }
    }
}
