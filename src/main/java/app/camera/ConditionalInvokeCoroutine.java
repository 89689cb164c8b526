package app.camera;

import coroutine.ContinuationImpl;

import continuation.Continuation;

import intrinsics.CoroutineState;

import result.CoroutineUtils;

import functions.Callback1;
import functions.Function2;

import scope.CoroutineScope;

import screen.ScreenState;

import lang.Unit;

/**
 * One-shot coroutine body that calls the callback with true only while the screen state is active
 * and the dismissed flag captured at creation is false.
 */
public final class ConditionalInvokeCoroutine extends ContinuationImpl implements Function2 {
    public final ScreenState state;
    public final boolean dismissed;
    public final Callback1 callback;

    public ConditionalInvokeCoroutine(ScreenState screenState, boolean dismissed, Callback1 callback, Continuation continuation) {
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
        // The dismissed flag is copied as it stood when this instance was built, so a dismissal
        // made after launch is not seen by this run.
        return new ConditionalInvokeCoroutine(this.state, this.dismissed, this.callback, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineState suspended = CoroutineState.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // Casting to Boolean assumes active always holds a non-null Boolean; a null value throws
        // here.
        if (((Boolean) this.state.active.getValue()).booleanValue() && !this.dismissed) {
            Boolean trueValue = Boolean.TRUE;
            this.callback.invoke(trueValue);
        }
        return Unit.INSTANCE;
    }
}
