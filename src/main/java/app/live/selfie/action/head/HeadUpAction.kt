/*
 * Defines the head-up step by comparing rightEyeOpenProbability with a baseline. onFrameAnalyzed
 * overwrites basePitch on each frame while mode is PREPARING and gives the base class an empty
 * hint list. analyzeFrame returns true once the baseline divided by the current value exceeds
 * STD_HEAD_PITCH_VARIANCE.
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
 * 擡頭檢測
 */
class HeadUpAction(
    actionView: ActionView,
    sessionInfo: SessionInfo
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieHigh

    public override val startHintRes: Int = R.string.action_head_up_go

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
        // Example: a baseline of 0.54 over 0.4 gives 1.35, which is not enough; over 0.39 gives
        // about 1.38, which returns true. Float division does not throw on zero.
        return basePitch / result.rightEyeOpenProbability > STD_HEAD_PITCH_VARIANCE
    }

    private var basePitch = 0f

    companion object {
        private const val STD_HEAD_PITCH_VARIANCE = 1.35    //頭部向上的變異程度
    }
}
