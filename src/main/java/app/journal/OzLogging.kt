/*
 * Settings read by LogManager: flags for logcat and file output, plus an optional observer.
 */
package app.journal

data class OzLogging(
    val allowDefaultLogging: Boolean = true,
    val allowFileLogging: Boolean = true,
    val journalObserver: Journal? = null,
)
