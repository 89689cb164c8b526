/*
 * Runs a one-shot coroutine step that submits a drafted name. n makes a fresh copy holding the
 * same permission state, callback, state holders and a new continuation. k builds that copy, runs
 * its p with unit, and returns unit without ever suspending. p calls the callback only when M1.a.M
 * accepts the b() value of the permission state, the needsName flag is true, and the draft is
 * non-empty.
 */
package app.camera;

import I.b1_2;

public final class NameSubmitAction extends K2.i_2 implements R2.e_2 {
    public final A1.f_2 $permissionState;
    public final R2.c_2 $onSubmitName;
    public final I.e0_2 $needsName;
    public final I.e0_2 $draftName;

    public NameSubmitAction(A1.f_2 permissionState, R2.c_2 onSubmitName, I.e0_2 needsName, I.e0_2 draftName, I2.d_2 continuation) {
        super(2, continuation);
        this.$permissionState = permissionState;
        this.$onSubmitName = onSubmitName;
        this.$needsName = needsName;
        this.$draftName = draftName;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        R2.c_2 onSubmitName = this.$onSubmitName;
        return new NameSubmitAction(this.$permissionState, onSubmitName, this.$needsName, this.$draftName, continuation);
    }

    @Override
    public final Object k(Object scope, Object continuation) {
        d3.w_2 coroutineScope = (d3.w_2) scope;
        NameSubmitAction action = (NameSubmitAction) n((I2.d_2) continuation, coroutineScope);
        E2.z_2 unit = E2.z_2.a;
        action.p(unit);
        return unit;
    }

    @Override
    public final Object p(Object result) {
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        // Submits the drafted name once, when a name is still required and one was entered.
        if (M1.a.M(this.$permissionState.b())) {
            I.e0_2 needsName = this.$needsName;
            if ((Boolean) needsName.getValue()) {
                b1_2 draftName = this.$draftName;
                if (((String) draftName.getValue()).length() > 0) {
                    // needsName is cleared before the callback runs, so a second pass through p
                    // with the same state finds it false and does not submit again.
                    needsName.setValue(Boolean.FALSE);
                    String name = (String) draftName.getValue();
                    this.$onSubmitName.invoke(name);
                }
            }
        }
        return E2.z_2.a;
    }
}
