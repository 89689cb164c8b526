/*
 * Composable text that shows a camera's name in the normal text colour. Both variants render the
 * same way and differ only in their caller: variant 0 serves phone rows in CameraListContent and
 * variant 1 serves rows in DropdownItemsContent. Rendering is skipped when the flags report no
 * change and the composer allows skipping.
 */
package app.camera;

import material.Text;

import compose.Composer;

import kotlin.jvm.functions.Function2;

import camera.rtsp.CameraOption;

import kotlin.Unit;

import theme.AppColors;

public final class CameraNameText implements Function2 {
    public final int variant;
    public final CameraOption camera;

    public CameraNameText(CameraOption cameraOption, int variant) {
        this.variant = variant;
        this.camera = cameraOption;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The name is read from the option each time this runs, so a recomposition
                    // shows the option's current name.
                    Text.text(this.camera.name, null, AppColors.text, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
            default:
                Composer itemComposer = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && itemComposer.getSkipping()) {
                    itemComposer.skipToGroupEnd();
                } else {
                    Text.text(this.camera.name, null, AppColors.text, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, itemComposer, 384, 0, 131066);
                }
                return Unit.INSTANCE;
        }
    }
}
