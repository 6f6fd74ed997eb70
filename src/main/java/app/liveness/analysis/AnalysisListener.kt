/*
 * Declares how a frame analyzer reports back: a smoothed and a raw AnalysisResult for one frame,
 * or only the face count, each with optional JPEG bytes.
 */
package app.liveness.analysis

import android.graphics.RectF
import android.util.Size
import android.util.SizeF

interface AnalysisListener {
    fun onAnalyzed(smoothed: AnalysisResult, raw: AnalysisResult, frameJpeg: ByteArray?)
    fun onFaceCountError(faceCount: Int, frameJpeg: ByteArray?)

    /**
     * All constructor values are read-only except the four trailing vars, which start null and may
     * be filled in later by a consumer, as the zoom challenges do with zoomThreshold and
     * zoomRatio.
     */
    class AnalysisResult(
        val frameSize: Size,
        val faceCount: Int,
        val faceBounds: RectF,
        val eulerX: Float,
        val eulerY: Float,
        val eulerZ: Float,
        val smilingProbability: Float?,
        val leftEyeOpenProbability: Float,
        val rightEyeOpenProbability: Float,
        val worstEyeOpenProbability: Float?,
        val mouthOpenScore: Float,
        val estimatedAge: Float?,
        val velocityY: Float?,
        val eyeSeparationNorm: Float?,
        val averageSharpness: Float?,
        val livenessScore: Float?,
        val blurScore: Float?,
        val blinkScore: Float?,
        val yawScore: Float?,
        val expirationTimestamp: Long?,
        var scaledSize: SizeF? = null,
        var zoomStart: Float? = null,
        var zoomRatio: Float? = null,
        var zoomThreshold: Float? = null
    )
}
