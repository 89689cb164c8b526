/*
 * Coroutine scope over a caller-supplied context that can be closed, for example by
 * try-with-resources. close() cancels the context's Job, which cancels every coroutine launched
 * under it. Calling close() again has no further effect, because the Job is already cancelled.
 */
package viewmodel.scope;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class CloseableCoroutineScope implements java.lang.AutoCloseable, CoroutineScope {

    public final CoroutineContext coroutineContext;

    public CloseableCoroutineScope(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override
    public final void close() {
        // Cancels the job of this scope, if the context carries one
        Job job = (Job) getCoroutineContext().get(Job.Key);
        if (job != null) {
            // A null cause cancels with the default CancellationException.
            job.cancel(null);
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }
}
