/*
 * Defines the head-right step driven by blinkScore. onFrameAnalyzed replaces the incoming hints
 * with a one-entry list holding HeadRightMarker when the score is below -30, or null otherwise,
 * and forwards it to the base class. isFaceAligned then rejects marked frames and getExtraHintRes
 * maps the marker to a hint string, while analyzeFrame applies the same score test.
 */
package app.live.selfie.action.head

import android.util.Size
import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import com.calnevia.live.R

/**
 * 向右搖頭檢測
 */
class HeadRightAction(
    actionView: ActionView,
    sessionInfo: SessionInfo
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieRight

    public override val startHintRes: Int = R.string.action_head_right_go

    override fun onFrameAnalyzed(
        imageSize: Size,
        current: AnalysisResult,
        last: AnalysisResult,
        hints: List<Hint?>
    ) {
        // A null blinkScore counts as 0, so it neither marks the frame nor returns true. Example:
        // -31 does both; exactly -30 does neither.
        val shouldReport = (current.blinkScore ?: 0F) < -30
        val markers = listOf(if (shouldReport) HeadRightMarker else null)
        super.onFrameAnalyzed(imageSize, current, last, markers)
    }

    public override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        return (result.blinkScore ?: 0F) < -30
    }

    public override fun isFaceAligned(hints: List<Hint?>): Boolean {
        return super.isFaceAligned(hints) && !hints.contains(HeadRightMarker)
    }

    public override fun getExtraHintRes(hints: List<Hint?>): Int? {
        if (hints.contains(HeadRightMarker)) {
            return R.string.action_hint_dont_left_or_right_head
        }
        return null
    }

    object HeadRightMarker : Hint
}
