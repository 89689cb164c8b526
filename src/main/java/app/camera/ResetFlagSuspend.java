/*
 * A suspendable block that, when run, sets the given state holder to false and finishes. k builds
 * a fresh instance bound to the passed continuation through n, then runs its p with the unit
 * value. p hands its result to M1.a.d0 before the write.
 */
package app.camera;

public final class ResetFlagSuspend extends K2.i_2 implements R2.e_2 {
    public final I.e0_2 state;

    public ResetFlagSuspend(I.e0_2 state, I2.d_2 continuation) {
        super(2, continuation);
        this.state = state;
    }

    @Override
    public final Object k(Object p0, Object p1) {
        ResetFlagSuspend resumed = (ResetFlagSuspend) n((I2.d_2) p1, (d3.w_2) p0);
        E2.z_2 unit = E2.z_2.a;
        resumed.p(unit);
        return unit;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object obj) {
        // Each call yields a new instance that shares the same state.
        return new ResetFlagSuspend(this.state, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a suspended = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        this.state.setValue(Boolean.FALSE);
        return E2.z_2.a;
    }
}
