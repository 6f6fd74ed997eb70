/*
 * Mutable request body holding a list of analyses, each with a type, a metadata string and source
 * media, all nullable; @JvmField exposes the fields directly to Java callers.
 */
package com.calnevia.live.api.model

data class AnalysesRequest(
    @JvmField var analyses: List<AnalyseRequest> = emptyList()
) {
    data class AnalyseRequest(
        @JvmField var type: String? = null,
        @JvmField var metaData: String? = null,
        @JvmField var sourceMedia: List<String>? = null
    ) {
        @Deprecated(
            message = "Params argument is not used anymore",
            replaceWith = ReplaceWith("AnalysesRequest.AnalyseRequest(type, metaData, sourceMedia)")
        )
        /**
         * Older four-argument form, kept deprecated; it discards the params map and stores nothing
         * from it.
         */
        constructor(type: String?, metaData: String?, sourceMedia: List<String>?, params: Map<String, Any>?) : this(
            type, metaData, sourceMedia
        )
    }
}
