/*
 * Renders a start-aligned column whose first line is the text from profile.describe() in the
 * primary color; when showDecodeWarning is true, a second line follows in the theme error color,
 * using a style derived from the body style through K_2.a. The same low-bits check on the change
 * flags as in the other content classes decides whether anything is emitted.
 */
package app.discovery;

import C0.K_2;

import F.l1_2;
import F.m1_2;
import F.n1_2;

import I.q0;

import app.onvif.Profile;

// Shows a profile's description, with a warning line when decoding may be too heavy.
public final class DecodeWarningContent implements R2.e_2 {
    public final Profile profile;
    /**
     * Chosen by the caller; this class only reads it to decide whether the second line appears.
     */
    public final boolean showDecodeWarning;

    public DecodeWarningContent(Profile profile, boolean showDecodeWarning) {
        this.profile = profile;
        this.showDecodeWarning = showDecodeWarning;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        I.q_2 composer = (I.q_2) composerArg;
        if ((((Number) changedArg).intValue() & 3) != 2 || !composer.F()) {
            U.n_2 modifier = U.n_2.b;
            q.s_2 columnPolicy = q.r_2.a(q.j_2.c, U.b_2.t, composer, 0);
            int compositeKey = composer.P;
            q0 locals = composer.n();
            U.q_2 columnModifier = U.a.d(composer, modifier);
            t0.g_2.f.getClass();
            t0.k_2 constructor = t0.f_2.b;
            // The column node is started only when composer.a is an I.e_2; otherwise the method
            // ends with an exception.
            if (!(composer.a instanceof I.e_2)) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(constructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, t0.f_2.e, columnPolicy);
            I.d_2.W(composer, t0.f_2.d, locals);
            t0.e_2 setKeyHash = t0.f_2.f;
            if (composer.O || !S2.j_2.a(composer.P(), compositeKey)) {
                A.m_2.s(compositeKey, composer, compositeKey, setKeyHash);
            }
            I.d_2.W(composer, t0.f_2.c, columnModifier);
            l1_2.b(this.profile.describe(), null, app2.ui.Theme.textPrimary, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
            // The group is closed by composer.r(false) after the if, whether or not the warning
            // was drawn, and composer.r(true) then closes the column.
            composer.Z(-95749008);
            if (this.showDecodeWarning) {
                // The warning style is derived from the body style l through K_2.a, with
                // U2.a.G(10) passed as one of its arguments.
                K_2 warningStyle = K_2.a(((m1_2) composer.l(n1_2.a)).l, 0L, U2.a.G(10), null, null, 0L, 0, 0L, null, null, 16777213);
                l1_2.b("may not decode on low-end phones", null, app2.ui.Theme.error, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, warningStyle, composer, 390, 0, 65530);
            }
            composer.r(false);
            composer.r(true);
        } else {
            composer.U();
        }
        return E2.z_2.a;
    }
}
