/*
 * Adapts a coroutine Job to the SDK's Cancellable interface.
 */
package app.network

import app.liveness.session.Cancellable
import kotlinx.coroutines.Job

class JobCancellable(private val job: Job) : Cancellable {
    override fun cancel() { job.cancel() }
}
