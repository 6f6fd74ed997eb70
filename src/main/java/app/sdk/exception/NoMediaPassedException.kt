package app.sdk.exception

import com.calnevia.live.core.model.Analysis

/**
 * Thrown when no media was passed to an analysis.
 */
class NoMediaPassedException(analysis: Analysis): RuntimeException(
    "No media passed to a ${analysis.type.name} analysis"
)
