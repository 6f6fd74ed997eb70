package app.sdk.liveness.engine.core.exceptions

/**
 * Thrown by AnalysisRequest.run when the request holds no analysis.
 */
class NoAnalysisException : RuntimeException("No analysis added to the request")
