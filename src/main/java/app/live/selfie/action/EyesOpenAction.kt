/*
 * Defines the eyes step. Each frame, onFrameAnalyzed replaces the incoming hints with a one-entry
 * list holding EyesNotOpenMarker or null, chosen by the head angles, and forwards it to the base
 * class. isFaceAligned and getExtraHintRes then read that marker, while analyzeFrame applies the
 * same angle test directly to the result.
 */
package app.live.selfie.action

import android.util.Size
import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import com.calnevia.live.R
import kotlin.math.max

/**
 * 眨眼檢測
 */
class EyesOpenAction(
    actionView: ActionView,
    sessionInfo: SessionInfo
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.VideoSelfieEyes

    override val startHintRes: Int = R.string.action_blink_go

    override fun onFrameAnalyzed(
        imageSize: Size,
        current: AnalysisResult,
        last: AnalysisResult,
        hints: List<Hint?>
    ) {
        // 低於門檻時加入提示標記，提示睜大雙眼
        val needOpenEyes = max(current.eulerX, current.eulerY) < MAX_HEAD_ANGLE_FOR_EYES_CHECK
        // Example: eulerX 0.1 and eulerY 0.2 give a max of 0.2, under 0.3, so the marker is set; a
        // max at or above 0.3 leaves null, which contains() ignores.
        val marker = if (needOpenEyes) EyesNotOpenMarker else null
        super.onFrameAnalyzed(imageSize, current, last, listOf(marker))
    }

    override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        return max(result.eulerX, result.eulerY) < MAX_HEAD_ANGLE_FOR_EYES_CHECK
    }

    override fun isFaceAligned(hints: List<Hint?>): Boolean {
        return super.isFaceAligned(hints) && !hints.contains(EyesNotOpenMarker)
    }

    override fun getExtraHintRes(hints: List<Hint?>): Int? {
        return if (hints.contains(EyesNotOpenMarker)) {
            R.string.action_hint_open_eyes_wide
        } else {
            null
        }
    }

    companion object {
        private const val MAX_HEAD_ANGLE_FOR_EYES_CHECK = 0.3
    }

    object EyesNotOpenMarker : Hint
}
