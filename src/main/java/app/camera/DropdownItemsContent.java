/*
 * Builds the rows of a dropdown menu from a list whose element type depends on variant: strings
 * for 0, CameraOption values for 1, and Profile values for any other variant. Each row gets a
 * composable label, a click handler cached in the composer and keyed on onSelect and the row's
 * item, and a DropdownMenuItem. The shared state flow goes to every click handler. In variant 1
 * that handler is SelectCameraAction, which calls onSelect with the camera id and then sets the
 * flow to false.
 */
package app.camera;

import layout.DropdownMenuScope;

import compose.Composer;
import compose.ComposerCompanion;
import compose.Flow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import checks.Intrinsics;

import lambda.ComposableLambda;
import lambda.ComposableLambdas;

import material.DropdownMenuItem;

import java.util.List;

import camera.rtsp.CameraOption;

import app.onvif.Profile;

import app.discovery.DecodeWarningContent;

import kotlin.Unit;

public final class DropdownItemsContent implements Function3 {
    /**
     * Must match the element type of items; a mismatch surfaces as a ClassCastException when the
     * loop casts the elements.
     */
    public final int variant;
    public final List items;
    public final Function1 onSelect;
    /**
     * Passed unchanged to each row's click handler; this class only forwards it.
     */
    public final Flow state;

    public DropdownItemsContent(List list, Function1 onSelect, Flow state, int variant) {
        this.variant = variant;
        this.items = list;
        this.onSelect = onSelect;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedFlags) {
        switch (this.variant) {
            case 0: {
                DropdownMenuScope scope = (DropdownMenuScope) scopeObject;
                Composer composer = (Composer) composerObject;
                int intValue = ((Number) changedFlags).intValue();
                Intrinsics.checkNotNullParameter("$this$ExposedDropdownMenu", scope);
                // Skips when the masked flags equal 16 and the composer allows skipping; the same
                // rule guards all three branches.
                if ((intValue & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                }
                else {
                    for (String str : (List<String>) items) {
                        // The label uses CameraLabelContent variant 1, so each string is drawn as
                        // it is in the normal text colour.
                        ComposableLambda label = ComposableLambdas.composableLambda(1454511879, new CameraLabelContent(str, 1), composer);
                        composer.startReplaceGroup(1820299814);
                        // Rebuilt only on first composition or when onSelect or this string
                        // changed; the state flow is not part of the key.
                        boolean changedItem = composer.changed(onSelect) | composer.changed(str);
                        Object rememberedValue = composer.rememberedValue();
                        if (changedItem || rememberedValue == ComposerCompanion.empty) {
                            rememberedValue = new ParticipantSelectAction(onSelect, str, state, 2);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        Function0 callback = (Function0) rememberedValue;
                        composer.endGroup(false);
                        DropdownMenuItem.item(label, callback, null, null, null, false, null, null, null, composer, 6, 508);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                DropdownMenuScope scope = (DropdownMenuScope) scopeObject;
                Composer composer = (Composer) composerObject;
                int intValue = ((Number) changedFlags).intValue();
                Intrinsics.checkNotNullParameter("$this$ExposedDropdownMenu", scope);
                if ((intValue & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                }
                else {
                    for (CameraOption cameraOption : (List<CameraOption>) items) {
                        ComposableLambda label = ComposableLambdas.composableLambda(17742076, new CameraNameText(cameraOption, 1), composer);
                        composer.startReplaceGroup(-1001379864);
                        boolean changedItem = composer.changed(onSelect) | composer.changed(cameraOption);
                        Object rememberedValue = composer.rememberedValue();
                        if (changedItem || rememberedValue == ComposerCompanion.empty) {
                            // Variant 3 takes the default branch of SelectCameraAction: onSelect
                            // gets the option's id, then the flow is set to false directly.
                            rememberedValue = new SelectCameraAction(onSelect, cameraOption, state, 3);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        Function0 callback = (Function0) rememberedValue;
                        composer.endGroup(false);
                        DropdownMenuItem.item(label, callback, null, null, null, false, null, null, null, composer, 6, 508);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                DropdownMenuScope scope = (DropdownMenuScope) scopeObject;
                Composer composer = (Composer) composerObject;
                int intValue = ((Number) changedFlags).intValue();
                Intrinsics.checkNotNullParameter("$this$ExposedDropdownMenu", scope);
                if ((intValue & 0x11) == 16 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                }
                else {
                    for (Profile profile : (List<Profile>) items) {
                        // True when the width is over 1920 or the height is over 1080. So
                        // 1920x1080 gives false and 2560x1440 gives true, and a portrait 1080x1920
                        // also gives true because its height of 1920 exceeds 1080.
                        boolean exceedsFullHd = profile.width > 1920 || profile.height > 1080;
                        // The flag goes to DecodeWarningContent together with the profile, and
                        // that class decides how the row label reflects it.
                        ComposableLambda label = ComposableLambdas.composableLambda(1188725462, new DecodeWarningContent(profile, exceedsFullHd), composer);
                        composer.startReplaceGroup(210400475);
                        boolean changedItem = composer.changed(onSelect) | composer.changed(profile);
                        Object rememberedValue = composer.rememberedValue();
                        if (changedItem || rememberedValue == ComposerCompanion.empty) {
                            rememberedValue = new ParticipantSelectAction(onSelect, profile, state, 3);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        Function0 callback = (Function0) rememberedValue;
                        composer.endGroup(false);
                        // Each Profile row is a plain DropdownMenuItem; this menu adds no header
                        // or divider around the rows.
                        DropdownMenuItem.item(label, callback, null, null, null, false, null, null, null, composer, 6, 508);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
