/*
 * Keeps the suspended state of AppViewModel.fetchToken between steps, including a String field,
 * token, that the method can fill. invokeSuspend records the result, flags the label and calls
 * fetchToken again with this same frame.
 */
package app.camera.viewmodel;

public final class FetchTokenContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AppViewModel viewModelOwner;
    public String token;
    public Object result;
    public int label;
    public final AppViewModel viewModel;

    public FetchTokenContinuation(AppViewModel appViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.viewModel = appViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.fetchToken(this);
    }
}
