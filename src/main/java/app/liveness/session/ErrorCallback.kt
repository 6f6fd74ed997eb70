package app.liveness.session

/**
 * Told of errors of the liveness screen (SdkSettings.livenessErrorCallback).
 */
interface ErrorCallback {
    fun onError(e: Throwable)
}
