package app.journal

/**
 * Observer of the event journal (OzLogging.journalObserver): told of every event LogManager
 * queues.
 */
interface Journal {
    fun update(message: String)
}
