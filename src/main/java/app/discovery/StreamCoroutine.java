/*
 * Runs an action as a coroutine body. k creates a fresh instance through n with the given
 * continuation and runs p on it, and p invokes the action once and returns.
 */
package app.discovery;

import E2.z_2;

/**
 * Coroutine body that runs the given action once.
 */
public final class StreamCoroutine extends K2.i_2 implements R2.e_2 {
    public final R2.a action;

    public StreamCoroutine(R2.a action, I2.d_2 continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Object k(Object scopeArg, Object continuation) {
        d3.w_2 scope = (d3.w_2) scopeArg;
        StreamCoroutine coroutine = (StreamCoroutine) n((I2.d_2) continuation, scope);
        z_2 unit = z_2.a;
        coroutine.p(unit);
        return unit;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object value) {
        return new StreamCoroutine(this.action, continuation);
    }

    @Override
    public final Object p(Object result) {
        J2.a coroutineState = J2.a.COROUTINE_SUSPENDED;
        // M1.a.d0 receives the incoming result before the action runs, and the action is invoked
        // synchronously on each p call.
        M1.a.d0(result);
        this.action.invoke();
        return z_2.a;
    }
}
