package com.calnevia.live.core

/**
 * Handle of a running SDK call; cancel() stops it.
 */
interface Cancelable {
    fun cancel()
}
