/*
 * Holds a one-argument callback whose behavior mode picks. Mode 0 takes a Boolean and copies it
 * into enabledState only while textState holds non-empty text. Any other mode takes a String,
 * stores it in textState and sets enabledState to null.
 */
package app.camera;

import kotlin.Unit;

public final class ConditionalTextCallback implements R2.c_2 {
    public final int mode;
    public final I.e0_2 textState;
    public final I.e0_2 enabledState;

    public ConditionalTextCallback(I.e0_2 textState, I.e0_2 enabledState, int mode) {
        this.mode = mode;
        this.textState = textState;
        this.enabledState = enabledState;
    }

    @Override
    public final Object invoke(Object arg1) {
        switch (this.mode) {
            case 0:
                Boolean checked = (Boolean) arg1;
                checked.booleanValue();
                // The Boolean is kept only when there is text. With textState at "abc" (length 3)
                // it is stored; with no text it is dropped and enabledState keeps its old value.
                if (((String) textState.getValue()).length() > 0) {
                    this.enabledState.setValue(checked);
                }
                return Unit.INSTANCE;
            default:
                String text = (String) arg1;
                S2.j_2.e("it", text);
                this.textState.setValue(text);
                this.enabledState.setValue(null);
                return Unit.INSTANCE;
        }
    }
}
