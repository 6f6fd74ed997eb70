package app.journal

import com.calnevia.live.api.model.AnalysesRequest
import com.calnevia.live.api.model.Payload
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * One entry of the SDK's event journal. LogManager queues it, stores it encrypted and sends it
 * to the server's event_sessions endpoint. The timestamp is in epoch milliseconds, as JournalStore
 * prunes by it.
 */
data class LogEvent(
    val type: String,
    val timestamp: Long = System.currentTimeMillis(),
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("folder_id") val folderId: String? = null,
    @SerializedName("client_id") val clientId: String? = null,
    val data: Data? = null,
    val result: AnalysisResult? = null,
) {
    enum class LogEventType(val value: String) {
        LOG("log"),
        ERROR("error"),
        SESSION_INIT("session_init"),
        REQUEST("request"),
        RESPONSE("response"),
    }

    /**
     * A server request or its response.
     */
    data class Data(
        val url: String? = null,
        val method: String? = null,
        @SerializedName("trace_id") val traceId: String? = null,
        @SerializedName("response_body") val responseBody: String? = null,
    )

    /**
     * What an event carries. LogManager fills archive, message and errorCode; the rest are the
     * fields the gson adapters of the o/ package read and write.
     */
    class AnalysisResult @JvmOverloads constructor(
        @JvmField var archive: String? = null,
        @JvmField var message: String? = null,
        @JvmField var errorCode: ErrorCode? = null,
    ) {
        @JvmField var tags: List<String>? = null
        @JvmField var id: String? = null
        @JvmField var timestamp: String? = null
        @JvmField var status: String? = null
        @JvmField var version: String? = null
        @JvmField var mode: String? = null
        @JvmField var source: String? = null
        @JvmField var title: String? = null
        @JvmField var kind: String? = null
        @JvmField var token: String? = null
        @JvmField var stats: FaceStats? = null
        @JvmField var valid: Boolean? = null
        @JvmField var payload: Payload? = null
        @JvmField var request: AnalysesRequest? = null
        @JvmField var notes: List<String>? = null
        @JvmField var item: AnalyseItem? = null
        @JvmField var labels: List<String>? = null
        @JvmField var count: Int? = null
        @JvmField var extras: JsonObject? = null
        @JvmField var extra: Any? = null
        @JvmField var details: Any? = null
        @JvmField var error: ErrorDetails? = null
        @JvmField var score: Float? = null
        @JvmField var box: FaceBox? = null

        override fun toString(): String =
            "AnalysisResult(archive=${archive?.length?.let { "<$it chars>" }}, message=$message, errorCode=$errorCode)"

        /**
         * The failed request an ERROR event is about: its trace id and HTTP status, null when no
         * answer came.
         */
        data class ErrorCode(
            @SerializedName("trace_id") val traceId: String?,
            @SerializedName("http_code") val httpCode: Int?,
        )

        class ErrorDetails {
            @JvmField var message: String? = null
            @JvmField var code: Int? = null
        }

        class FaceStats {
            @JvmField var first: Int? = null
            @JvmField var second: Int? = null
            @JvmField var third: Int? = null
            @JvmField var fourth: Int? = null
        }

        class FaceBox

        class AnalyseItem {
            class Entry
            class ItemDetail
            class ItemFlags
        }
    }

    /**
     * The one builder of events.
     */
    class LogEventBuilder(private val type: LogEventType) {
        private var sessionId: String? = null
        private var folderId: String? = null
        private var clientId: String? = null
        private var data: Data? = null
        private var result: AnalysisResult? = null

        fun withSessionId(sessionId: String?) = apply { this.sessionId = sessionId }
        fun withFolderId(folderId: String?) = apply { this.folderId = folderId }
        fun withClientId(clientId: String?) = apply { this.clientId = clientId }
        fun withData(data: Data?) = apply { this.data = data }
        fun withResult(result: AnalysisResult?) = apply { this.result = result }

        fun build() = LogEvent(
            type = type.value,
            sessionId = sessionId,
            folderId = folderId,
            clientId = clientId,
            data = data,
            result = result,
        )
    }
}
