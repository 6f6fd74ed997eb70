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
