/*
 * Defines the smile step using blurScore as its signal. onFrameAnalyzed tags frames scoring above
 * IDLENESS_THRESHOLD with NotSmilingMarker, which isFaceAligned and getExtraHintRes read.
 * analyzeFrame keeps the lowest score seen in lowestLevel and returns true once the score rises
 * SMILING_THRESHOLD above it.
 */
package app.live.selfie.action

import android.util.Size
import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import com.calnevia.live.R

/**
 * 檢測微笑動作
 */
class SmileAction(
    actionView: ActionView,
    sessionInfo: SessionInfo,
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieSmile

    override val startHintRes: Int = R.string.action_smile_go

    override fun onFrameAnalyzed(
        imageSize: Size,
        current: AnalysisResult,
        last: AnalysisResult,
        hints: List<Hint?>
    ) {
        val notSmiling = (current.blurScore ?: 0F) > IDLENESS_THRESHOLD
        val markers = listOf(if (notSmiling) NotSmilingMarker else null)
        super.onFrameAnalyzed(imageSize, current, last, markers)
    }

    override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        // A null score counts as 0, which also pulls lowestLevel down to 0.
        val score = result.blurScore ?: 0F
        if (score < lowestLevel) {
            lowestLevel = score
        }
        // Example: a first frame of 0.2 lowers the floor from 1 to 0.2, so a later 0.6 returns
        // true and 0.5 does not.
        return score >= lowestLevel + SMILING_THRESHOLD
    }

    override fun isFaceAligned(hints: List<Hint?>): Boolean {
        return super.isFaceAligned(hints) && !hints.contains(NotSmilingMarker)
    }

    override fun getExtraHintRes(hints: List<Hint?>): Int? {
        return if (hints.contains(NotSmilingMarker)) {
            R.string.action_hint_dont_smile
        } else {
            null
        }
    }

    object NotSmilingMarker : Hint

    /**
     * Starts at 1, so any first score up to 1 becomes the floor.
     */
    private var lowestLevel = 1F

    companion object {
        private const val IDLENESS_THRESHOLD = 0.3

        private const val SMILING_THRESHOLD = 0.4
    }
}
