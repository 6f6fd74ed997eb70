/*
 * Zoom-in liveness step: on start the oval grows over 100 ms from the small relative size to the
 * big one. analyzeFrame passes once more than 1.5 s have gone by since startTime and the face
 * ratio, 0.79 times box width over frame width, is at most scale times 0.07, i.e. 0.035, below the
 * current oval scale.
 */
package app.liveness.challenge.zoom

import android.animation.ValueAnimator
import android.os.SystemClock
import android.util.Size
import app.liveness.analysis.AnalysisListener.AnalysisResult
import app.live.selfie.action.LivenessAction
import app.live.selfie.action.LivenessAction.ActionView
import app.live.selfie.action.LivenessAction.Hint
import app.live.selfie.action.LivenessAction.SessionInfo
import app.sdk.abtesting.AbTestingSettings
import app.capture.model.MediaTag
import com.calnevia.live.R

internal class ZoomInChallenge(view: ActionView, sessionInfo: SessionInfo) :
    LivenessAction(view, sessionInfo) {

    override val type = MediaTag.VideoSelfieZoomIn
    override val startHintRes = R.string.action_zoom_in_go
    private var ovalScale =
        AbTestingSettings.getRelativeOvalSizes(sessionInfo.legacyOval)?.small?.toFloat()
            ?: 0.32f
    override val scale = 0.5f

    override val ovalSize get() = ovalScale

    override fun onFrameAnalyzed(
        frameSize: Size,
        result: AnalysisResult,
        original: AnalysisResult,
        hints: List<Hint?>
    ) {
        // Filled only while still null, so the values from the first handling of a result object
        // stay, and the base class receives them.
        if (result.zoomThreshold == null) {
            result.zoomThreshold = scale * 0.07f
            result.zoomRatio = 0.79f * result.faceBounds.width() / frameSize.width
        }
        super.onFrameAnalyzed(frameSize, result, original, hints)
    }

    override fun start(result: AnalysisResult, original: AnalysisResult) {
        super.start(result, original)
        ValueAnimator.ofFloat(
            ovalScale,
            AbTestingSettings.getRelativeOvalSizes(isLegacyOval)?.big?.toFloat() ?: 0.55f
        ).run {
            duration = 100L
            addUpdateListener { ovalScale = it.animatedValue as Float;  callback.setOvalScale(ovalScale) }
            start()
        }
    }

    override fun analyzeFrame(result: AnalysisResult, hints: List<Hint?>): Boolean {
        // E.g. a 480-wide box in a 720-wide frame gives 0.527; against an oval of 0.55 the diff of
        // 0.023 passes. A face larger than the oval gives a negative diff and passes too.
        val faceRatio = result.faceBounds.width() * 0.79f / result.frameSize.width
        val diff = ovalScale - faceRatio
        return SystemClock.elapsedRealtime() - startTime > 1500L && diff <= scale * 0.07f
    }
}
