/*
 * Zoom-out liveness step, mirroring the zoom-in one: on start the oval shrinks over 100 ms from
 * the big relative size to the small one. analyzeFrame passes once more than 1.5 s have gone by
 * since startTime and the face ratio is at most 0.035 above the current oval scale.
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

internal class ZoomOutChallenge(view: ActionView, sessionInfo: SessionInfo) :
    LivenessAction(view, sessionInfo) {

    override val type = MediaTag.VideoSelfieZoomOut
    override val startHintRes = R.string.action_zoom_out_go
    private var ovalScale =
        AbTestingSettings.getRelativeOvalSizes(isLegacyOval)?.big?.toFloat() ?: 0.55f
    override val scale = 0.5f

    override val ovalSize get() = ovalScale

    override fun onFrameAnalyzed(
        frameSize: Size,
        result: AnalysisResult,
        original: AnalysisResult,
        hints: List<Hint?>
    ) {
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
            AbTestingSettings.getRelativeOvalSizes(isLegacyOval)?.small?.toFloat() ?: 0.32f
        ).run {
            duration = 100L
            // Each animation frame updates ovalScale, which analyzeFrame reads, so the target
            // follows the shrinking oval while the callback redraws it.
            addUpdateListener { ovalScale = it.animatedValue as Float;  callback.setOvalScale(ovalScale) }
            start()
        }
    }

    override fun analyzeFrame(result: AnalysisResult, hints: List<Hint?>): Boolean {
        // E.g. a 288-wide box in a 720-wide frame gives 0.316; against an oval of 0.32 the diff is
        // -0.004 and passes, as does any face smaller than the oval.
        val faceRatio = 0.79f * result.faceBounds.width() / result.frameSize.width
        val diff = faceRatio - ovalScale
        return SystemClock.elapsedRealtime() - startTime > 1500L && diff <= scale * 0.07f
    }
}
