/*
 * Wraps a config-fetch callback so each result updates ConfigRetrier's shared retry count before
 * being forwarded: a success resets it to zero and each error raises it, which lengthens the next
 * back-off delay.
 */
package app.network.abtest

import app.journal.LogManager
import app.liveness.session.ResultCallback
import app.sdk.exception.SdkException
import com.google.gson.JsonElement

class ConfigCallback internal constructor(
    private val callback: ResultCallback<JsonElement>,
) : ResultCallback<JsonElement> {

    /**
     * Status changes are ignored and never reach the wrapped callback.
     */
    override fun onStatusChanged(status: String) {
        // Required by the [ResultCallback] contract.
    }

    override fun onSuccess(result: JsonElement) {
        ConfigRetrier.retryCount = 0
        callback.onSuccess(result)
    }

    override fun onError(exception: SdkException) {
        ConfigRetrier.retryCount++
        LogManager.log("OzLivenessSDK", "error by retrieving ABTesting Configuration ${exception.message}")
        callback.onError(exception)
    }
}
