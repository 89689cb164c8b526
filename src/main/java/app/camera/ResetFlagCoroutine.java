/*
 * Runs a one-step coroutine body that sets state to false when the enabled flag captured at
 * construction is false, and does nothing otherwise. k builds a new instance through n with the
 * given continuation and runs p on it with Unit. n copies enabled and state, so every copy acts on
 * the same holder under the same flag. p completes without suspending and returns Unit.
 */
package app.camera;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.CoroutineScope;

public final class ResetFlagCoroutine extends K2.i_2 implements R2.e_2 {
    public final boolean enabled;
    public final I.e0_2 state;

    public ResetFlagCoroutine(boolean enabled, I.e0_2 state, I2.d_2 completionContinuation) {
        super(2, completionContinuation);

        this.enabled = enabled;
        this.state = state;
    }

    @Override
    public final Object k(Object obj, Object obj2) {
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        ResetFlagCoroutine resetFlagCoroutine = (ResetFlagCoroutine) n((I2.d_2) obj2, coroutineScope);
        Unit unit = Unit.INSTANCE;
        resetFlagCoroutine.p(unit);
        return unit;
    }

    @Override
    public final I2.d_2 n(I2.d_2 continuation, Object obj) {
        return new ResetFlagCoroutine(this.enabled, this.state, continuation);
    }

    @Override
    public final Object p(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        M1.a.d0(obj);

        // enabled is fixed per instance, so the outcome is decided when the instance is made. When
        // enabled is true, p never writes.
        if (!enabled) {
            this.state.setValue(Boolean.FALSE);
        }

        return Unit.INSTANCE;

    }
}
