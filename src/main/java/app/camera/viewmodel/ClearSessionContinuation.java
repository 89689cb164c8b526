/*
 * Holds the suspended state of AppViewModel.clearSession. It stores the resume result, the label
 * that records where to continue, and the view model. invokeSuspend saves the result, marks the
 * label and calls clearSession again with this frame.
 */
package app.camera.viewmodel;

public final class ClearSessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AppViewModel viewModelOwner;
    public Object result;
    public int label;
    public final AppViewModel viewModel;

    public ClearSessionContinuation(AppViewModel appViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AppViewModel.clearSession(this.viewModel, this);
    }
}
