/*
 * Configures the plain look-at-screen step. It overrides threshold, targetRatio and ovalSize with
 * A/B-testing values when present, runs in countdown mode, and its analyzeFrame returns true for
 * any frame the base alignment check accepts.
 */
package app.live.selfie.action

import app.capture.model.MediaTag
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import app.sdk.abtesting.AbTestingSettings
import com.calnevia.live.R

/**
 * 注視螢幕（無指定動作）檢測 Action
 */
class BlankFaceAction(
    actionView: ActionView,
    sessionInfo: SessionInfo
) : LivenessAction(actionView, sessionInfo) {

    override val type = MediaTag.Blank

    override val startHintRes: Int = R.string.look_at_screen

    /**
     * Each setting falls back when its A/B value is null: threshold and targetRatio to the base
     * class values, ovalSize to 0.45.
     */
    override val threshold: Float = AbTestingSettings.selfieMaskThreshold?.toFloat()
        ?: super.threshold

    override val targetRatio: Float = AbTestingSettings.selfieGlassesThreshold?.toFloat()
        ?: super.targetRatio

    override val scale: Float = 0.5f

    override val ovalSize: Float =
        AbTestingSettings.getRelativeOvalSizes(isLegacyOval)?.blank?.toFloat() ?: 0.45f

    override val isCountdownMode = true

    override fun analyzeFrame(
        result: AnalysisResult,
        hints: List<Hint?>
    ): Boolean {
        return isFaceAligned(hints)
    }
}
