/*
 * Fills the camera dropdown menu. It splits the camera list into phone and IP cameras, shows a
 * headed section for each non-empty group, then a divider and two fixed items for discovery and
 * manual adding. Phone rows select a camera and close the menu, while IP rows get both a select
 * action and a forget action through StreamUtils.ipCameraRow. The discovery and add-camera items
 * close the menu and raise their own dialog flag. Each click handler is cached in the composer, so
 * recomposition reuses it unless its keys changed.
 */
package app.camera;

import material.DropdownMenuItem;

import compose.Composer;
import compose.ComposerCompanion;
import compose.EmptyValue;

import compose.Flow;

import lambda.ComposableLambda;
import lambda.ComposableLambdas;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import checks.Intrinsics;

import widgets.StreamUtils;

import kotlin.Unit;

import material.Divider;

import camera.rtsp.CameraOption;

import layout.DropdownMenuScope;

import theme.AppColors;

import java.util.ArrayList;
import java.util.List;

public final class CameraListContent implements Function3 {
    /**
     * Order is kept within each section, and each option lands in exactly one section according to
     * its isIp flag.
     */
    public final List cameras;
    public final Function1 onSelect;
    public final Flow expanded;
    public final Function1 onForget;
    /**
     * Set to true by the discovery item's action, after the menu is collapsed.
     */
    public final Flow showDiscovery;
    public final Flow showAddCamera;

    public CameraListContent(List list, Function1 onSelect, Flow expanded, Function1 onForget, Flow showDiscovery, Flow showAddCamera) {
        this.cameras = list;
        this.onSelect = onSelect;
        this.expanded = expanded;
        this.onForget = onForget;
        this.showDiscovery = showDiscovery;
        this.showAddCamera = showAddCamera;
    }

    @Override
    public final Object invoke(Object scopeObject, Object composerObject, Object changedFlags) {
        DropdownMenuScope scope = (DropdownMenuScope) scopeObject;
        Composer composer = (Composer) composerObject;
        int changed = ((Number) changedFlags).intValue();
        Intrinsics.checkNotNullParameter("$this$ExposedDropdownMenu", scope);
        // Skips only when the masked flags equal 16 and the composer can skip; otherwise both
        // sections and the fixed items are emitted.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Two passes over the same list split it by isIp while keeping order. For phone A, IP
            // B and phone C the result is [A, C] and [B]. An empty list hides both sections, but
            // the divider and the two fixed items still render.
            ArrayList phoneCameras = new ArrayList<>();
            Iterable all = this.cameras;
            for (Object item : all) {
                if (!((CameraOption) item).isIp) {
                    phoneCameras.add(item);
                }
            }
            ArrayList ipCameras = new ArrayList<>();
            for (Object item : all) {
                if (((CameraOption) item).isIp) {
                    ipCameras.add(item);
                }
            }
            // Each conditional section sits in its own replace group, so the slot table stays
            // aligned when a section appears or disappears between recompositions.
            composer.startReplaceGroup(645626337);
            boolean hasPhone = !phoneCameras.isEmpty();
            EmptyValue companion = ComposerCompanion.empty;
            Function1 onSelect = this.onSelect;
            Flow expanded = this.expanded;
            if (hasPhone) {
                StreamUtils.sectionHeader("Phone cameras", composer, 6);
                for (CameraOption camera : (ArrayList<CameraOption>) phoneCameras) {
                    ComposableLambda label = ComposableLambdas.composableLambda(923785114, new CameraNameText(camera, 0), composer);
                    composer.startReplaceGroup(1820179803);
                    // The select action is rebuilt only on first composition or when onSelect or
                    // this camera changed. The expanded flow is not a key, so a new flow instance
                    // alone does not rebuild it.
                    boolean changedItem = composer.changed(onSelect) | composer.changed(camera);
                    Object rememberedValue = composer.rememberedValue();
                    if (changedItem || rememberedValue == companion) {
                        rememberedValue = new SelectCameraAction(onSelect, camera, expanded, 0);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 action = (Function0) rememberedValue;
                    composer.endGroup(false);
                    // The action calls onSelect with the camera's id, then passes expanded and
                    // false to StreamUtils.setFlag.
                    DropdownMenuItem.item(label, action, null, null, null, false, null, null, null, composer, 6, 508);
                }
            }
            composer.endGroup(false);
            composer.startReplaceGroup(645647644);
            if (!ipCameras.isEmpty()) {
                StreamUtils.sectionHeader("IP cameras", composer, 6);
                for (CameraOption camera : (ArrayList<CameraOption>) ipCameras) {
                    String name = camera.name;
                    composer.startReplaceGroup(1820199387);
                    // The first action on an IP row is keyed on onSelect, not on onForget,
                    // and uses the expanded flow.
                    boolean changedItem = composer.changed(onSelect) | composer.changed(camera);
                    Object rememberedValue = composer.rememberedValue();
                    Flow expandedFlow;
                    if (!changedItem && rememberedValue != companion) {
                        expandedFlow = expanded;
                    } else {
                        rememberedValue = new SelectCameraAction(onSelect, camera, expandedFlow = expanded, 1);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 selectAction = (Function0) rememberedValue;
                    composer.endGroup(false);
                    composer.startReplaceGroup(1820206752);
                    Function1 onForget = this.onForget;
                    // Keyed on onForget and the camera, apart from the select action's keys, so
                    // changing one callback rebuilds only its own handler.
                    boolean changedForget = composer.changed(onForget) | composer.changed(camera);
                    Object forgetValue = composer.rememberedValue();
                    if (changedForget || forgetValue == companion) {
                        // The second action on the row calls onForget with variant 2, which
                        // clears the flag before forgetting.
                        forgetValue = new SelectCameraAction(onForget, camera, expandedFlow, 2);
                        composer.updateRememberedValue(forgetValue);
                    }
                    Function0 forgetAction = (Function0) forgetValue;
                    composer.endGroup(false);
                    // The row gets the camera name plus both handlers; ipCameraRow decides which
                    // control triggers which handler.
                    StreamUtils.ipCameraRow(name, selectAction, forgetAction, composer, 0);
                    // expanded is reassigned from expandedFlow; the two hold the same reference, so
                    // later uses still point to the expanded flow.
                    expanded = expandedFlow;
                }
            }
            composer.endGroup(false);
            // Drawn unconditionally, even when both sections are empty.
            Divider.divider(null, 0.0f, AppColors.border, composer, 384);
            ComposableLambda discoverLabel = PermissionsScreenComposables.discoverLabel;
            composer.startReplaceGroup(645681800);
            Object discoverRemembered = composer.rememberedValue();
            // Remembered with no keys, so the first handler keeps the expanded and showDiscovery
            // flows it captured for the life of this slot.
            if (discoverRemembered == companion) {
                discoverRemembered = new ToggleStateAction(expanded, showDiscovery, 0);
                composer.updateRememberedValue(discoverRemembered);
            }
            Function0 discoverAction = (Function0) discoverRemembered;
            composer.endGroup(false);
            // Unlike the camera rows, the fixed items use static labels from
            // PermissionsScreenComposables rather than lambdas built here.
            DropdownMenuItem.item(discoverLabel, discoverAction, null, null, null, false, null, null, null, composer, 54, 508);
            ComposableLambda addCameraLabel = PermissionsScreenComposables.addCameraLabel;
            composer.startReplaceGroup(645694087);
            Object addCameraRemembered = composer.rememberedValue();
            if (addCameraRemembered == companion) {
                // Variant 1 acts like variant 0: it collapses the menu, then sets showAddCamera to
                // true.
                addCameraRemembered = new ToggleStateAction(expanded, showAddCamera, 1);
                composer.updateRememberedValue(addCameraRemembered);
            }
            Function0 addCameraAction = (Function0) addCameraRemembered;
            composer.endGroup(false);
            DropdownMenuItem.item(addCameraLabel, addCameraAction, null, null, null, false, null, null, null, composer, 54, 508);
        }
        return Unit.INSTANCE;
    }
}
