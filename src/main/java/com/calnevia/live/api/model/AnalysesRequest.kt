package com.calnevia.live.api.model

data class AnalysesRequest(
    var analyses: List<AnalyseRequest>
) {
    /**
     * Without SerializedName, JSON keys follow these property names exactly.
     */
    data class AnalyseRequest(
        var type: String? = null,
        var metaData: String? = null,
        var sourceMedia: List<String>? = null
    ) {
        @Deprecated(
            message = "Params argument is not used anymore",
            replaceWith = ReplaceWith("AnalysesRequest.AnalyseRequest(type, metaData, sourceMedia)")
        )
        /**
         * Old four-argument form; params is ignored entirely.
         */
        constructor(type: String?, metaData: String?, sourceMedia: List<String>?, params: Map<String, Any>?) : this(
            type, metaData, sourceMedia
        )
    }
}
