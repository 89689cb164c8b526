/*
 * Renders the field and menu of a dropdown box in one of three variants, picked by kind: a
 * participant class picker, a participant name picker and an Integer option picker whose label
 * comes from a function. Each branch first checks whether it may skip. It then builds the field
 * label and passes it to L0_2.a together with a ToggleContent over the expanded flag. Finally it
 * opens the menu with the flag's current value and a dismiss action. The menu rows come from
 * DropdownContent kind 0, LabeledButtonContent kind 0 and DropdownContent kind 2 respectively, and
 * each receives the same expanded flag that the dismiss action changes.
 */
package app.camera;

import F.L0_2;
import F.g1_2;

import io.telvalor.field.data.api.ParticipantClassResponse;
import io.telvalor.field.data.api.ParticipantInfo;
import palette.AppColors;
import theme.FieldStyles;

import java.util.List;

public final class ParticipantDropdownBox implements R2.f_2 {
    /**
     * Fixed by the constructor overload: the ParticipantClassResponse overload sets 0, the
     * ParticipantInfo overload sets 1, and the R2.c_2 overload sets 2, which the default branch
     * handles.
     */
    public final int kind;
    /**
     * first, second and third carry different types per kind; state is the expanded flag in kinds
     * 0 and 2 but a String holder in kind 1, and items is only handed on to the menu content.
     */
    public final Object first;
    public final Object second;
    public final I.e0_2 state;
    public final Object third;
    public final List items;

    /**
     * Kind 2: first maps the current Integer to its label, third is the selection
     * callback, items the option list.
     */
    public ParticipantDropdownBox(R2.c_2 first, Integer second, I.e0_2 state,
                             R2.c_2 third, List items) {
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.state = state;
        this.third = third;
        this.items = items;
    }

    /**
     * Kind 0: first is the selected class (may be null), state the expanded flag;
     * second and third go to the row actions.
     */
    public ParticipantDropdownBox(ParticipantClassResponse first, I.e0_2 state,
                             List items, I.e0_2 second, I.e0_2 third) {
        this.kind = 0;
        this.first = first;
        this.state = state;
        this.items = items;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 1: state holds a String whose emptiness drives the field's fourth argument,
     * second is the expanded flag, third goes to the row action.
     */
    public ParticipantDropdownBox(ParticipantInfo first, I.e0_2 state,
                             I.e0_2 second, List items, I.e0_2 third) {
        this.kind = 1;
        this.first = first;
        this.state = state;
        this.second = second;
        this.items = items;
        this.third = third;
    }

    @Override
    public final Object i(Object p1, Object p2, Object p3) {
        switch (kind) {
    case 0: {
        F.d0_2 boxScope = (F.d0_2) p1;
        I.q_2 composer = (I.q_2) p2;
        int flags = ((Number) p3).intValue();
        S2.j_2.e("$this$ExposedDropdownMenuBox", boxScope);
        // The same flag merge as in the sibling classes: with flags 0 the boxScope check sets bit
        // 4 or bit 2, and a dirty value of 18 with composer.F() true skips the body.
        int dirty = (flags & 6) == 0
                ? flags | (((flags & 8) == 0 ? composer.g(boxScope) : composer.i(boxScope)) ? 4 : 2)
                : flags;
        if ((dirty & 0x13) == 18 && composer.F()) composer.U();
        else {
            ParticipantClassResponse selected = (ParticipantClassResponse) first;
            String label;
            // Select class is shown when no class is selected or the selected class has a null
            // title.
            if (selected == null || (label = selected.title) == null) {
                label = "Select class";
            }
            U.q_2 anchor = boxScope.b(androidx.compose.foundation.layout.c_2.a);
            composer.Z(821764);
            Object remembered = composer.P();
            I.Y_2 empty = I.m_2.a;
            if (remembered == empty) {
                remembered = new ConfigLambdas(0);
                composer.j0(remembered);
            }
            R2.c_2 onValueChange = (R2.c_2) remembered;
            composer.r(false);
            I.e0_2 expanded = state;
            // This branch passes CachedComposables.classGroupLabel and null where kind 2 passes no
            // label but fieldColors.
            L0_2.a(label, onValueChange, anchor,
                false, true, null, CachedComposables.classGroupLabel, null, null,
                Q.h_2.b(2076063290, new ToggleContent(expanded, 0), composer),
                null, null, null, false, null, null, null, false, 0, 0, null, null,
                null, composer, 806903856, 0, 0, 8388008);

            boolean opened = (Boolean) expanded.getValue();
            composer.Z(836571);
            Object dismiss = composer.P();
            if (dismiss == empty) {
                dismiss = new FlagSetterAction(expanded, 2);
                composer.j0(dismiss);
            }
            R2.a onDismiss = (R2.a) dismiss;
            composer.r(false);
            // Kind 0 passes 0L as the container color, where kind 2 passes
            // AppColors.menuBackground.
            boxScope.a(opened, onDismiss,
                null, null, false, null, 0L, 0.0f, 0.0f, null,
                Q.h_2.b(-498504301, new DropdownContent(items, (I.e0_2) second, (I.e0_2) third, expanded), composer),
                composer, 48, 6 | dirty << 3 & 0x70, 1020);
        }
        return E2.z_2.a;
    }

    case 1: {
        F.d0_2 boxScope = (F.d0_2) p1;
        I.q_2 composer = (I.q_2) p2;
        int flags = ((Number) p3).intValue();
        S2.j_2.e("$this$ExposedDropdownMenuBox", boxScope);
        int dirty = (flags & 6) == 0
                ? flags | (((flags & 8) == 0 ? composer.g(boxScope) : composer.i(boxScope)) ? 4 : 2)
                : flags;
        if ((dirty & 0x13) == 18 && composer.F()) composer.U();
        else {
            ParticipantInfo participant = (ParticipantInfo) first;
            // A participant with bib 7 and name Runner shows #7 Runner; with no participant the
            // prompt text is shown.
            String name = participant != null ? "#" + participant.bib + " " + participant.name : "Select your name";
            // state must hold a non-null String here, or the cast or length call fails.
            boolean hasText = ((String) state.getValue()).length() > 0;

            U.q_2 anchor = boxScope.b(androidx.compose.foundation.layout.c_2.a);
            composer.Z(875684);
            Object remembered = composer.P();
            I.Y_2 empty = I.m_2.a;
            if (remembered == empty) {
                remembered = new ConfigLambdas(1);
                composer.j0(remembered);
            }
            R2.c_2 onValueChange = (R2.c_2) remembered;
            composer.r(false);
            // In this kind the expanded flag lives in second, not state, so the toggle icon
            // and dismiss both use it.
            I.e0_2 expanded = (I.e0_2) second;
            L0_2.a(name, onValueChange, anchor,
                hasText, true, null, CachedComposables.nameLabel, null, null,
                Q.h_2.b(-815302941, new ToggleContent(expanded, 1), composer),
                null, null, null, false, null, null, null, false, 0, 0, null, null,
                null, composer, 806903856, 0, 0, 8388000);

            boolean opened = (Boolean) expanded.getValue();
            composer.Z(892218);
            Object dismiss = composer.P();
            if (dismiss == empty) {
                dismiss = new FlagSetterAction(expanded, 3);
                composer.j0(dismiss);
            }
            R2.a onDismiss = (R2.a) dismiss;
            composer.r(false);
            boxScope.a(opened, onDismiss,
                null, null, false, null, 0L, 0.0f, 0.0f, null,
                Q.h_2.b(-1073595396, new LabeledButtonContent(items, (I.e0_2) third, expanded, 0), composer),
                composer, 48, 6 | dirty << 3 & 0x70, 1020);
        }
        return E2.z_2.a;
    }

    default: {
        F.d0_2 boxScope = (F.d0_2) p1;
        I.q_2 composer = (I.q_2) p2;
        int flags = ((Number) p3).intValue();
        S2.j_2.e("$this$ExposedDropdownMenuBox", boxScope);
        int dirty = (flags & 6) == 0
                ? flags | (((flags & 8) == 0 ? composer.g(boxScope) : composer.i(boxScope)) ? 4 : 2)
                : flags;
        if ((dirty & 0x13) == 18 && composer.F()) composer.U();
        else {
            Integer classId = (Integer) second;
            R2.c_2 labelFn = (R2.c_2) first;
            // second goes to labelFn unchanged, so a null Integer reaches the function; the result
            // is cast to String.
            String label = (String) labelFn.invoke(classId);
            g1_2 fieldColors = FieldStyles.textFieldColors(composer);

            U.q_2 anchor = boxScope.b(androidx.compose.foundation.layout.c_2.a);
            composer.Z(-1123463047);
            Object remembered = composer.P();
            I.Y_2 empty = I.m_2.a;
            if (remembered == empty) {
                remembered = new ConfigLambdas(20);
                composer.j0(remembered);
            }
            R2.c_2 onValueChange = (R2.c_2) remembered;
            composer.r(false);
            I.e0_2 expanded = state;
            L0_2.a(label, onValueChange, anchor,
                false, true, null, null, null, null,
                Q.h_2.b(-1606758485, new ToggleContent(expanded, 6), composer),
                null, null, null, false, null, null, null, false, 0, 0, null, null, fieldColors, composer, 805330992, 0, 0, 4193768);

            boolean opened = (Boolean) expanded.getValue();
            composer.Z(-1123451541);
            Object dismiss = composer.P();
            if (dismiss == empty) {
                dismiss = new FlagSetterAction(expanded, 11);
                composer.j0(dismiss);
            }
            R2.a onDismiss = (R2.a) dismiss;
            composer.r(false);
            boxScope.a(opened, onDismiss,
                null, null, false, null, AppColors.menuBackground, 0.0f, 0.0f, null,
                Q.h_2.b(-1096271676, new DropdownContent((R2.c_2) third, items, labelFn, expanded), composer),
                composer, 1572912, 6 | dirty << 3 & 0x70, 956);
        }
        return E2.z_2.a;
    }
}
    }
}
