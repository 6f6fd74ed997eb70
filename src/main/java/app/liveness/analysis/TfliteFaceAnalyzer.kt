/*
 * Runs a TFLite face model on frames one at a time and posts its outputs to an AnalysisListener on
 * the main thread. A frame is dropped while this instance still has one pending; otherwise it goes
 * to a worker thread shared by all instances. analyzeFrame checks the frame size against the model
 * input, runs inference, blends four outputs into instance fields and builds a smoothed and a raw
 * result from them.
 */
package app.liveness.analysis

import android.graphics.RectF
import android.util.Size
import app.journal.LogManager
import app.sdk.abtesting.AbTestingSettings
import app.util.TaskRunner
import com.calnevia.live.analyzers.Analyzer
import com.calnevia.live.security.CryptoModule
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.image.TensorImage
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * Face-based анализатор с кастомной моделью TFLite.
 */
class TfliteFaceAnalyzer(private val listener: AnalysisListener) : Analyzer<Any, Any> {

    companion object {
        /**
         * Loaded once on first access: the asset is decrypted into a native-order direct buffer
         * for the Interpreter, and the input shape is read as [batch, height, width, ...]. A load
         * that throws is not cached by lazy, so the next access tries again.
         */
        internal val modelHolder = lazy {
            val inputStream = AbTestingSettings.appContext.assets.open("podium_lite_0008_model.tflite.enc")
            val encBytes = inputStream.use { it.readBytes() }
            val raw = CryptoModule.decrypt(encBytes)
            val buffer = ByteBuffer.allocateDirect(raw.size).order(ByteOrder.nativeOrder()).also { it.put(raw) }
            try {
                val interp = Interpreter(buffer)
                val inTensor = interp.getInputTensor(0)
                val w = inTensor.shape()[2]
                val h = inTensor.shape()[1]
                LogManager.log("FaceCheckKit", "tflite model loaded: ${w}×${h}")
                interp to Size(w, h)
            } catch (e: Exception) {
                LogManager.log("FaceCheckKit", "Error by loading tflite model")
                throw e
            }
        }
        /**
         * Kept in the companion, so all instances share this one thread.
         */
        private val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    /**
     * True from enqueue until analyzeFrame's finally, so each instance has at most one frame
     * pending; frames arriving meanwhile are dropped, not buffered.
     */
    private val busy = AtomicBoolean(false)
    private var lastFrameTime = 0L
    /**
     * A value of 0 doubles as unset in blend, so a stored 0 is replaced outright by the next raw
     * value.
     */
    private var smoothedEulerX = 0f
    private var smoothedEulerY = 0f
    private var smoothedEulerZ = 0f
    private var smoothedVelocityY = 0f
    private var sessionStartTime = 0L
    /**
     * -1 means no timing yet; the smoothed result drops it because it needs a value above 0, while
     * the raw one passes it because it only needs one below 5000.
     */
    private var timeToBlinkMs: Long? = -1L
    private var minEyeScore = 0.5f
    private var timeToBlinkValue = -1f

    /** Запускает кадр на инференс и отдаёт результат в [listener]. */
    fun enqueue(task: Pair<TensorImage, Long>) {
        if (busy.getAndSet(true)) return
        val (frame, timestampNs) = task
        analysisExecutor.execute { analyzeFrame(frame, timestampNs) }
    }

    override fun analyzeData(o: Any): Any {
        @Suppress("UNCHECKED_CAST")
        val pair = o as Pair<TensorImage, Long>
        enqueue(pair)
        return Unit
    }

    /** Сброс сессионных таймеров. */
    fun resetSession() {
        // Takes the last analyzed frame's timestamp as session start, so if called before any
        // frame it leaves 0 and blink timing stays off; clearing timeToBlinkValue lets the next
        // score above 0.5 count again.
        sessionStartTime = lastFrameTime
        timeToBlinkMs = -1L
        timeToBlinkValue = -1f
    }

    override fun info(): String {
        return if (modelHolder.isInitialized()) {
            val (_, size) = modelHolder.value
            "custom face analyzer (${size.width}×${size.height})"
        } else {
            ""
        }
    }

    private fun analyzeFrame(image: TensorImage, timestampNs: Long) {
        try {
            val (interpreter, size) = modelHolder.value
            val buffer = image.tensorBuffer.buffer
            val requiredWidth = size.width
            val requiredHeight = size.height
            val currentWidth = image.width
            val currentHeight = image.height
            // Caught below with the model's load errors: the frame is dropped and logged.
            if (requiredWidth != currentWidth || requiredHeight != currentHeight) {
                val errorMsg = "Required image ${requiredWidth}×${requiredHeight}, got ${currentWidth}×${currentHeight}"
                throw IllegalArgumentException(errorMsg)
            }
            val bbox = Array(1) { FloatArray(4) }
            val faceCount = intArrayOf(0)
            val age = FloatArray(1)
            val liveValue = FloatArray(1)
            val roll = FloatArray(1)
            val blinkValue = FloatArray(1)
            val yaw = FloatArray(1)
            val live = FloatArray(1)
            val blurValue = FloatArray(1)
            val mouth = FloatArray(1)
            val sharpSsd = FloatArray(1)
            val sharp = FloatArray(1)
            val output = listOf<Pair<Int, Any>>(
                0 to bbox, 1 to Array(1) { Array(6) { FloatArray(2) } },
                2 to faceCount,
                3 to age, 4 to liveValue, 5 to roll, 6 to blinkValue, 7 to yaw,
                8 to live, 9 to blurValue, 10 to mouth, 11 to sharpSsd, 12 to sharp
            ).toMap()
            interpreter.runForMultipleInputsOutputs(arrayOf(buffer), output)

            // Zero or several faces end here: the catch below reports the count, and neither the
            // smoothing state nor lastFrameTime is updated, so the next dt spans the skipped
            // frames.
            if (faceCount[0] != 1) {
                throw FaceCountException(faceCount[0])
            }

            // faceWidthNorm stays in normalized units and is scaled by the width below, while
            // faceHeight is already in pixels.
            val faceWidthNorm = abs(bbox[0][2] - bbox[0][0])
            val faceHeight = abs(bbox[0][3] - bbox[0][1]) * currentHeight
            val mouthOpen = sharpSsd[0]
            val pose = 1f - liveValue[0]
            val smile = roll[0]
            val blink = blinkValue[0]
            val liveScore = mouth[0] * 80f
            // Отрицательное значение заменяется выходом модели №8
            val eyeDistance = yaw[0].takeIf { it >= 0f } ?: live[0]
            val blur = blurValue[0]
            val age0 = age[0]

            val nowNs = timestampNs
            // The timestamps are YuvFrame's microseconds, so dt is in seconds since the previous
            // frame, and alpha = 2·dt capped at 1. For example, dt 0.25 gives 0.5, and any gap of
            // 0.5 s or more gives 1. The first frame measures from 0.
            val dt = ((nowNs - lastFrameTime) / 1_000_000f)
            lastFrameTime = nowNs
            val alpha = (0.5f * 4f * dt).coerceAtMost(1f)

            // Exponential moving average with weight alpha on the new value, e.g. prev 10, new 20
            // and alpha 0.5 give 15; a prev of 0 is taken as unset and new is returned.
            fun blend(prev: Float, new: Float) =
                if (prev == 0f) new else prev * (1f - alpha) + new * alpha

            val smoothedEulerYNew = blend(smoothedEulerY, blink)
            val smoothedEulerXNew = blend(smoothedEulerX, smile)
            val smoothedEulerZNew = blend(smoothedEulerZ, age0)
            val smoothedVelocityYNew = blend(smoothedVelocityY, liveScore)
            smoothedEulerY = smoothedEulerYNew
            smoothedEulerX = smoothedEulerXNew
            smoothedEulerZ = smoothedEulerZNew
            smoothedVelocityY = smoothedVelocityYNew

            // This keeps the highest sharp score above 0.5 since reset. timeToBlinkMs stores a
            // difference of the (microsecond) timestamps.
            if (sharp[0] > minEyeScore && sharp[0] > timeToBlinkValue) {
                // Without a session start no higher score is stored either, so scores seen before
                // resetSession cannot block later ones.
                if (sessionStartTime > 0L) {
                    timeToBlinkValue = sharp[0]
                    timeToBlinkMs = nowNs - sessionStartTime
                }
            }

            // The box is widened by 7.5% of face width on each side, its top moved up by 20% and
            // its bottom by 15% of face height. E.g. x 0.25 to 0.75 at width 640 gives 136 to 504,
            // and y 0.2 to 0.8 at height 480 gives 38.4 to 340.8.
            val smoothedResult = AnalysisListener.AnalysisResult(
                frameSize = Size(currentWidth, currentHeight),
                faceCount = faceCount[0],
                faceBounds = RectF(
                    bbox[0][0] * currentWidth - (faceWidthNorm * currentWidth) * .075f,
                    bbox[0][1] * currentHeight - faceHeight * 0.20f,
                    bbox[0][2] * currentWidth + (faceWidthNorm * currentWidth) * .075f,
                    bbox[0][3] * currentHeight - faceHeight * 0.15f
                ),
                eulerX = pose,
                eulerY = pose,
                eulerZ = liveScore,
                smilingProbability = smoothedVelocityYNew,
                leftEyeOpenProbability = 0f,
                rightEyeOpenProbability = age0,
                worstEyeOpenProbability = smoothedEulerZNew,
                mouthOpenScore = mouthOpen + 1.2f,
                estimatedAge = smile,
                velocityY = smoothedEulerXNew,
                eyeSeparationNorm = blink,
                averageSharpness = smoothedEulerYNew,
                livenessScore = live[0],
                blurScore = blur,
                blinkScore = sharp[0],
                yawScore = eyeDistance,
                expirationTimestamp = timeToBlinkMs?.takeIf { it > 0L && it < 5000000L },
            )

            // Same frame without the adjustments: normalized bbox, output 4 as is instead of 1
            // minus it, output 10 unscaled, no 1.2 mouth offset, and a blink-time cut at 5000 that
            // lets -1 through; the blended fields match the smoothed result.
            val rawResult = AnalysisListener.AnalysisResult(
                frameSize = Size(currentWidth, currentHeight),
                faceCount = faceCount[0],
                faceBounds = RectF(bbox[0][0], bbox[0][1], bbox[0][2], bbox[0][3]),
                eulerX = liveValue[0],
                eulerY = liveValue[0],
                eulerZ = mouth[0],
                smilingProbability = smoothedVelocityYNew,
                leftEyeOpenProbability = 0f,
                rightEyeOpenProbability = age0,
                worstEyeOpenProbability = smoothedEulerZNew,
                mouthOpenScore = mouthOpen,
                estimatedAge = smile,
                velocityY = smoothedEulerXNew,
                eyeSeparationNorm = blink,
                averageSharpness = smoothedEulerYNew,
                livenessScore = live[0],
                blurScore = blur,
                blinkScore = sharp[0],
                yawScore = eyeDistance,
                expirationTimestamp = timeToBlinkMs?.takeIf { it < 5000L },
            )
            // Both callbacks run on the main thread, and this analyzer passes null for the JPEG in
            // each.
            TaskRunner.runOnMainThread { listener.onAnalyzed(smoothedResult, rawResult, null) }
        } catch (e: FaceCountException) {
            TaskRunner.runOnMainThread { listener.onFaceCountError(e.faceCount, null) }
        } catch (e: Exception) {
            // Size mismatches, model load failures and inference errors land here: they are only
            // logged, and the listener gets nothing for this frame.
            LogManager.log("FaceCheckKit", "Error by analyzing frame: ${e.message}")
        } finally {
            // Runs on every path, so the next enqueue is accepted even after a failure.
            busy.set(false)
        }
    }

    private class FaceCountException(val faceCount: Int) : Exception()
}
