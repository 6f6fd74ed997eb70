/*
 * Defines the head-down step by comparing rightEyeOpenProbability with a baseline. onFrameAnalyzed
 * overwrites basePitch on each frame while mode is PREPARING and gives the base class an empty
 * hint list. analyzeFrame then returns true once the current value exceeds the baseline by the
 * ratio STD_HEAD_PITCH_VARIANCE.
 */
package app.live.selfie.action.head

import android.util.Size
import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction
import app.live.selfie.action.LivenessAction.ActionState
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import com.calnevia.live.R

/**
 * 低頭檢測
 */
class HeadDownAction(
    actionView: ActionView,
    sessionInfo: SessionInfo
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieDown

    public override val startHintRes: Int = R.string.action_head_down_go

    override fun onFrameAnalyzed(
        imageSize: Size,
        current: AnalysisResult,
        last: AnalysisResult,
        hints: List<Hint?>
    ) {
        if (mode == ActionState.PREPARING) {
            basePitch = current.rightEyeOpenProbability
        }
        super.onFrameAnalyzed(imageSize, current, last, emptyList())
    }

    public override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        // A zero baseline means none was captured; returning early also avoids dividing by zero.
        if (basePitch == 0f) return false
        // Example: a baseline of 0.5 and a current 0.61 give 1.22, above 1.2, so this returns
        // true.
        return result.rightEyeOpenProbability / basePitch > STD_HEAD_PITCH_VARIANCE
    }

    private var basePitch = 0f

    companion object {
        private const val STD_HEAD_PITCH_VARIANCE = 1.2    //頭部向下的變異程度
    }
}
