/*
 * A coroutine step that takes a DiscoveredDevice and hands it, together with the captured
 * StateHolder, to StateHolder.addDevice$app_release, then finishes with Unit. invoke does not run
 * on the receiving instance: it calls create to build a new one that shares the store and holds
 * the device argument, then runs invokeSuspend on that copy.
 */
package app.onvif;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import lambdas.ContinuationImpl;
import runtime.CoroutineUtils;
import state.StateHolder;
import suspension.CoroutineState;

public final class DeviceSaveContinuation extends ContinuationImpl implements Function2 {
    public Object device;
    public final StateHolder store;

    public DeviceSaveContinuation(StateHolder store, Continuation continuation) {
        super(2, continuation);
        this.store = store;
    }

    @Override
    public final Object invoke(Object device, Object continuation) {
        // The first argument is cast to DiscoveredDevice and the second to Continuation, so
        // callers must pass them in that order.
        return ((DeviceSaveContinuation) create((Continuation) continuation, (DiscoveredDevice) device)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Continuation continuation, Object device) {
        DeviceSaveContinuation deviceSaveContinuation = new DeviceSaveContinuation(this.store, continuation);
        deviceSaveContinuation.device = device;
        return deviceSaveContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineState coroutineState = CoroutineState.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(result);
        // The device stored by create is read back here, so invokeSuspend only works on instances
        // produced by create.
        StateHolder.addDevice$app_release(this.store, (DiscoveredDevice) this.device);
        return Unit.INSTANCE;
    }
}
