/*
 * Calling k first makes a new instance through n, bound to the given continuation and sharing
 * offsetHolder, and then runs that instance's p with unit. p writes 0.0f into the holder and
 * returns unit without suspending.
 */
package app.discovery;

import I.i0_2;

// Coroutine that resets the drag offset to zero.
public final class ResetOffsetCoroutine extends K2.i_2 implements R2.e_2 {
    public final i0_2 offsetHolder;

    public ResetOffsetCoroutine(i0_2 offsetHolder, I2.d_2 continuation) {
        super(2, continuation);
        this.offsetHolder = offsetHolder;
    }

    @Override
    public final Object k(Object scope, Object continuation) {
        d3.w_2 coroutineScope = (d3.w_2) scope;
        ResetOffsetCoroutine resetOffsetCoroutine = (ResetOffsetCoroutine) n((I2.d_2) continuation, coroutineScope);
        E2.z_2 unit = E2.z_2.a;
        resetOffsetCoroutine.p(unit);
        return unit;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        // The new instance shares this instance's offsetHolder, so every copy resets the same
        // holder.
        return new ResetOffsetCoroutine(this.offsetHolder, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a coroutineState = J2.a.COROUTINE_SUSPENDED;
        M1.a.d0(result);
        this.offsetHolder.h(0.0f);
        return E2.z_2.a;
    }
}
