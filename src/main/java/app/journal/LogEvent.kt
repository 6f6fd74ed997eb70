package app.journal

import android.graphics.RectF
import android.util.SizeF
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
    @SerializedName("scenario_session_id") val scenarioSessionId: String? = null,
    val data: Data? = null,
    val result: AnalysisResult? = null,
) {
    enum class LogEventType(val value: String) {
        LOG("log"),
        ERROR("error"),
        SESSION_INIT("session_init"),
        REQUEST("request"),
        RESPONSE("response"),
        CAMERA_RESOLUTIONS("camera_resolutions"),
        CHECK_START("check_start"),
        CHECK_FINISH("check_finish"),
        ACTION_START("action_start"),
        ACTION_FACE_FIXED("action_face_fixed"),
        ACTION_RECORD_START("action_record_start"),
        ACTION_RECORD_FINISH("action_record_finish"),
        ACTION_RECORD_SAVED("action_record_saved"),
        ACTION_RESTART("action_restart"),
        ACTION_FINISH("action_finish"),
        ACTION_FAILED("action_failed"),
        ACTION_PREPARING_TIMEOUT("action_preparing_timeout"),
        ACTION_FACE_POSITION_RECOMMENDATION("action_face_position_recommendation"),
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
     * What an event carries. LogManager fills archive, message and errorCode; the liveness screen
     * (presenter, session, actions) the named values from requestedActions on; the body fields are
     * the ones the gson adapters of the o/ package read and write.
     */
    class AnalysisResult @JvmOverloads constructor(
        @JvmField var archive: String? = null,
        @JvmField var message: String? = null,
        @JvmField var errorCode: ErrorCode? = null,
        @JvmField var requestedActions: List<String>? = null,
        @JvmField var status: String? = null,
        @JvmField var folderId: String? = null,
        @JvmField var markup: FaceBox? = null,
        @JvmField var record: List<String>? = null,
        @JvmField var name: String? = null,
        @JvmField var recordBuilder: FaceStats? = null,
        @JvmField var analysisData: FaceBox? = null,
        @JvmField var info: String? = null,
        @JvmField var restartStatusCode: Int? = null,
        @JvmField var md5: String? = null,
        @JvmField var cameraResolutions: List<String>? = null,
        @JvmField var tool: String? = null,
        @JvmField var rules: List<String>? = null,
        @JvmField var collect: AnalyseItem? = null,
    ) {
        @JvmField var tags: List<String>? = null
        @JvmField var id: String? = null
        @JvmField var timestamp: String? = null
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

        /**
         * Attempts of the liveness screen: timeouts left in a row and their limit, attempts left in
         * the session and their limit (null: no limit).
         */
        class FaceStats @JvmOverloads constructor(
            @JvmField var first: Int? = null,
            @JvmField var second: Int? = null,
            @JvmField var third: Int? = null,
            @JvmField var fourth: Int? = null,
        )

        /**
         * One analysed frame as the journal logs it: the face box and the analyser's values.
         */
        class FaceBox(
            @JvmField var box: RectF? = null,
            @JvmField var rightEyeOpenProbability: Float? = null,
            @JvmField var leftEyeOpenProbability: Float? = null,
            @JvmField var eulerX: Float? = null,
            @JvmField var eulerZ: Float? = null,
            @JvmField var worstEyeOpenProbability: Float? = null,
            @JvmField var mouthOpenScore: Float? = null,
            @JvmField var velocityY: Float? = null,
            @JvmField var yawScore: Float? = null,
            @JvmField var eyeSeparationNorm: Float? = null,
            @JvmField var scaledSize: SizeF? = null,
            @JvmField var zoomStart: Float? = null,
            @JvmField var zoomRatio: Float? = null,
            @JvmField var zoomThreshold: Float? = null,
            @JvmField var averageSharpness: Float? = null,
            @JvmField var livenessScore: Float? = null,
            @JvmField var blurScore: Float? = null,
            @JvmField var blinkScore: Float? = null,
        )

        /**
         * The camera of a liveness check: screen, video and preview sizes, sensor size, focal
         * lengths, fields of view and the device's AVC encoders.
         */
        class AnalyseItem(
            @JvmField var screenSize: IntSize? = null,
            @JvmField var videoSize: IntSize? = null,
            @JvmField var previewSize: IntSize? = null,
            @JvmField var sensorSize: FloatPair? = null,
            @JvmField var focalLengths: List<Float>? = null,
            @JvmField var fieldsOfView: List<FloatPair>? = null,
            @JvmField var encoders: List<String>? = null,
        ) {
            data class IntSize(val width: Int, val height: Int)
            data class FloatPair(val first: Float, val second: Float)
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
        private var scenarioSessionId: String? = null
        private var data: Data? = null
        private var result: AnalysisResult? = null

        fun withSessionId(sessionId: String?) = apply { this.sessionId = sessionId }
        fun withFolderId(folderId: String?) = apply { this.folderId = folderId }
        fun withClientId(clientId: String?) = apply { this.clientId = clientId }
        fun withScenarioSessionId(scenarioSessionId: String?) = apply { this.scenarioSessionId = scenarioSessionId }
        fun withData(data: Data?) = apply { this.data = data }
        fun withResult(result: AnalysisResult?) = apply { this.result = result }

        fun build() = LogEvent(
            type = type.value,
            sessionId = sessionId,
            folderId = folderId,
            clientId = clientId,
            scenarioSessionId = scenarioSessionId,
            data = data,
            result = result,
        )
    }
}
