package app.camera;

import compose.Flow;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import camera.rtsp.CameraOption;

import widgets.StreamUtils;

import kotlin.Unit;

/**
 * Click handler for a camera option. It passes the option's id to onSelect and clears
 * expanded; the variant only decides the order and how the flag is cleared.
 */
public final class SelectCameraAction implements Function0 {
    public final int variant;
    public final Function1 onSelect;
    public final CameraOption camera;
    public final Flow expanded;

    public SelectCameraAction(Function1 onSelect, CameraOption cameraOption, Flow expanded, int variant) {
        this.variant = variant;
        this.onSelect = onSelect;
        this.camera = cameraOption;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.onSelect.invoke(this.camera.id);
                StreamUtils.setFlag(this.expanded, false);
                return Unit.INSTANCE;
            case 1:
                this.onSelect.invoke(this.camera.id);
                StreamUtils.setFlag(this.expanded, false);
                return Unit.INSTANCE;
            case 2:
                // Variant 2 clears the flag first, so onSelect already sees expanded as
                // false.
                StreamUtils.setFlag(this.expanded, false);
                this.onSelect.invoke(this.camera.id);
                return Unit.INSTANCE;
            default:
                this.onSelect.invoke(this.camera.id);
                // The default variant writes FALSE straight to the flow instead of calling
                // StreamUtils.setFlag.
                this.expanded.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
