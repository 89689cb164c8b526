/*
 * Runs a one-step coroutine body that sets state to false when connected holds false and leaves it
 * alone otherwise. k creates a new instance through n, bound to the continuation it was given, and
 * runs p on that copy with Unit. Because n passes the same two holders to each copy, every run
 * reads and writes shared state. p finishes without suspending and returns Unit.
 */
package app.camera;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class ClearWhenInactiveCoroutine extends K2.i_2 implements R2.e_2 {
    public final I.e0_2 connected;
    public final I.e0_2 state;

    public ClearWhenInactiveCoroutine(I.e0_2 connected, I.e0_2 state, I2.d_2 completionContinuation) {
        super(2, completionContinuation);

        this.connected = connected;
        this.state = state;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        // The copy takes its continuation from the second argument, while connected and state
        // carry over from this instance.
        ClearWhenInactiveCoroutine clearWhenInactiveCoroutine = (ClearWhenInactiveCoroutine) n((I2.d_2) obj2, coroutineScope);
        Unit unit = Unit.INSTANCE;
        clearWhenInactiveCoroutine.p(unit);
        return unit;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object obj) {
        return new ClearWhenInactiveCoroutine(this.connected, this.state, continuation);
    }

    @Override
    public final Object p(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        M1.a.d0(obj);

        // Only a false connected value clears state. A true value leaves state as it was, and a
        // null value throws on unboxing before any write.
        if (!((Boolean) this.connected.getValue()).booleanValue()) {
            this.state.setValue(Boolean.FALSE);
        }

        return Unit.INSTANCE;

    }
}
