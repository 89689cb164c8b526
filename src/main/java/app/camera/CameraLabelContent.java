/*
 * Composable body for an icon or a text label tied to one string, chosen by variant. Variant 0
 * draws the icon named Outlined.Delete with a "Forget …" content description, variant 1 draws the
 * label in the normal text colour, and any other variant draws it in the muted colour. The icon
 * vector is built lazily on first use and stored in a static field on DeviceLabels, so later
 * compositions and other instances reuse the same ImageVector. Each branch skips its body when the
 * change flags report no change and the composer allows skipping.
 */
package app.camera;

import androidx.compose.foundation.layout.SizeKt;

import material.Icon;
import material.Text;

import compose.Composer;
import compose.PathBuilder;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import ui.Modifier;

import theme.AppColors;

import icons.DeviceLabels;

import vector.ImageVector;
import vector.ImageVectorBuilder;
import vector.PathFillType;
import vector.PathNode;

import graphics.Colors;
import graphics.SolidColor;

import java.util.ArrayList;

public final class CameraLabelContent implements Function2 {
    /**
     * Selects the branch in invoke; every value other than 0 and 1 takes the muted-text branch.
     */
    public final int variant;
    public final String label;

    public CameraLabelContent(String label, int variant) {
        this.variant = variant;
        this.label = label;
    }

    @Override
    public final Object invoke(Object composerObject, Object changedFlags) {
        Unit unit = Unit.INSTANCE;
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) composerObject;
                // Skipping requires the low two flag bits to equal 2 and the composer to be in
                // skipping mode; otherwise the icon is emitted again.
                if ((((Number) changedFlags).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // Null only until the first variant-0 composition builds the vector; after
                    // that the cached instance is returned without rebuilding the path.
                    ImageVector imageVector = DeviceLabels.cachedIcon;
                    if (imageVector == null) {
                        // Built with 24.0 for all four size arguments, the same scale as the path
                        // coordinates that follow.
                        ImageVectorBuilder imageVectorBuilder = new ImageVectorBuilder("Outlined.Delete", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = PathFillType.DEFAULT;
                        SolidColor solidColor = new SolidColor(Colors.black);
                        PathBuilder pathBuilder = new PathBuilder(1);
                        pathBuilder.moveTo(16.0f, 9.0f);
                        pathBuilder.verticalLineToRelative(10.0f);
                        pathBuilder.horizontalLineTo(8.0f);
                        pathBuilder.verticalLineTo(9.0f);
                        pathBuilder.horizontalLineToRelative(8.0f);
                        ArrayList arrayList = pathBuilder.nodes;
                        arrayList.add(new PathNode(-1.5f, -6.0f));
                        pathBuilder.horizontalLineToRelative(-5.0f);
                        pathBuilder.lineToRelative(-1.0f, 1.0f);
                        pathBuilder.horizontalLineTo(5.0f);
                        pathBuilder.verticalLineToRelative(2.0f);
                        pathBuilder.horizontalLineToRelative(14.0f);
                        pathBuilder.verticalLineTo(4.0f);
                        pathBuilder.horizontalLineToRelative(-3.5f);
                        pathBuilder.lineToRelative(-1.0f, -1.0f);
                        pathBuilder.close();
                        pathBuilder.moveTo(18.0f, 7.0f);
                        pathBuilder.horizontalLineTo(6.0f);
                        pathBuilder.verticalLineToRelative(12.0f);
                        pathBuilder.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                        pathBuilder.horizontalLineToRelative(8.0f);
                        pathBuilder.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        pathBuilder.verticalLineTo(7.0f);
                        pathBuilder.close();
                        // The nodes gathered by the builder become one path with a black solid
                        // fill and full alpha.
                        ImageVectorBuilder.addPath(imageVectorBuilder, arrayList, solidColor, null, 1.0f, 0, 2, 1.0f);
                        imageVector = imageVectorBuilder.build();
                        DeviceLabels.cachedIcon = imageVector;
                    }
                    String str = this.label;
                    // The description joins "Forget " and the label, so a label "Garage" gives
                    // "Forget Garage". The icon is sized 18 and drawn in the muted colour.
                    Icon.icon(imageVector, "Forget " + str, SizeKt.size(Modifier.companion, 18), AppColors.mutedText, composer, 3456, 0);
                }
                return unit;
            case 1:
                Composer textComposer = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && textComposer.getSkipping()) {
                    textComposer.skipToGroupEnd();
                } else {
                    // Same text call as the muted branch below; only the colour argument differs.
                    Text.text(this.label, null, AppColors.text, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, textComposer, 384, 0, 131066);
                }
                return unit;
            default:
                Composer mutedComposer = (Composer) composerObject;
                if ((((Number) changedFlags).intValue() & 3) == 2 && mutedComposer.getSkipping()) {
                    mutedComposer.skipToGroupEnd();
                } else {
                    Text.text(this.label, null, AppColors.mutedText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, mutedComposer, 384, 0, 131066);
                }
                return unit;
        }
    }
}
