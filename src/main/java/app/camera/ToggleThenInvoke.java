/*
 * A click handler that sets expandedState to true and then runs onTrue or onFalse, chosen by the
 * flag fixed at construction.
 */
package app.camera;

public final class ToggleThenInvoke implements R2.a {
    public final boolean flag;
    public final R2.a onTrue;
    public final R2.a onFalse;
    public final I.e0_2 expandedState;

    public ToggleThenInvoke(boolean flag, R2.a onTrue, R2.a onFalse, I.e0_2 expandedState) {
        this.flag = flag;
        this.onTrue = onTrue;
        this.onFalse = onFalse;
        this.expandedState = expandedState;
    }

    @Override
    public final Object invoke() {
        // The state is written first, so the chosen callback already sees true. It is set to true
        // even when it is already true and is never switched back here.
        this.expandedState.setValue(Boolean.TRUE);
        (this.flag ? this.onTrue : this.onFalse).invoke();
        return E2.z_2.a;
    }
}
