package app.liveness.session

import app.sdk.exception.SdkException

/**
 * Receives the outcome of an asynchronous engine call: one of onSuccess or onError, and any status
 * texts before it.
 */
interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onError(error: SdkException)
    fun onStatusChanged(status: String) {}
}
