/*
 * Lets a JournalObserver receive messages that the SDK writes to its Journal.
 */
package com.calnevia.live.adapter

import app.journal.Journal
import com.calnevia.live.api.logging.JournalObserver

class LibraryJournalObserverAdapter internal constructor(private val observer: JournalObserver): Journal {
    override fun update(message: String) {
        observer.update(message)
    }
}
