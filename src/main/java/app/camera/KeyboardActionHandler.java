/*
 * Reacts to a keyboard action by reading the current text from textState and passing it to
 * onSubmit only when a3.q_2.z0 returns false for that text. Both kind branches run the same steps,
 * so kind only tells instances apart.
 */
package app.camera;

public final class KeyboardActionHandler implements R2.Function1 {
    public final int kind;
    public final R2.Function1 onSubmit;
    public final I.e0_2 textState;

    public KeyboardActionHandler(int kind, I.e0_2 textState, R2.Function1 onSubmit) {
        this.kind = kind;
        this.onSubmit = onSubmit;
        this.textState = textState;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                w.T_2 scope = (w.T_2) obj;
                S2.Intrinsics.e("$this$KeyboardActions", scope);
                I.e0_2 state = this.textState;
                // Only submit non-blank text.
                if (!a3.q_2.z0((String) state.getValue())) {
                    // The state is read again and cast to String, so it must hold a String;
                    // onSubmit gets the value as of this read.
                    String str = (String) state.getValue();
                    this.onSubmit.invoke(str);
                }
                return E2.Unit.INSTANCE;
            default:
                w.T_2 scope2 = (w.T_2) obj;
                S2.Intrinsics.e("$this$KeyboardActions", scope2);
                I.e0_2 state2 = this.textState;
                if (!a3.q_2.z0((String) state2.getValue())) {
                    String str2 = (String) state2.getValue();
                    this.onSubmit.invoke(str2);
                }
                return E2.Unit.INSTANCE;
        }
    }
}
