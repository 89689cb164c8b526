/*
 * Renders two kinds of content body: kind 0 fills a dropdown menu with one row per
 * ParticipantInfo, and any other kind lays out a button body with an icon, a label and a value.
 * One i method casts the three untyped fields by kind and skips emission through composer.U when
 * the flags and composer.F() allow. ParticipantDropdownBox builds kind 0 and passes the
 * participant list as options, a state holder as label and the expanded flag as value.
 */
package app.camera;

import F.l1_2;
import F.m1_2;
import F.n0_2;
import F.n1_2;

import I.c1_2;
import I.q0;

import io.telvalor.field.data.api.ParticipantInfo;

import java.util.List;

public final class LabeledButtonContent implements R2.f_2 {
    /**
     * Only 0 selects the menu rows; since the constructor accepts any int, every other value
     * renders the button body.
     */
    public final int kind;
    /**
     * Holds a List of ParticipantInfo in kind 0 and an h0.f_2 icon otherwise; label and value are
     * I.e0_2 holders in kind 0 and Strings otherwise.
     */
    public final Object options;
    public final Object label;
    public final Object value;

    public LabeledButtonContent(Object options, Object label, Object value, int kind) {
        this.kind = kind;
        this.options = options;
        this.label = label;
        this.value = value;
    }

    @Override
    public final Object i(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0: {
                q.t_2 menuScope = (q.t_2) p1;
                I.q_2 composer = (I.q_2) p2;
                int flags = ((Number) p3).intValue();
                S2.j_2.e("$this$ExposedDropdownMenu", menuScope);
                if ((flags & 0x11) == 16 && composer.F()) {
                    composer.U();
                } else {
                    for (ParticipantInfo participantInfo : (List<ParticipantInfo>) options) {
                        // Participants already bound are still listed, but their rows get enabled
                        // false, which goes to F.o_2.a as its sixth argument.
                        boolean enabled = !participantInfo.isBound;
                        Q.c_2 text = Q.h_2.b(-486923454, new ParticipantTextContent(1, participantInfo), composer);
                        composer.Z(-1594979599);
                        boolean changed = composer.g(participantInfo);
                        Object remembered = composer.P();
                        // The action is rebuilt only when composer.g reports the participant
                        // changed or the slot holds the I.m_2.a marker; otherwise the earlier
                        // action is reused.
                        if (changed || remembered == I.m_2.a) {
                            remembered = new ParticipantSelectAction(participantInfo, (I.e0_2) label, (I.e0_2) value, 1);
                            composer.j0(remembered);
                        }
                        R2.a onClick = (R2.a) remembered;
                        composer.r(false);
                        F.o_2.a(text, onClick, null, null, null, enabled, null, null, null, composer, 6, 476);
                    }
                }
                return E2.z_2.a;
            }

            default: {
                q.J_2 rowScope = (q.J_2) p1;
                I.q_2 composer = (I.q_2) p2;
                int flags = ((Number) p3).intValue();
                S2.j_2.e("$this$OutlinedButton", rowScope);
                if ((flags & 0x11) == 16 && composer.F()) {
                    composer.U();
                } else {
                    U.g_2 alignment = U.b_2.u;
                    q.e_2 verticalArrangement = q.j_2.d;
                    U.n_2 modifier = U.n_2.b;
                    q.s_2 measurePolicy = q.r_2.a(verticalArrangement, alignment, composer, 54);
                    int keyHash = composer.P;
                    q0 locals = composer.n();
                    U.q_2 materialized = U.a.d(composer, modifier);
                    t0.k_2 factory = t0.f_2.b;
                    if (!(composer.a instanceof I.e_2)) {
                        I.d_2.J();
                        throw null;
                    }
                    composer.d0();
                    // When composer.O is true the node is created from factory through m;
                    // otherwise m0 runs instead.
                    if (composer.O) {
                        composer.m(factory);
                    } else {
                        composer.m0();
                    }
                    I.d_2.W(composer, t0.f_2.e, measurePolicy);
                    I.d_2.W(composer, t0.f_2.d, locals);
                    t0.e_2 setCompositeKeyHash = t0.f_2.f;
                    // The key hash is written only when composer.O is true or the stored value
                    // differs from keyHash, so an unchanged key is not rewritten on later passes.
                    if (composer.O || !S2.j_2.a(composer.P(), keyHash)) {
                        A.m_2.s(keyHash, composer, keyHash, setCompositeKeyHash);
                    }
                    I.d_2.W(composer, t0.f_2.c, materialized);
                    U.q_2 iconModifier = androidx.compose.foundation.layout.c_2.i(modifier, 28);
                    c1_2 colorScheme = F.H_2.a;
                    // The icon tint is field a of the F.F_2 read from colorScheme; the value text
                    // below uses field s of the same object, while the label keeps the default 0L.
                    long iconColor = ((F.F_2) composer.l(colorScheme)).a;
                    n0_2.a((h0.f_2) options, null, iconModifier, iconColor, composer, 432, 0);
                    q.c_2.a(composer, androidx.compose.foundation.layout.c_2.d(modifier, 4));
                    c1_2 typography = n1_2.a;
                    // Label and value take different fields, i and l, of the m1_2 read from
                    // typography.
                    C0.K_2 labelStyle = ((m1_2) composer.l(typography)).i;
                    String labelText = (String) label;
                    l1_2.b(labelText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 0, 0, 65534);
                    C0.K_2 valueStyle = ((m1_2) composer.l(typography)).l;
                    long valueColor = ((F.F_2) composer.l(colorScheme)).s;
                    l1_2.b((String) value, null, valueColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, valueStyle, composer, 0, 0, 65530);
                    // Closes the node started by d0; the icon, the q.c_2.a call and both texts are
                    // emitted between d0 and this call.
                    composer.r(true);
                }
                return E2.z_2.a;
            }
        }
    }
}
