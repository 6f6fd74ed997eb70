/*
 * Defines a timed scan step that ignores frame content. start schedules a delayed task that sets
 * scanned, and analyzeFrame reports that flag, so it returns true only once the delay has run.
 */
package app.live.selfie.action

import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import app.util.TaskRunner
import com.calnevia.live.R

/**
 * 自拍掃描動作
 */
class ScanAction(
    actionView: ActionView,
    sessionInfo: SessionInfo,
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieScan

    override val startHintRes: Int = R.string.common_null_text

    override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        // 掃描計時結束後即視為通過
        return scanned
    }

    override fun start(current: AnalysisResult, last: AnalysisResult) {
        super.start(current, last)

        callback.setStartTime(3_600)
        TaskRunner.runAfterDelay(3_600) { scanned = true }
    }

    /**
     * Never cleared in this class, so after the delay every later frame returns true.
     */
    private var scanned = false
}
