package app.sdk.liveness.engine.core.exceptions

/**
 * Thrown by AnalysisRequest.Builder.addAnalysis when no media was added before the analysis.
 */
class NoMediaException : RuntimeException("Add media to the request before its analyses")
