/*
 * Re-invokes SettingsComponents.SectionHeader with the given composer, passing changeFlags through
 * I.d_2.Z after setting its lowest bit; changedArg is only cast.
 */
package app.discovery;

import app.components.SettingsComponents;

public final class RecomposeUpdater implements R2.e_2 {
    public final int changeFlags;

    public RecomposeUpdater(int changeFlags) {
        this.changeFlags = changeFlags;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        ((Integer) changedArg).getClass();
        SettingsComponents.SectionHeader(I.d_2.Z(this.changeFlags | 1), composer);
        return E2.z_2.a;
    }
}
