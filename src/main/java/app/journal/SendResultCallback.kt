/*
 * Turns an asynchronous send result into one Boolean on the queue the sender blocks on: true on
 * success, false on error. Status changes are ignored.
 */
package app.journal

import app.liveness.session.ResultCallback
import app.sdk.exception.SdkException
import java.util.concurrent.ArrayBlockingQueue

internal class SendResultCallback(
    private val queue: ArrayBlockingQueue<Boolean>
) : ResultCallback<Unit> {

    override fun onStatusChanged(status: String) {

    }

    override fun onSuccess(result: Unit) {
        queue.put(true)
    }

    override fun onError(error: SdkException) {
        queue.put(false)
    }

}
