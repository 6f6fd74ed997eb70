package app.liveness.session

/**
 * A running operation of the SDK engine that the caller may stop.
 */
interface Cancellable {
    fun cancel()
}
