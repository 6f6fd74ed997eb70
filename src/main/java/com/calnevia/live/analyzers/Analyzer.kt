package com.calnevia.live.analyzers

internal interface Analyzer<I, O> {
    fun analyzeData(data: I): O
    fun info(): String
    /**
     * Default release does nothing; override only when an analyzer holds something to free.
     */
    fun release() {

    }
}
