package app.capture.model

/**
 * Attempts allowed on the liveness screen: per action and for the whole check.
 */
public data class AttemptSettings(
    val singleCount: Int,
    val commonCount: Int,
)
