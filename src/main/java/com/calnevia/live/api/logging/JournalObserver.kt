package com.calnevia.live.api.logging

/**
 * Set in IxdaVexLogging to be told of every event the SDK journals.
 */
interface JournalObserver {
    fun update(message: String)
}
