package com.calnevia.live.core

fun <T> ErrorHandler.runWithErrorHandler(block: () -> T?): T? {
    return try {
        block()
    } catch (e: Exception) {
        // Only Exception is caught. A null result means either a reported failure or a block that
        // returned null.
        this.onError(e)
        null
    }
}

/**
 * Receives the errors of the liveness screen (IxdaVexConfig.livenessErrorCallback).
 */
interface ErrorHandler {
    fun onError(e: Throwable)
}
