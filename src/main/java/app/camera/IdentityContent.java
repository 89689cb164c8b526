/*
 * Supplies two composable bodies that take a receiver scope, chosen by the id given at
 * construction. Id 0 fills a button row. It reads a boolean from the stored state holder and shows
 * U0_2.a at size 16 while that boolean is true, or a refresh icon otherwise, then calls q.c_2.a
 * with c_2.m(4) and the label "Reset Identity". Any other id builds a column from a DeviceInfo: a
 * W0.c call in the accent color followed by five labelled rows. The type of the stored value
 * therefore depends on the id, and a mismatch fails at the cast.
 */
package app.camera;

import F.U0_2;
import F.W0;
import F.l1_2;
import F.n0_2;

import I.a1_2;
import I.q0;

import androidx.compose.foundation.layout.FillElement;

import app.device.DeviceInfo;
import app.theme.AppColors;

import java.util.ArrayList;

public final class IdentityContent implements R2.f_2 {
    public final int $r8$classId;
    public final Object $value;

    public IdentityContent(int classId, Object value) {
        this.$r8$classId = classId;
        this.$value = value;
    }

    @Override
    public final Object i(Object scope, Object composerObj, Object changed) {
        E2.z_2 unit = E2.z_2.a;
        Object value = this.$value;
        switch (this.$r8$classId) {
            case 0:
                {
                    q.J_2 rowScope = (q.J_2) scope;
                    I.q_2 composer = (I.q_2) composerObj;
                    int changedFlags = ((Number) changed).intValue();
                    S2.j_2.e("$this$Button", rowScope);
                    // This body masks with 0x11 rather than 3. Only when the masked flags equal 16
                    // and composer.F() is true does composer.U() run instead of the content.
                    if ((changedFlags & 0x11) == 16 && composer.F()) {
                        composer.U();
                    } else {
                        boolean resetting = (Boolean) ((I.e0_2) value).getValue();
                        U.n_2 modifier = U.n_2.b;
                        // Each branch calls composer.Z with its own key and ends with
                        // composer.r(false), so the two calls stay matched on either path.
                        if (resetting) {
                            composer.Z(-2071069535);
                            long color = b0.t_2.c;
                            U0_2.a(androidx.compose.foundation.layout.c_2.i(modifier, 16), color, 2, 0L, 0, composer, 438, 24);
                            composer.r(false);
                        } else {
                            composer.Z(-2070831393);
                            // Builds the Refresh icon vector once and caches it.
                            h0.f_2 refreshIcon = U2.a.f;
                            if (refreshIcon == null) {
                                h0.e_2 iconBuilder = new h0.e_2("Filled.Refresh", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                                int fillType = h0.G_2.a;
                                b0.O_2 fill = new b0.O_2(b0.t_2.b);
                                a1_2 path = new a1_2(1);
                                path.g(17.65F, 6.35F);
                                // The curve added directly to nodes lies between the path.g and
                                // path.b commands. Commands are kept in call order, so moving any
                                // of them changes the shape.
                                ArrayList nodes = path.h;
                                nodes.add(new h0.k_2(16.2F, 4.9F, 14.21F, 4.0F, 12.0F, 4.0F));
                                path.b(-4.42F, 0.0F, -7.99F, 3.58F, -7.99F, 8.0F);
                                path.h(3.57F, 8.0F, 7.99F, 8.0F);
                                path.b(3.73F, 0.0F, 6.84F, -2.55F, 7.73F, -6.0F);
                                path.d(-2.08F);
                                path.b(-0.82F, 2.33F, -3.04F, 4.0F, -5.65F, 4.0F);
                                path.b(-3.31F, 0.0F, -6.0F, -2.69F, -6.0F, -6.0F);
                                path.h(2.69F, -6.0F, 6.0F, -6.0F);
                                path.b(1.66F, 0.0F, 3.14F, 0.69F, 4.22F, 1.78F);
                                path.e(13.0F, 11.0F);
                                path.d(7.0F);
                                path.i(4.0F);
                                path.f(-2.35F, 2.35F);
                                path.a();
                                // The node list and fill are handed to the builder before
                                // iconBuilder.b() is called, so the resulting vector contains
                                // every command above.
                                h0.e_2.a(iconBuilder, nodes, fill, null, 1.0F, 0, 2, 1.0F);
                                refreshIcon = iconBuilder.b();
                                // Because the icon is stored in a static field, every later call
                                // from any IdentityContent instance finds it non-null and skips
                                // this whole block.
                                U2.a.f = refreshIcon;
                            }
                            n0_2.a(refreshIcon, null, androidx.compose.foundation.layout.c_2.i(modifier, 16), 0L, composer, 432, 8);
                            composer.r(false);
                        }
                        q.c_2.a(composer, androidx.compose.foundation.layout.c_2.m(4));
                        l1_2.b("Reset Identity", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                                null, null, composer, 6, 0, 131070);
                    }
                    return unit;
                }
            default:
                {
                    k.i_2 visibilityScope = (k.i_2) scope;
                    I.q_2 composer = (I.q_2) composerObj;
                    ((Number) changed).intValue();
                    S2.j_2.e("$this$AnimatedVisibility", visibilityScope);
                    FillElement fillMaxWidth = androidx.compose.foundation.layout.c_2.a;
                    float padding = 12;
                    U.q_2 modifier = androidx.compose.foundation.layout.a.k(androidx.compose.foundation.layout.a.j(fillMaxWidth, padding,
                            0.0F, 2), 0.0F, 0.0F, 0.0F, padding, 7);
                    q.b_2 arrangement = q.j_2.a;
                    // The measure policy is built from q.g_2(8) and U.b_2.t and is written into
                    // the node below, together with the local map and the modifier.
                    q.s_2 measurePolicy = q.r_2.a(new q.g_2(8), U.b_2.t, composer, 6);
                    int compositeKeyHash = composer.P;
                    q0 localMap = composer.n();
                    U.q_2 materializedModifier = U.a.d(composer, modifier);
                    t0.g_2.f.getClass();
                    t0.k_2 nodeConstructor = t0.f_2.b;
                    // A node is set up only when composer.a is an I.e_2. Otherwise I.d_2.J() runs,
                    // and the throw null after it raises a NullPointerException if J returns.
                    if (!(composer.a instanceof I.e_2)) {
                        I.d_2.J();
                        throw null;
                    }
                    composer.d0();
                    // When composer.O is true, a node is created from nodeConstructor; otherwise
                    // composer.m0() is called instead.
                    if (composer.O) {
                        composer.m(nodeConstructor);
                    } else {
                        composer.m0();
                    }
                    I.d_2.W(composer, t0.f_2.e, measurePolicy);
                    I.d_2.W(composer, t0.f_2.d, localMap);
                    t0.e_2 setCompositeKeyHash = t0.f_2.f;
                    // The hash is written when composer.O is set or when composer.P() differs from
                    // the hash captured earlier, so an unchanged hash is not written again.
                    if (composer.O || !S2.j_2.a(composer.P(), compositeKeyHash)) {
                        A.m_2.s(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash);
                    }
                    I.d_2.W(composer, t0.f_2.c, materializedModifier);
                    W0.c(null, 0.0F, AppColors.accent, composer, 384);
                    // Camera name and detail are joined with one space, so "Rear" and "12MP" show
                    // as "Rear 12MP".
                    DeviceInfo info = (DeviceInfo) value;
                    a3.r_2.f("Device", info.device, composer, 6);
                    a3.r_2.f("Camera", info.cameraName + " " + info.cameraDetail, composer, 6);
                    a3.r_2.f("Microphone", info.microphone, composer, 6);
                    a3.r_2.f("GPS", info.gps, composer, 6);
                    a3.r_2.f("Version", info.version, composer, 6);
                    // Comes after all five rows and matches the composer.d0() call that began the
                    // node setup, so any new row must go above it.
                    composer.r(true);
                    return unit;
                }
        }
    }
}
