package app.camera;

import compose.Flow;

import kotlin.jvm.functions.Function0;

import widgets.StreamUtils;

import kotlin.Unit;

// Sets the expanded and dialogShown states
public final class ToggleStateAction implements Function0 {
    /**
     * Variants 0 and 1 act the same: collapse expanded, then set dialogShown to true. Any other
     * variant sets both to true.
     */
    public final int variant;
    public final Flow expanded;
    public final Flow dialogShown;

    public ToggleStateAction(Flow expanded, Flow dialogShown, int variant) {
        this.variant = variant;
        this.expanded = expanded;
        this.dialogShown = dialogShown;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                StreamUtils.setFlag(this.expanded, false);
                this.dialogShown.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 1:
                StreamUtils.setFlag(this.expanded, false);
                this.dialogShown.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                this.expanded.setValue(Boolean.TRUE);
                this.dialogShown.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
        }
    }
}
