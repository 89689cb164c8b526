/*
 * Emits the discovery screen's layout nodes directly through the composer. The tree is an outer
 * column holding a title row, a subtitle, then either a fixed-height message box or a lazy list,
 * and finally a row of two buttons. Each node is opened with the same sequence of steps before its
 * children are emitted. The isScanning flag controls the header indicator, the empty-state text
 * and the rescan button. The list content object is kept between passes and replaced only under
 * the conditions checked before it is built.
 */
package app.discovery;

import components.ButtonContent;

import C0.K_2;

import F.U0_2;
import F.W0;
import F.l1_2;
import F.m1_2;
import F.n1_2;

import I.c1_2;
import I.q0;

import androidx.compose.foundation.layout.FillElement;

import b0.I_2;

import java.util.List;
import java.util.Set;

import q.H_2;
import q.J_2;

import theme.Colors;

/**
 * Composable body for the discovery screen: a padded column with a header row, a subtitle, either
 * an empty-state box or a camera list, and a row with the close and rescan buttons.
 */
public final class DiscoveryContent implements R2.e_2 {
    /**
     * cameras chooses the branch: an empty list shows the message box, and any other list is
     * handed to LazyListBuilder.
     */
    public final List cameras;
    /**
     * savedIds is read only as a LazyListBuilder input and as one of the three change checks for
     * the kept builder.
     */
    public final Set savedIds;
    public final R2.c_2 onPick;
    /**
     * isScanning is copied into a local once per pass. From there it feeds the header indicator,
     * the empty-state text, the rescan enabled flag and the ButtonContent label.
     */
    public final boolean isScanning;
    public final R2.a onDismiss;
    public final R2.a onRescan;

    public DiscoveryContent(List cameras, Set savedIds, R2.c_2 onPick, boolean isScanning, R2.a onDismiss, R2.a onRescan) {
        this.cameras = cameras;
        this.savedIds = savedIds;
        this.onPick = onPick;
        this.isScanning = isScanning;
        this.onDismiss = onDismiss;
        this.onRescan = onRescan;
    }

    @Override
    public final Object k(Object composerArg, Object changedArg) {
        // Both arguments arrive as Object. The casts therefore require a composer of type I.q_2
        // and a Number holding the change flags.
        I.q_2 composer = (I.q_2) composerArg;
        int changed = ((Number) changedArg).intValue();
        // The whole body is skipped, with composer.U() called instead, only when the low two bits
        // of changed equal 2 and composer.F() is true. For example, changed = 6 gives 6 & 3 = 2
        // and may skip, while changed = 3 gives 3 and always builds.
        if ((changed & 3) == 2 && composer.F()) {
            composer.U();
        } else {
            U.n_2 modifier = U.n_2.b;
            // The same 12 goes to v.e_2.a for the outer modifier, to the column's item gap and to
            // the button row's gap.
            float spacing = 12;
            U.q_2 paddedModifier = androidx.compose.foundation.layout.a.h(androidx.compose.foundation.a.a(F2.m_2.y(modifier, v.e_2.a(spacing)),
                    Colors.backgroundColor, I_2.a_2), 20);
            FillElement fillMaxWidth = androidx.compose.foundation.layout.c_2.a;
            // fillMaxWidth is appended after the background and the 20 step. The same FillElement
            // is reused for the empty box and the button row.
            U.q_2 columnModifier = paddedModifier.c(fillMaxWidth);
            q.b_2 vertical = q.j_2.a;
            q.s_2 measurePolicy = q.r_2.a(new q.g_2(spacing), U.b_2.t, composer, 6);
            int currentCompositeKeyHash = composer.P;
            q0 currentLocals = composer.n();
            U.q_2 modifierMaterialized = U.a.d(composer, columnModifier);
            t0.g_2.f.getClass();
            t0.k_2 nodeConstructor = t0.f_2.b;
            // hasValidApplier is computed once and checked before each of the four node blocks.
            // When it is false, I.d_2.J() runs, and if J returns, throw null raises a
            // NullPointerException.
            boolean hasValidApplier = composer.a instanceof I.e_2;
            if (!hasValidApplier) {
                I.d_2.J();
                throw null;
            }
            // Every node block follows this order: d0, then m(nodeConstructor) when composer.O is
            // true or m0() otherwise, then the setters for measure policy, locals, key hash and
            // modifier.
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            t0.e_2 nodeSetter = t0.f_2.e;
            I.d_2.W(composer, nodeSetter, measurePolicy);
            t0.e_2 nodeSetter2 = t0.f_2.d;
            I.d_2.W(composer, nodeSetter2, currentLocals);
            t0.e_2 nodeSetter3 = t0.f_2.f;
            // The key-hash setter runs only when composer.O is true or S2.j_2.a reports that
            // composer.P() differs from the captured hash. An unchanged hash skips it.
            if (composer.O || !S2.j_2.a(composer.P(), currentCompositeKeyHash)) {
                A.m_2.s(currentCompositeKeyHash, composer, currentCompositeKeyHash, nodeSetter3);
            }
            t0.e_2 nodeSetter4 = t0.f_2.c;
            I.d_2.W(composer, nodeSetter4, modifierMaterialized);
            // Header row: title and scanning indicator
            U.h_2 verticalCenter = U.b_2.r;
            // The header row is built from q.j_2.a and U.b_2.r. It takes the bare modifier rather
            // than the width fill used by the column and the button row.
            q.I_2 measurePolicy2 = H_2.a(q.j_2.a, verticalCenter, composer, 48);
            int currentCompositeKeyHash2 = composer.P;
            q0 currentLocals2 = composer.n();
            U.q_2 modifierMaterialized2 = U.a.d(composer, modifier);
            if (!hasValidApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, nodeSetter, measurePolicy2);
            I.d_2.W(composer, nodeSetter2, currentLocals2);
            if (composer.O || !S2.j_2.a(composer.P(), currentCompositeKeyHash2)) {
                A.m_2.s(currentCompositeKeyHash2, composer, currentCompositeKeyHash2, nodeSetter3);
            }
            I.d_2.W(composer, nodeSetter4, modifierMaterialized2);
            // localTypography is read twice through composer.l: its g style for the title and its
            // l style for the subtitle.
            c1_2 localTypography = n1_2.a;
            K_2 textStyle = ((m1_2) composer.l(localTypography)).g;
            long titleColor = Colors.titleColor;
            l1_2.b("Discover cameras", J_2.a(), titleColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle,
                    composer, 390, 0, 65528);
            // Z(-1909601868) and the r(false) after the if run on both paths. The call sequence
            // around the indicator is therefore the same whether isScanning is true or false.
            composer.Z(-1909601868);
            boolean isScanning = this.isScanning;
            if (isScanning) {
                U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 18), Colors.accentColor, 2, 0L, 0, composer, 438, 24);
            }
            composer.r(false);
            composer.r(true);
            K_2 textStyle2 = ((m1_2) composer.l(localTypography)).l;
            long subtitleColor = Colors.subtitleColor;
            l1_2.b("Scanning your WiFi network for ONVIF and mDNS-advertised cameras.", null, subtitleColor, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, textStyle2, composer, 390, 0, 65530);
            List cameras = this.cameras;
            // Each branch opens with its own Z key, 812239091 for the empty box or 812687041 for
            // the list. Each branch ends with its own r calls before the button row starts.
            if (cameras.isEmpty()) {
                composer.Z(812239091);
                // The empty-state box is 120 high and fills the width. Its text gets no text
                // style, unlike the title and subtitle.
                U.q_2 boxModifier = androidx.compose.foundation.layout.c_2.d(fillMaxWidth, 120);
                r0.I_2 measurePolicy3 = q.o_2.e(U.b_2.l, false);
                int currentCompositeKeyHash3 = composer.P;
                q0 currentLocals3 = composer.n();
                U.q_2 modifierMaterialized4 = U.a.d(composer, boxModifier);
                if (!hasValidApplier) {
                    I.d_2.J();
                    throw null;
                }
                composer.d0();
                if (composer.O) {
                    composer.m(nodeConstructor);
                } else {
                    composer.m0();
                }
                I.d_2.W(composer, nodeSetter, measurePolicy3);
                I.d_2.W(composer, nodeSetter2, currentLocals3);
                if (composer.O || !S2.j_2.a(composer.P(), currentCompositeKeyHash3)) {
                    A.m_2.s(currentCompositeKeyHash3, composer, currentCompositeKeyHash3, nodeSetter3);
                }
                I.d_2.W(composer, nodeSetter4, modifierMaterialized4);
                // For example, an empty list during a scan shows the looking-for text, and after
                // the scan ends it shows "No cameras found.".
                l1_2.b(isScanning ? "Looking for cameras\u2026" : "No cameras found.", null, subtitleColor, 0L, null, null, null, 0L, null,
                        null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
                composer.r(true);
                composer.r(false);
            } else {
                composer.Z(812687041);
                q.g_2 itemSpacing = new q.g_2(6);
                // The list modifier starts from the bare modifier and goes through c_2.f with
                // 0.0F, 320 and 1. The list items are spaced by 6.
                U.q_2 listModifier = androidx.compose.foundation.layout.c_2.f(modifier, 0.0F, 320, 1);
                composer.Z(-2051988643);
                // The three checks are combined with |, not ||, so composer.i and composer.g run
                // for every input on every pass, even after one already reports a change.
                boolean listChanged = composer.i(cameras);
                Set savedIds = this.savedIds;
                boolean savedChanged = listChanged | composer.i(savedIds);
                R2.c_2 onPick = this.onPick;
                boolean inputsChanged = savedChanged | composer.g(onPick);
                Object remembered = composer.P();
                // Rebuild the list content only when one of its inputs changed
                if (inputsChanged || remembered == I.m_2.a) {
                    // A builder is also created when composer.P() returns I.m_2.a, as on a first
                    // pass, even if no input changed. The new builder is handed to composer.j0.
                    remembered = new LazyListBuilder(cameras, savedIds, onPick);
                    composer.j0(remembered);
                }
                R2.c_2 builder = (R2.c_2) remembered;
                composer.r(false);
                // The kept builder is passed as the list content with itemSpacing. The other
                // optional arguments stay null or false.
                b1.e_2.e(listModifier, null, null, false, itemSpacing, null, null, false, builder, composer, 24582);
                composer.r(false);
            }
            // Action buttons row
            q.I_2 measurePolicy4 = H_2.a(new q.g_2(spacing), U.b_2.q, composer, 6);
            // The button row uses the 12 gap with U.b_2.q and the shared width fill. Both of its
            // buttons take J_2.a() as their modifier.
            int currentCompositeKeyHash5 = composer.P;
            q0 currentLocals4 = composer.n();
            U.q_2 modifierMaterialized5 = U.a.d(composer, fillMaxWidth);
            if (!hasValidApplier) {
                I.d_2.J();
                throw null;
            }
            composer.d0();
            if (composer.O) {
                composer.m(nodeConstructor);
            } else {
                composer.m0();
            }
            I.d_2.W(composer, nodeSetter, measurePolicy4);
            I.d_2.W(composer, nodeSetter2, currentLocals4);
            if (composer.O || !S2.j_2.a(composer.P(), currentCompositeKeyHash5)) {
                A.m_2.s(currentCompositeKeyHash5, composer, currentCompositeKeyHash5, nodeSetter3);
            }
            I.d_2.W(composer, nodeSetter4, modifierMaterialized5);
            U.q_2 closeButtonModifier = J_2.a();
            F.p_2 closeButtonColors = F.q_2.c(0L, titleColor, composer, 13);
            Q.c_2 closeLabel = CloseButtonComposables.closeButtonComposable;
            // Close calls W0.e with colors from F.q_2.c built on titleColor and a label from
            // CloseButtonComposables. Rescan calls W0.b with colors built on Colors.accentColor.
            W0.e(this.onDismiss, closeButtonModifier, false, null, closeButtonColors, null, null, null, null, closeLabel, composer, 805306368, 492);
            U.q_2 rescanButtonModifier = J_2.a();
            F.p_2 rescanButtonColors = F.q_2.a(Colors.accentColor, 0L, 0L, 0L, composer, 14);
            // The rescan label is a ButtonContent built from 3 and isScanning, wrapped by Q.h_2.b
            // under key -1648251070.
            Q.c_2 rescanLabel = Q.h_2.b(-1648251070, new ButtonContent(3, isScanning), composer);
            // Rescan is enabled only while no scan is running. isScanning also goes into
            // ButtonContent, so the label can follow the same flag.
            W0.b(this.onRescan, rescanButtonModifier, !isScanning, null, rescanButtonColors, null, null, null, null,
                    rescanLabel, composer, 805306368, 488);
            // Two node blocks are still open at this point, the button row and the outer column,
            // and each of these calls matches one of them.
            composer.r(true);
            composer.r(true);
        }
        // E2.z_2.a is returned on both the skip path and the build path.
        return E2.z_2.a;
    }
}
