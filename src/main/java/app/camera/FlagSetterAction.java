/*
 * Holds a no-argument action that writes to one flag holder, with the mode chosen at construction
 * picking the write. Most modes set the flag to false. Mode 1 sets it to true, mode 5 passes false
 * to StreamUtils.setFlag together with the holder, and mode 9 flips the current value.
 */
package app.camera;

import app.stream.StreamUtils;
import kotlin.Unit;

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
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                this.flag.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            case 2:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 3:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 5:
                // Unlike the other false-writing modes, this one goes through StreamUtils.setFlag,
                // so whatever that method does beyond the write applies only to mode 5.
                StreamUtils.setFlag(this.flag, false);
                return Unit.INSTANCE;
            case 6:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 7:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 8:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 9:
                // Mode 9 reads and then writes, so true becomes false and false becomes true. If
                // the holder's value is null, unboxing throws before the write.
                this.flag.setValue(!((Boolean) this.flag.getValue()).booleanValue());
                return Unit.INSTANCE;
            case 10:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            // Any mode not listed, including values above 10 and negative ones, sets the flag to
            // false.
            default:
                this.flag.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }

}
