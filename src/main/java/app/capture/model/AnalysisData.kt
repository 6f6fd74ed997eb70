package app.capture.model

import java.util.Locale

/**
 * One analysis of a folder as the server reports it.
 */
public data class AnalysisData(
    val folderId: String?,
    val type: String?,
    val sourceMedia: List<String>?,
    val resolution: Resolution,
    val errorCode: Int?,
    val errorDetails: String?,
    val errorMessage: String?,
) {
    public enum class Resolution {
        INITIAL,
        PROCESSING,
        SUCCESS,
        DECLINED,
        FAILED,
        FINISHED,
        OPERATOR_REQUIRED;

        public companion object {
            /**
             * The constant whose name equals the text, case ignored; throws for null or an unknown
             * text.
             */
            public fun parse(value: String?): Resolution =
                valueOf(requireNotNull(value) { "No resolution" }.uppercase(Locale.ROOT))
        }
    }
}
