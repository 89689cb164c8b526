/*
 * Holds a one-argument callback that writes its argument into a single holder, with mode choosing
 * how the argument is typed and handled. Modes 0, 1, 5 to 9 and any unlisted mode store a Boolean.
 * Modes 3 and 10 to 13 store a String, and mode 14 stores an Integer. Mode 4 passes the Boolean
 * and the holder to StreamUtils.setFlag. Mode 2 filters and converts: it accepts strings of up to
 * eight characters and stores them in upper case.
 */
package app.camera;

import app.stream.StreamUtils;
import java.util.Locale;
import kotlin.Unit;

public final class InputFieldCallback implements R2.c_2 {
    public final I.e0_2 state;
    public final int mode;


    public InputFieldCallback(I.e0_2 state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // booleanValue is called only for its side effect: a null argument throws here,
                // before anything is stored.
                Boolean bool = (Boolean) obj;
                bool.booleanValue();
                state.setValue(bool);
                return Unit.INSTANCE;
            case 1:
                bool = (Boolean) obj;
                bool.booleanValue();
                state.setValue(bool);
                return Unit.INSTANCE;
            case 2:
                String str = (String) obj;
                S2.j_2.e("it", str);
                // Length counts UTF-16 chars. For example, "abc12345" (8) is accepted and
                // "abc123456" (9) is dropped, leaving the holder at its previous value.
                boolean withinLimit = str.length() <= 8;
                if (withinLimit) {
                    // Locale.ROOT makes the result independent of the device locale. Without it,
                    // under a Turkish locale "i" would become a dotted capital instead of "I".
                    String upperCase = str.toUpperCase(Locale.ROOT);
                    S2.j_2.d("toUpperCase(...)", upperCase);
                    this.state.setValue(upperCase);
                }
                return Unit.INSTANCE;
            case 3:
                S2.j_2.e("it", (String) obj);
                state.setValue((String) obj);
                return Unit.INSTANCE;
            case 4:
                // The Boolean is not written here; the holder and the value go to
                // StreamUtils.setFlag, which decides the write.
                StreamUtils.setFlag(state, (Boolean) obj);
                return Unit.INSTANCE;
            case 5:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
            case 6:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
            case 7:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
            case 8:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
            case 9:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
            case 10:
                str = (String) obj;
                S2.j_2.e("it", str);
                this.state.setValue(str);
                return Unit.INSTANCE;
            case 11:
                str = (String) obj;
                S2.j_2.e("it", str);
                this.state.setValue(str);
                return Unit.INSTANCE;
            case 12:
                str = (String) obj;
                S2.j_2.e("it", str);
                this.state.setValue(str);
                return Unit.INSTANCE;
            case 13:
                str = (String) obj;
                S2.j_2.e("it", str);
                this.state.setValue(str);
                return Unit.INSTANCE;
            case 14:
                // The Integer is only cast and never unboxed, so a null argument reaches setValue
                // unchanged.
                this.state.setValue((Integer) obj);
                return Unit.INSTANCE;
            // Any mode outside 0 to 14 lands here and behaves like mode 0.
            default:
                bool = (Boolean) obj;
                bool.booleanValue();
                this.state.setValue(bool);
                return Unit.INSTANCE;
        }
    }
}
