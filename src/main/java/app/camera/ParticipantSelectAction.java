/*
 * Holds a no-argument action whose callback and value fields store different kinds of object per
 * mode and are cast back in invoke. callback is an R2.a in mode 0, a ParticipantInfo in mode 1 and
 * an R2.c_2 in other modes. value is a holder in modes 0 and 1, a String in mode 2 and a Profile
 * in other modes. A mode that does not match the objects passed in fails with ClassCastException
 * when invoked.
 */
package app.camera;

import app.onvif.Profile;
import io.telvalor.field.data.api.ParticipantInfo;
import kotlin.Unit;

public final class ParticipantSelectAction implements R2.a {
    public final int mode;
    public final I.e0_2 state;
    public final Object value;
    public final Object callback;

    /**
     * This shape fits modes 2 and above, which pass value, or its token, to the callback.
     */
    public ParticipantSelectAction(R2.c_2 callback, Object value, I.e0_2 state, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
        this.state = state;
    }

    /**
     * This shape fits modes 0 and 1, which cast value back to a holder.
     */
    public ParticipantSelectAction(Object callback, I.e0_2 state, I.e0_2 value, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.state = state;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Both holders are written before the callback runs, so the callback already sees
                // state false and value true.
                this.state.setValue(Boolean.FALSE);
                ((I.e0_2) this.value).setValue(Boolean.TRUE);
                ((R2.a) this.callback).invoke();
                return Unit.INSTANCE;
            case 1:
                String id = ((ParticipantInfo) this.callback).id;
                this.state.setValue(id);
                ((I.e0_2) this.value).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 2:
                // The option is handed to the callback first, and state is set to false only
                // afterwards.
                String option = (String) this.value;
                ((R2.c_2) this.callback).invoke(option);
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                Profile profile = (Profile) this.value;
                ((R2.c_2) this.callback).invoke(profile.token);
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
