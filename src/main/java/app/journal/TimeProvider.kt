package app.journal

/**
 * Time base of the journal's sender: LogManager adds now() to the timestamps of the events it
 * sends in one cycle. Events carry epoch milliseconds already, so the base is 0.
 */
object TimeProvider {
    fun now(): Long = 0L
}
