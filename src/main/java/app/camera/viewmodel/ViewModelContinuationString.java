package app.camera.viewmodel;

public final class ViewModelContinuationString extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AppViewModel viewModelOwner;
    public String token;
    public Object value;
    public int resultState;
    public final AppViewModel viewModel;

    public ViewModelContinuationString(AppViewModel appViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // The sign bit marks this frame as resumed, so fetchToken picks up its saved token and
        // state instead of starting a fresh call.
        this.resultState |= Integer.MIN_VALUE;
        return this.viewModel.fetchToken(this);
    }
}
