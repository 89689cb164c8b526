/*
 * Coroutine body that, when a discovered device is present, sets one flow to false and a loading
 * flow to true; with a null device it changes nothing. Like ConditionalInvokeCoroutine, its invoke
 * creates a fresh copy and runs invokeSuspend directly, and the body never suspends.
 */
package app.camera;

import coroutine.ContinuationImpl;

import kotlin.coroutines.Continuation;

import compose.Flow;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.onvif.DiscoveredDevice;

import kotlin.Unit;

public final class ResetStateCoroutine extends ContinuationImpl implements Function2 {
    /**
     * May be null; in that case invokeSuspend leaves both flows untouched.
     */
    public final DiscoveredDevice camera;
    public final Flow isVisible;
    public final Flow isLoading;

    public ResetStateCoroutine(DiscoveredDevice discoveredDevice, Flow visibleFlow, Flow loadingFlow, Continuation continuation) {
        super(2, continuation);
        this.camera = discoveredDevice;
        this.isVisible = visibleFlow;
        this.isLoading = loadingFlow;
    }

    @Override
    public final Object invoke(Object scopeObject, Object continuationObject) {
        CoroutineScope scope = (CoroutineScope) scopeObject;
        ResetStateCoroutine coroutine = (ResetStateCoroutine) create((Continuation) continuationObject, scope);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // The copy shares the same device and both flows; the scope value passed in is ignored.
        return new ResetStateCoroutine(this.camera, this.isVisible, this.isLoading, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure result before either flow is touched.
        ResultKt.throwOnFailure(result);
        DiscoveredDevice device = this.camera;
        if (device != null) {
            this.isVisible.setValue(Boolean.FALSE);
            this.isLoading.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
