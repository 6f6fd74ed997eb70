/*
 * Lets a Journal receive messages sent to the public JournalObserver interface.
 */
package com.calnevia.live.adapter

import app.journal.Journal
import com.calnevia.live.api.logging.JournalObserver

class JournalObserverAdapter internal constructor(private val observer: Journal): JournalObserver {
    override fun update(message: String) {
        observer.update(message)
    }
}
