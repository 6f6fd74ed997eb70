/*
 * Holds one analysis outcome: a required resolution plus optional folder, source media, error,
 * device and confidence fields.
 */
package com.calnevia.live.core.model

data class IxdaVexAnalysisResult(
    val folderId: String? = null,
    val type: String? = null,
    val sourceMedia: List<String>? = null,
    val resolution: Resolution,
    val errorCode: Int? = null,
    val errorDetails: String? = null,
    val errorMessage: String? = null,
    val onDevice: Boolean = false,
    val confidenceScore: Float? = null,
    val isModuleNotFound: Boolean = false
) {
    enum class Resolution {
        INITIAL,
        PROCESSING,
        SUCCESS,
        DECLINED,
        FAILED,
        FINISHED,
        OPERATOR_REQUIRED;

        /**
         * Returns the constant whose name matches, so "success" gives SUCCESS; null or an unknown
         * string throws IllegalArgumentException rather than returning null.
         */
        companion object {
            // Case-insensitive lookup by constant name
            fun parse(string: String?) = values().find { it.name.equals(string, ignoreCase = true) }
                ?: throw IllegalArgumentException()
        }
    }

}
