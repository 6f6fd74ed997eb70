/*
 * Defines a single-frame step that returns true on a high yawScore and relaxes the bar after a
 * timeout. analyzeFrame compares time elapsed since startTime with timeoutMillis and both reads
 * and updates currentThreshold and oneShotDone, so each result depends on earlier frames.
 */
package app.live.selfie.action

import android.os.SystemClock
import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import com.calnevia.live.R

/**
 * 單幀通過檢測 Action
 */
class OneShotAction(
    actionView: ActionView,
    sessionInfo: SessionInfo,
) : LivenessAction(actionView, sessionInfo) {

    override val type: MediaTag = MediaTag.VideoSelfieOneShot

    override val startHintRes: Int = R.string.look_at_screen

    override val isTimed: Boolean = true

    private var oneShotDone: Boolean = false

    override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        val currentMillis = SystemClock.elapsedRealtime()
        // Example: a frame at 1000 ms with yawScore 0.8 and an aligned face sets oneShotDone but
        // returns false; any frame after 3000 ms then returns true.
        if (currentMillis - startTime > timeoutMillis) {
            // 逾時後改用較低門檻
            currentThreshold = lowThreshold
            if (oneShotDone) {
                return true
            }
        } else if ((result.yawScore ?: 0F) > lowThreshold) {
            if (isFaceAligned(hints)) oneShotDone = true
        }
        return (result.yawScore ?: 0F) > currentThreshold && isFaceAligned(hints)
    }

    private val timeoutMillis: Int = 3_000

    private val lowThreshold: Float = 0.7f

    private val highThreshold: Float = 0.9f

    /**
     * Must stay declared after highThreshold, because property initializers run in order.
     */
    private var currentThreshold: Float = highThreshold
}
