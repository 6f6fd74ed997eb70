package com.valnodex

/**
 * Just run the block and log any issues.
 */
fun runSafely(block: () -> Unit) {
    // Only Exception is caught, so Errors still propagate.
    try {
        block()
    } catch (ex: Exception) {
        AppLog.logException(ex)
    }
}

/**
 * Runs the block and swallows any exception.
 */
fun runQuietly(block: () -> Unit) {
    // Failures are dropped without being logged.
    try {
        block()
    } catch (e: Exception) {}
}

/**
 * The same guards under the names the reader and the card data call: runSafely and catchReport log
 * a failure and go on, execute drops it.
 */
object SafeRunner {
    fun runSafely(block: () -> Unit) = com.valnodex.runSafely(block)

    fun catchReport(block: () -> Unit) = com.valnodex.runSafely(block)

    fun execute(block: () -> Unit) = runQuietly(block)
}
