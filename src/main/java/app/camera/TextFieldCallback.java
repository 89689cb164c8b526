/*
 * Runs a zero-argument action against a shared state holder and a callback. Kinds 0 and 1 pass the
 * state's current String to the callback. Any other kind passes null and then sets the state to
 * false, so for that kind the state holds a Boolean.
 */
package app.camera;

public final class TextFieldCallback implements R2.Function0 {
    public final int kind;
    public final R2.Function1 callback;
    public final I.e0_2 state;

    public TextFieldCallback(int kind, I.e0_2 state, R2.Function1 callback) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke((String) this.state.getValue());
                return E2.Unit.INSTANCE;
            case 1:
                this.callback.invoke((String) this.state.getValue());
                return E2.Unit.INSTANCE;
            default:
                // The callback runs before the state is cleared, so it still sees the old state
                // value.
                this.callback.invoke(null);
                this.state.setValue(Boolean.FALSE);
                return E2.Unit.INSTANCE;
        }
    }
}
