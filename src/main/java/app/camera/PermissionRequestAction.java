/*
 * Holds a no-argument action whose mode is fixed by the constructor used: the A1.f_2 constructor
 * gives mode 0 and the ParticipantClassResponse constructor gives mode 1. In mode 0, if M1.a.M on
 * item.b() returns true, the current text in state goes to callback. Otherwise loading is set to
 * true and item.e.h0 is called with item.a_2. Mode 1 stores the class id in state, clears the text
 * in loading to an empty string and sets the expanded holder to false.
 */
package app.camera;

import io.telvalor.field.data.api.ParticipantClassResponse;
import kotlin.Unit;

public final class PermissionRequestAction implements R2.a {
    public final int mode;
    public final I.e0_2 state;
    public final I.e0_2 loading;
    public final Object participant;
    public final Object callback;

    public PermissionRequestAction(A1.f_2 item, R2.c_2 callback, I.e0_2 state, I.e0_2 loading) {
        this.mode = 0;
        this.participant = item;
        this.callback = callback;
        this.state = state;
        this.loading = loading;
    }

    /**
     * In this shape, the callback field holds the expanded holder rather than a function, and
     * loading holds text.
     */
    public PermissionRequestAction(ParticipantClassResponse participant, I.e0_2 state, I.e0_2 loading, I.e0_2 expanded) {
        this.mode = 1;
        this.participant = participant;
        this.state = state;
        this.loading = loading;
        this.callback = expanded;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                A1.f_2 item = (A1.f_2) this.participant;
                if (M1.a.M(item.b())) {
                    // state must hold a String here; the cast fails for any other value type.
                    String value = (String) state.getValue();
                    ((R2.c_2) this.callback).invoke(value);
                } else {
                    // loading is set before the null check, so it stays true if the exception
                    // below is thrown.
                    loading.setValue(Boolean.TRUE);
                    a3.n_2 launcher = item.e;
                    // result stays null only when item.e is null, and that case becomes the
                    // exception below.
                    Unit result = null;
                    if (launcher != null) {
                        launcher.h0(item.a_2);
                        result = Unit.INSTANCE;
                    }
                    if (result == null) {
                        throw new IllegalStateException("ActivityResultLauncher cannot be null");
                    }
                }
                return Unit.INSTANCE;
            default:
                state.setValue(((ParticipantClassResponse) this.participant).id);
                I.e0_2 flow = this.loading;

                flow.setValue("");
                ((I.e0_2) this.callback).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }

}
