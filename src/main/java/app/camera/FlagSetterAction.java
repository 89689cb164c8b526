package app.camera;

import app.stream.StreamUtils;
import kotlin.Unit;

/**
 * No-argument action picked by mode. Every mode sets flag to false except mode 1, which sets it
 * true, and mode 9, which toggles it. Mode 5 goes through StreamUtils.setFlag, and unknown modes
 * fall to the default, which also clears the flag.
 */
public final class FlagSetterAction implements R2.a {
    public final int mode;
    public final I.e0_2 flag;

    public FlagSetterAction(I.e0_2 flag, int mode) {
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:

                I.e0_2 flow = this.flag;
                Boolean boolFalse = Boolean.FALSE;
                flow.setValue(boolFalse);

                return Unit.INSTANCE;
            case 1:

                I.e0_2 flow2 = this.flag;
                Boolean boolTrue = Boolean.TRUE;
                flow2.setValue(boolTrue);
                return Unit.INSTANCE;
            case 2:
                I.e0_2 flow5 = this.flag;
                Boolean boolFalse5 = Boolean.FALSE;
                flow5.setValue(boolFalse5);
                return Unit.INSTANCE;
            case 3:
                I.e0_2 flow6 = this.flag;
                Boolean boolFalse6 = Boolean.FALSE;
                flow6.setValue(boolFalse6);
                return Unit.INSTANCE;
            case 4:
                I.e0_2 flow7 = this.flag;
                Boolean boolFalse7 = Boolean.FALSE;
                flow7.setValue(boolFalse7);
                return Unit.INSTANCE;
            case 5:
                StreamUtils.setFlag(this.flag, false);
                return Unit.INSTANCE;
            case 6:
                I.e0_2 flow9 = this.flag;
                Boolean boolFalse9 = Boolean.FALSE;
                flow9.setValue(boolFalse9);
                return Unit.INSTANCE;
            case 7:
                I.e0_2 flow10 = this.flag;
                Boolean boolFalse10 = Boolean.FALSE;
                flow10.setValue(boolFalse10);
                return Unit.INSTANCE;
            case 8:
                I.e0_2 flow11 = this.flag;
                Boolean boolFalse11 = Boolean.FALSE;
                flow11.setValue(boolFalse11);
                return Unit.INSTANCE;
            case 9:
                I.e0_2 flow12 = this.flag;
                // Reads the flag and then writes it back, so the flag must hold a non-null Boolean
                // or the unboxing throws.
                flow12.setValue(!((Boolean) flow12.getValue()).booleanValue());
                return Unit.INSTANCE;
            case 10:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }

}
