package app.camera;

import app.stream.StreamUtils;
import java.util.Locale;
import kotlin.Unit;

/**
 * Input callback that writes its argument into state; mode selects the expected argument type.
 * Modes 0, 1 and 5 to 9, plus any unknown mode, expect a Boolean. Modes 3 and 10 to 13 expect a
 * String, and mode 14 an Integer. A wrong type throws ClassCastException.
 */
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
                // Fails fast on null before the length check.
                S2.j_2.e("it", str);
                // Mode 2 accepts at most 8 characters and upper-cases them with the root locale.
                // Longer input is dropped, so for example "abc" is stored as "ABC" while a
                // 9-character string leaves state unchanged.
                boolean withinLimit = str.length() <= 8;
                if (withinLimit) {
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
                // Mode 4 routes the write through StreamUtils.setFlag instead of writing state
                // directly.
                StreamUtils.setFlag(state, (Boolean) obj);
                return Unit.INSTANCE;
            case 5:
                Boolean bool5 = (Boolean) obj;
                bool5.booleanValue();
                this.state.setValue(bool5);
                return Unit.INSTANCE;
            case 6:
                Boolean bool6 = (Boolean) obj;
                bool6.booleanValue();
                this.state.setValue(bool6);
                return Unit.INSTANCE;
            case 7:
                Boolean bool7 = (Boolean) obj;
                bool7.booleanValue();
                this.state.setValue(bool7);
                return Unit.INSTANCE;
            case 8:
                Boolean bool8 = (Boolean) obj;
                bool8.booleanValue();
                this.state.setValue(bool8);
                return Unit.INSTANCE;
            case 9:
                Boolean bool9 = (Boolean) obj;
                bool9.booleanValue();
                this.state.setValue(bool9);
                return Unit.INSTANCE;
            case 10:
                String str10 = (String) obj;
                S2.j_2.e("it", str10);
                this.state.setValue(str10);
                return Unit.INSTANCE;
            case 11:
                String str11 = (String) obj;
                S2.j_2.e("it", str11);
                this.state.setValue(str11);
                return Unit.INSTANCE;
            case 12:
                String str12 = (String) obj;
                S2.j_2.e("it", str12);
                this.state.setValue(str12);
                return Unit.INSTANCE;
            case 13:
                String str13 = (String) obj;
                S2.j_2.e("it", str13);
                this.state.setValue(str13);
                return Unit.INSTANCE;
            case 14:
                Integer value14 = (Integer) obj;
                this.state.setValue(value14);
                return Unit.INSTANCE;
            default:
                Boolean bool15 = (Boolean) obj;
                bool15.booleanValue();
                this.state.setValue(bool15);
                return Unit.INSTANCE;
        }
    }
}
