package app.network.abtest

import app.liveness.session.Cancellable
import app.liveness.session.LivenessService
import app.liveness.session.ResultCallback
import app.util.TaskRunner
import com.google.gson.JsonElement

object ConfigRetrier {
    var retryCount = 0

    /**
     * Fetches the AB-testing configuration with an exponential back-off strategy that is capped at
     * 30 seconds: `0s, 0.5s, 0.5s, 1s, 1.5s, 2.5s, 4s, 6.5s, 10.5s, 17s, 27.5s, 30s, 30s, …`
     *
     * @param resetRetries Clears the [ConfigRetrier.retryCount] counter before the first attempt.
     * @param callback The [ResultCallback] notified with the downloaded configuration or an error.
     */
    fun fetchWithBackoff(
        resetRetries: Boolean,
        callback: ResultCallback<JsonElement>,
    ): Cancellable {
        if (resetRetries) retryCount = 0

        // Fibonacci-like back-off multiplier
        var multiplier = 0
        var nextMultiplier = 1
        // One Fibonacci step per past failure: after 3 failures the multiplier is 2, so the wait
        // is 1 s.
        repeat(retryCount) {
            // Further growth cannot raise the capped delay and would overflow
            if (multiplier * 500 >= 30_000) return@repeat
            val tmp = multiplier
            multiplier = nextMultiplier
            nextMultiplier += tmp
        }

        // From 11 failures the multiplier is 89, and the resulting 44.5 s is capped to 30 s.
        val delay = minOf((multiplier * 500).toLong(), 30_000L)
        return TaskRunner.scheduleCancellable(delay) {
            // Only exceptions thrown by fetchConfig itself are caught here; errors passed to the
            // callback schedule nothing.
            try {
                LivenessService.getSession().fetchInfoAsync(ConfigCallback(callback))
            } catch (_: Exception) {
                // Retries after 1 s and keeps the current retryCount.
                TaskRunner.scheduleCancellable(1_000L) {
                    fetchWithBackoff(resetRetries = false, callback)
                }
            }
        }
    }
}
