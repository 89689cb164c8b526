/*
 * Supplies the menu and box content for three dropdown variants, picked by kind when the object is
 * built. Kind 0 lists ParticipantClassResponse rows, kind 1 draws a profile field with its menu,
 * and the default kind draws a leading entry plus one row per Integer option. The single i method
 * casts its three arguments for the current kind. It returns early through composer.U when the
 * skip test passes, and otherwise builds each click action once and reuses it until its inputs
 * change. Every kind is handed an expanded I.e0_2 flag by its caller, and that flag goes on to the
 * built actions. ParticipantDropdownBox creates kinds 0 and 2.
 */
package app.camera;

import F.L0_2;
import F.g1_2;

import app.onvif.Profile;
import io.telvalor.field.data.api.ParticipantClassResponse;
import options.OptionItemText;
import palette.AppColors;
import selection.OptionSelectAction;
import theme.FieldStyles;

import java.util.Iterator;
import java.util.List;

/** Dropdown menu boxes and their items. */
public final class DropdownContent implements R2.f_2 {
    /**
     * Set only by the constructors, to 0, 1 or 2; i sends 0 and 1 to their own branches and every
     * other value to the default branch.
     */
    public final int kind;
    /**
     * first, second and state hold different types under each constructor, so they are typed
     * loosely and i casts them back in the branch matching kind.
     */
    public final Object first;
    public final List items;
    public final Object second;
    public final I.e0_2 state;

    /**
     * Kind 2: first is the selection callback, second turns an option (or the first
     * entry) into its label text, and state is the expanded flag.
     */
    public DropdownContent(R2.c_2 first, List items, R2.c_2 second, I.e0_2 state) {
        kind = 2;
        this.first = first;
        this.items = items;
        this.second = second;
        this.state = state;
    }

    /**
     * Kind 0: items holds ParticipantClassResponse items, and the three state holders are handed
     * to the click action of each row.
     */
    public DropdownContent(List items, I.e0_2 state, I.e0_2 first, I.e0_2 second) {
        kind = 0;
        this.items = items;
        this.state = state;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 1: first is the chosen profile (may be null), items the menu items, second
     * the selection callback.
     */
    public DropdownContent(Profile first, I.e0_2 state, List items, R2.c_2 second) {
        kind = 1;
        this.first = first;
        this.state = state;
        this.items = items;
        this.second = second;
    }

    @Override
    public final Object i(Object p1, Object p2, Object p3) {
        switch (kind) {
            case 0:
                {
                    q.t_2 menuScope = (q.t_2) p1;
                    I.q_2 composer = (I.q_2) p2;
                    int flags = ((Number) p3).intValue();
                    S2.j_2.e("$this$ExposedDropdownMenu", menuScope);
                    // Skip test: flags 16 gives 16 & 0x11 = 16, so when composer.F() is true
                    // composer.U() runs and no rows are emitted; flags 17 gives 17, so the rows
                    // are built.
                    if ((flags & 0x11) == 16 && composer.F()) {
                        composer.U();
                    } else {
                        for (ParticipantClassResponse response : (List<ParticipantClassResponse>) this.items) {
                            // ParticipantTextContent with 0 wraps the response itself, so each row
                            // gets its own text content.
                            Q.c_2 text = Q.h_2.b(1403988958, new ParticipantTextContent(0, response), composer);
                            composer.Z(-1595049847);
                            boolean changed = composer.i(response);
                            Object remembered = composer.P();
                            // A new action is made only when composer.i reports the response
                            // changed or the read slot holds the I.m_2.a marker; otherwise the
                            // stored action from an earlier pass is reused, keeping one action per
                            // row.
                            if (changed || remembered == I.m_2.a) {
                                I.e0_2 expanded = (I.e0_2) this.second;
                                I.e0_2 selectedState = this.state;
                                I.e0_2 extraState = (I.e0_2) this.first;
                                // The argument order differs from the field names: state goes
                                // second, first goes third, and this.second, the box's expanded
                                // flag, goes last.
                                remembered = new PermissionRequestAction(response, selectedState, extraState, expanded);
                                composer.j0(remembered);
                            }
                            R2.a onClick = (R2.a) remembered;
                            // Closes the group opened by composer.Z just above; each Z in this
                            // method is paired with one r(false) before the row is emitted.
                            composer.r(false);
                            F.o_2.a(text, onClick, null, null, null, false, null, null, null, composer, 6, 508);
                        }
                    }
                    return E2.z_2.a;
                }
            case 1:
                {
                    F.d0_2 boxScope = (F.d0_2) p1;
                    I.q_2 composer = (I.q_2) p2;
                    int flags = ((Number) p3).intValue();
                    S2.j_2.e("$this$ExposedDropdownMenuBox", boxScope);
                    // When flags has neither bit 2 nor bit 4 set, the boxScope check adds 4 if it
                    // reports a change or 2 if not; for example, flags 16 with no change gives
                    // dirty 18, and 18 & 0x13 = 18 allows the skip.
                    int dirty = (flags & 6) == 0
                            ? flags | (((flags & 8) == 0 ? composer.g(boxScope) : composer.i(boxScope)) ? 4 : 2)
                            : flags;
                    if ((dirty & 0x13) == 18 && composer.F()) {
                        composer.U();
                    } else {
                        Profile profile = (Profile) this.first;
                        String label;
                        // The assignment inside the condition runs only for a non-null profile,
                        // and Auto is used when the profile is absent or describe returns null.
                        if (profile == null || (label = profile.describe()) == null) {
                            label = "Auto";
                        }
                        g1_2 fieldColors = FieldStyles.textFieldColors(composer);
                        U.q_2 anchor = boxScope.b(androidx.compose.foundation.layout.c_2.a);
                        composer.Z(-1620181960);
                        Object remembered = composer.P();
                        I.Y_2 empty = I.m_2.a;
                        if (remembered == empty) {
                            // Built only when the slot holds the marker, with no change check, so
                            // the same onValueChange instance is kept from then on.
                            remembered = new ConfigLambdas(19);
                            composer.j0(remembered);
                        }
                        R2.c_2 onValueChange = (R2.c_2) remembered;
                        composer.r(false);
                        I.e0_2 expanded = this.state;
                        L0_2.a(label, onValueChange, anchor, false, true, null, null, null, null,
                                Q.h_2.b(-535792929, new ToggleContent(expanded, 5), composer),
                                null, null, null, false, null, null, null, false, 0, 0, null, null, fieldColors, composer,
                                805330992, 0, 0, 4193768);
                        // The flag is read on every pass, so the menu's open state follows its
                        // current value; it must hold a Boolean, or the unboxing cast fails.
                        boolean isExpanded = (Boolean) expanded.getValue();
                        composer.Z(-1620170454);
                        Object dismiss = composer.P();
                        if (dismiss == empty) {
                            dismiss = new FlagSetterAction(expanded, 10);
                            composer.j0(dismiss);
                        }
                        R2.a onDismiss = (R2.a) dismiss;
                        composer.r(false);
                        long containerColor = AppColors.menuBackground;
                        List items = this.items;
                        R2.c_2 onSelect = (R2.c_2) this.second;
                        // The mask argument is 6 | ((dirty << 3) & 0x70): dirty 2 gives 16 and so
                        // 22, while dirty 4 gives 32 and so 38.
                        boxScope.a(isExpanded, onDismiss, null, null, false, null, containerColor, 0.0F, 0.0F, null,
                                Q.h_2.b(1367795000, new DropdownItemsContent(items, onSelect, expanded, 2), composer),
                                composer, 1572912, 6 | dirty << 3 & 0x70, 956);
                    }
                    return E2.z_2.a;
                }
            default:
                {
                    q.t_2 menuScope = (q.t_2) p1;
                    I.q_2 composer = (I.q_2) p2;
                    int flags = ((Number) p3).intValue();
                    S2.j_2.e("$this$ExposedDropdownMenu", menuScope);
                    if ((flags & 0x11) == 16 && composer.F()) {
                        composer.U();
                    } else {
                        // The same label function serves the leading entry through
                        // ParticipantTextContent and each option through OptionItemText.
                        R2.c_2 labelFor = (R2.c_2) this.second;
                        Q.c_2 firstText = Q.h_2.b(1613815540, new ParticipantTextContent(2, labelFor), composer);
                        composer.Z(1692402170);
                        R2.c_2 onSelect = (R2.c_2) this.first;
                        boolean changed = composer.g(onSelect);
                        Object remembered = composer.P();
                        I.Y_2 empty = I.m_2.a;
                        I.e0_2 expanded = this.state;
                        if (changed || remembered == empty) {
                            // The leading entry's action pairs the expanded flag with onSelect and
                            // is rebuilt only when composer.g reports that onSelect changed.
                            remembered = new TextFieldCallback(2, expanded, onSelect);
                            composer.j0(remembered);
                        }
                        R2.a onClick = (R2.a) remembered;
                        composer.r(false);
                        F.o_2.a(firstText, onClick, null, null, null, false, null, null, null, composer, 6, 508);
                        Iterator iterator = this.items.iterator();
                        while (iterator.hasNext()) {
                            // items must hold Number values, or the cast throws; each value is
                            // narrowed to an int for its row.
                            int option = ((Number) iterator.next()).intValue();
                            Q.c_2 optionText = Q.h_2.b(1371749596, new OptionItemText(option, labelFor), composer);
                            composer.Z(106185174);
                            // The non-short-circuit | evaluates both checks on every pass, so the
                            // action is rebuilt when either onSelect or the option differs.
                            boolean optionChanged = composer.g(onSelect) | composer.e(option);
                            Object optionClick = composer.P();
                            if (optionChanged || optionClick == empty) {
                                optionClick = new OptionSelectAction(option, expanded, onSelect);
                                composer.j0(optionClick);
                            }
                            R2.a onOptionClick = (R2.a) optionClick;
                            composer.r(false);
                            F.o_2.a(optionText, onOptionClick, null, null, null, false, null, null, null, composer, 6, 508);
                        }
                    }
                    return E2.z_2.a;
                }
        }
    }
}
