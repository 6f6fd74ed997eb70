package app.capture2

import app.journal.LogEvent.AnalysisResult
import app.journal.LogEvent.LogEventBuilder
import app.journal.LogEvent.LogEventType
import app.journal.LogManager

object PodiumLauncher {
    /**
     * A null messageId is passed through unchanged as the event's scenario session id.
     */
    fun launch(messageId: String?, list: List<String>, collect: AnalysisResult.AnalyseItem?) {
        // All other fields keep their default values
        val original = AnalysisResult(
            requestedActions = list,
            tool = "podium",
            rules = listOf("podium_lite 0008"),
            collect = collect
        )
        // Only enqueues a CHECK_START event carrying the result.
        LogManager.enqueue(
            LogEventBuilder(LogEventType.CHECK_START)
                .withScenarioSessionId(messageId)
                .withResult(original)
                .build())
    }
}
