package app.camera.viewmodel;

public final class ReconnectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AppViewModel viewModelOwner;
    public Object result;
    public int label;
    public final AppViewModel viewModel;

    public ReconnectContinuation(AppViewModel appViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this frame as resumed, so reconnect continues
        // from its saved state instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return AppViewModel.reconnect(this.viewModel, this);
    }
}
