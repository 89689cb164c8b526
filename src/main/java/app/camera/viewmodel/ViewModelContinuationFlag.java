package app.camera.viewmodel;

public final class ViewModelContinuationFlag extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AppViewModel viewModelOwner;
    public Object value;
    public int resultState;
    public final AppViewModel viewModel;

    public ViewModelContinuationFlag(AppViewModel appViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.resultState |= Integer.MIN_VALUE;
        // The sign bit marks this frame as resumed, so clearSession continues where it suspended
        // rather than restarting.
        return AppViewModel.clearSession(this.viewModel, this);
    }
}
