package app.camera;

import app.onvif.Profile;
import io.telvalor.field.data.api.ParticipantInfo;
import kotlin.Unit;

/**
 * Selection action whose meaning depends on mode. The two constructors put different objects into
 * value and callback, so the mode must match the constructor used or the casts fail.
 */
public final class ParticipantSelectAction implements R2.a {
    public final int mode;
    public final I.e0_2 state;
    public final Object value;
    public final Object callback;

    public ParticipantSelectAction(R2.c_2 callback, Object value, I.e0_2 state, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.value = value;
        this.state = state;
    }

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
                // Mode 0 clears state and sets value true before calling the callback, so the
                // callback sees both updates.
                this.state.setValue(Boolean.FALSE);
                I.e0_2 flow = (I.e0_2) this.value;
                Boolean bool = Boolean.TRUE;
                flow.setValue(bool);
                ((R2.a) this.callback).invoke();
                return Unit.INSTANCE;
            case 1:
                I.e0_2 flow3 = this.state;
                // Mode 1 stores the participant's id and then closes by setting value to false.
                String id = ((ParticipantInfo) this.callback).id;
                flow3.setValue(id);
                I.e0_2 flow4 = (I.e0_2) this.value;
                Boolean boolFalse = Boolean.FALSE;
                flow4.setValue(boolFalse);
                return Unit.INSTANCE;
            case 2:
                String code = (String) this.value;

                ((R2.c_2) this.callback).invoke(code);
                I.e0_2 flowFalse2 = this.state;
                Boolean boolFalse2 = Boolean.FALSE;
                flowFalse2.setValue(boolFalse2);
                return Unit.INSTANCE;
            default:
                Profile profileCasted = (Profile) this.value;
                ((R2.c_2) this.callback).invoke(profileCasted.token);
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
