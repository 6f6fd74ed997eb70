package app.capture2

import app.journal.AnalysisResult
import app.journal.LogEventBuilder
import app.journal.LogEventType
import app.journal.LogManager

object PodiumLauncher {
    /**
     * A null messageId is passed through unchanged as the event tag.
     */
    fun launch(messageId: String?, list: List<String>, collect: AnalysisResult.AnalyseItem?) {
        // All other fields keep their default values
        val original = AnalysisResult(
            collects = list,
            tool = "podium",
            rules = listOf("podium_lite 0008"),
            collect = collect
        )
        // Only enqueues a CHECK_START event carrying the result.
        LogManager.enqueue(
            LogEventBuilder(LogEventType.CHECK_START)
                .tag(messageId)
                .analysisResult(original)
                .build())
    }
}
