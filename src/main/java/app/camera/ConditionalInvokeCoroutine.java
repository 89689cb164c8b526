/*
 * Coroutine body that calls a callback with true only when the screen state is active and the
 * dismissed flag captured at creation is false. It never suspends: invoke builds a fresh copy
 * through create and runs invokeSuspend on it at once, returning Unit.
 */
package app.camera;

import coroutine.ContinuationImpl;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import screen.ScreenState;

import kotlin.Unit;

public final class ConditionalInvokeCoroutine extends ContinuationImpl implements Function2 {
    public final ScreenState state;
    /**
     * Fixed when the coroutine is built, so a later dismissal does not affect an instance already
     * created.
     */
    public final boolean dismissed;
    public final Function1 callback;

    public ConditionalInvokeCoroutine(ScreenState screenState, boolean dismissed, Function1 callback, Continuation continuation) {
        super(2, continuation);
        this.state = screenState;
        this.dismissed = dismissed;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object scopeObject, Object continuationObject) {
        CoroutineScope scope = (CoroutineScope) scopeObject;
        ConditionalInvokeCoroutine coroutine = (ConditionalInvokeCoroutine) create((Continuation) continuationObject, scope);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // The incoming value is ignored; the copy keeps the same state, flag and callback and
        // takes only the new continuation.
        return new ConditionalInvokeCoroutine(this.state, this.dismissed, this.callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when resumed with a failure result, before any state is read.
        ResultKt.throwOnFailure(result);
        // The active value is read when the body runs, not when the coroutine was created.
        if (((Boolean) this.state.active.getValue()).booleanValue() && !this.dismissed) {
            this.callback.invoke(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
