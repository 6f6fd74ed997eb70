/*
 * Glue between coroutines and the SDK's callback API. launchWithCallback runs a suspend block and
 * reports its value or failure to a ResultCallback, while wrap turns the coroutine's Job into a
 * Cancellable. buildPhoneInfo copies DeviceInfo fields into the payload's phone metadata.
 */
package app.network

import app.liveness.session.Cancellable
import app.liveness.session.ResultCallback
import app.sdk.exception.SdkException
import app.storage.DeviceInfo
import com.calnevia.live.api.model.Payload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Cancelling the returned handle cancels the job.
 */
fun wrap(job: Job): Cancellable = JobCancellable(job)

/**
 * Field names differ from their sources: product takes info.device, and platformVersion takes
 * info.display.
 */
fun buildPhoneInfo(info: DeviceInfo): Payload.MetaData.PhoneInfo =
    Payload.MetaData.PhoneInfo(
        manufacturer    = info.manufacturer,
        product         = info.device,
        deviceModel     = info.model,
        platformVersion = info.display,
        sdkVersion      = "6.3.6.1",
        sdk             = info.sdkVersion,
    )

/** Launches a coroutine in a fire-and-forget GlobalScope job, reporting the result to [callback]. */
fun <T> launchWithCallback(
    block: suspend () -> T,
    callback: ResultCallback<T>? = null,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
): Cancellable {
    // The job has no parent, so it runs until block finishes or cancel is called, regardless of
    // the caller's lifecycle.
    val job = GlobalScope.launch(dispatcher) {
        val result = runCatching { block() }
        result.onSuccess { callback?.onSuccess(it) }
        // Every failure, cancellation included, reaches onError as an SdkException that carries
        // only the message, not the original exception. With a null callback, the result is
        // dropped.
        result.onFailure { callback?.onError(SdkException(it.message)) }
    }
    return wrap(job)
}
