/*
 * Renders the content of an exposed dropdown box for picking a camera. It looks up the option
 * whose id matches selectedId to build the field label, draws a text field anchored to the menu,
 * and opens a dropdown menu whose rows come from CameraListContent. The expanded flow is shared by
 * the text field's toggle content, the dismiss action and every row action, so any of them can
 * open or close the menu. Remembered lambdas are cached in the composer inside replace groups, so
 * recompositions reuse them.
 */
package app.camera;

import androidx.compose.foundation.layout.SizeKt;

import material.ExposedBoxScope;
import material.DropdownTextField;
import material.DropdownDefaults;
import material.TextFieldColors;

import compose.Composer;
import compose.ComposerCompanion;
import compose.EmptyValue;
import compose.Flow;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import checks.Intrinsics;

import lambda.ComposableLambdas;

import camera.rtsp.CameraOption;

import kotlin.Unit;

import ui.ModifierBuilder;

import theme.AppColors;

public final class CameraDropdownBox implements Function3 {
    /**
     * Full camera list; searched here only to build the label, then handed unchanged to
     * CameraListContent, which splits it into sections.
     */
    public final List cameras;
    /**
     * Matched against each option's id with a null-tolerant equality check; when nothing matches,
     * the label falls back to a fixed prompt.
     */
    public final String selectedId;
    public final Flow expanded;
    public final Function1 onSelect;
    public final Function1 onForget;
    /**
     * Only forwarded to the menu rows; this class never reads or writes it.
     */
    public final Flow showDiscovery;
    public final Flow showAddCamera;

    public CameraDropdownBox(List list, String selectedId, Flow expanded, Function1 onSelect, Function1 onForget, Flow showDiscovery, Flow showAddCamera) {
        this.cameras = list;
        this.selectedId = selectedId;
        this.expanded = expanded;
        this.onSelect = onSelect;
        this.onForget = onForget;
        this.showDiscovery = showDiscovery;
        this.showAddCamera = showAddCamera;
    }

    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedFlags) {
        ExposedBoxScope boxScope = (ExposedBoxScope) scopeObject;
        Composer composer = (Composer) composerObject;
        int intValue = ((Number) changedFlags).intValue();
        Intrinsics.checkNotNullParameter("$this$ExposedDropdownMenuBox", boxScope);
        // When the low two bits of the flags are zero, the scope's change state is unknown, so the
        // composer is asked (changedInstance when bit 8 is set, changed otherwise) and 4 is ORed
        // in for changed or 2 for unchanged. Otherwise the caller's flags are kept as they are.
        int changed = (intValue & 6) == 0 ? intValue | (((intValue & 8) == 0 ? composer.changed(boxScope) : composer.changedInstance(boxScope)) ? 4 : 2) : intValue;
        // The body is skipped only when the masked flags equal 18 and the composer allows
        // skipping; every other case composes the field and menu in full.
        if ((changed & 0x13) != 18 || !composer.getSkipping()) {
            Iterator iterator = this.cameras.iterator();
            Object candidate;
            // Linear search that stops on the first option whose id equals selectedId; an empty
            // list or no match leaves candidate null. For ids "a" and "b" with selectedId "b", the
            // loop ends on the second option.
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (!Intrinsics.areEqual(((CameraOption) candidate).id, this.selectedId));
            CameraOption selected = (CameraOption) candidate;
            String label;
            // The prompt is used both when no option matched and when the matched option has a
            // null name.
            if (selected == null || (label = selected.name) == null) {
                label = "Select camera";
            }
            DropdownDefaults defaults = DropdownDefaults.INSTANCE;
            TextFieldColors colors = DropdownDefaults.textFieldColors(0L, AppColors.accent, AppColors.border, 0L, composer, 2147477503);
            ModifierBuilder boxModifier = boxScope.menuAnchor(SizeKt.fillMaxWidth);
            // The onValueChange lambda is remembered without keys, so it is built once for this
            // slot and reused on every later recomposition. Each startReplaceGroup must stay
            // paired with its endGroup to keep the slot table aligned.
            composer.startReplaceGroup(725997230);
            Object rememberedValue = composer.rememberedValue();
            EmptyValue companion = ComposerCompanion.empty;
            if (rememberedValue == companion) {
                rememberedValue = new ConfigLambdas(4);
                composer.updateRememberedValue(rememberedValue);
            }
            Function1 onValueChange = (Function1) rememberedValue;
            composer.endGroup(false);
            Flow expandedFlow = this.expanded;
            DropdownTextField.textField(label, onValueChange, boxModifier, false, true, null, null, null, null, ComposableLambdas.composableLambda(922712773, new ToggleContent(expandedFlow, 2), composer), null, null, null, false, null, null, null, false, 0, 0, null, null, colors, composer, 805330992, 0, 0, 4193768);
            // Reading the flow's value during composition makes the menu's shown state follow
            // later writes to expanded.
            boolean expandedValue = (Boolean) expandedFlow.getValue();
            composer.startReplaceGroup(726020614);
            Object dismissRemembered = composer.rememberedValue();
            // Also remembered without keys, so the dismiss action keeps the expanded flow it
            // captured on first composition.
            if (dismissRemembered == companion) {
                dismissRemembered = new FlagSetterAction(expandedFlow, 5);
                composer.updateRememberedValue(dismissRemembered);
            }
            Function0 dismissAction = (Function0) dismissRemembered;
            composer.endGroup(false);
            long background = AppColors.surface;
            Flow showDiscovery = this.showDiscovery;
            Flow showAddCamera = this.showAddCamera;
            List cameras = this.cameras;
            Function1 onSelect = this.onSelect;
            Flow expandedState = this.expanded;
            Function1 onForget = this.onForget;
            // The menu content receives the same list, callbacks and flows that this box holds.
            // The last flags argument passes the change state computed above for the box scope,
            // shifted three places left and masked to 0x70.
            boxScope.dropdownMenu(expandedValue, dismissAction, null, null, false, null, background, 0.0f, 0.0f, null, ComposableLambdas.composableLambda(1657450654, new CameraListContent(cameras, onSelect, expandedState, onForget, showDiscovery, showAddCamera), composer), composer, 1572912, 6 | changed << 3 & 0x70, 956);
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
