package app.camera.ui

import app.camera.viewmodel.AppViewModel

/** Suspending function that restores the view model's session and returns its result. */
internal class SuspendInvoker(
    private val source: AppViewModel
) : suspend () -> Any? {

    /**
     * Result is passed through unchanged; exceptions from restoreSession propagate to the caller.
     */
    override suspend fun invoke(): Any? = source.restoreSession()
}
