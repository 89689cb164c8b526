/*
 * Holds a no-argument action that writes a Boolean to state and then runs action. Mode 0 writes
 * true; mode 1 and every other mode write false.
 */
package app.camera;

import kotlin.Unit;

public final class SequencedAction implements R2.a {
    public final int mode;
    public final R2.a action;
    public final I.e0_2 state;

    public SequencedAction(R2.a action, I.e0_2 state, int mode) {
        this.mode = mode;

        this.action = action;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // state is written before action runs, so action already sees the new value if it
                // reads that holder.
                this.state.setValue(Boolean.TRUE);
                this.action.invoke();
                return Unit.INSTANCE;
            case 1:
                this.state.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                this.state.setValue(Boolean.FALSE);
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }

}
