package app.capture

import android.graphics.Bitmap
import android.graphics.Matrix
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.util.Size
import app.sdk.abtesting.AbTestingSettings
import org.tensorflow.lite.support.image.TensorImage
import kotlin.concurrent.thread

class ConfigProvider {
    companion object {
        /** The one RenderScript of the capture, created on first use. */
        val renderScriptLazy: Lazy<RenderScript> = lazy(RenderScriptCreator)

        private val warmup: Lazy<Unit> = lazy { ScriptWarmupAction() }

        /** Reading its value starts the RenderScript warm-up, once per process. */
        fun warmupState(): Lazy<Unit> = warmup
    }

    /**
     * The camera sensor's orientation (CameraCharacteristics.SENSOR_ORIENTATION): the clockwise
     * turn that makes its frames upright.
     */
    enum class Orientation(val degrees: Int) {
        DEGREES_0(0), DEGREES_90(90), DEGREES_180(180), DEGREES_270(270);

        companion object {
            fun all(): List<Orientation> = values().toList()
        }
    }

    private val yuvConverter = lazy(YuvConverterCreator)
    private var input: Allocation? = null
    private var output: Allocation? = null
    private var rgbFrame: Bitmap? = null
    private var nv21: ByteArray? = null

    /**
     * The frame as the analyser's input: NV21 to RGBA on RenderScript, scaled to [size] (the frame
     * in sensor orientation) and turned upright by [orientation]. Buffers are kept for the next frame
     * of the same size.
     */
    fun convert(frame: YuvFrame, size: Size, orientation: Orientation): TensorImage? {
        val crop = frame.image.cropRect
        val width = crop.width()
        val height = crop.height()
        val bytes = frame.getBytes()
        // The converter reads NV21 (V first); NV12 frames get their chroma pairs swapped.
        val yuv = if (frame.isInterleaved) bytes else {
            val swapped = nv21?.takeIf { it.size == bytes.size } ?: ByteArray(bytes.size).also { nv21 = it }
            val yLen = width * height
            System.arraycopy(bytes, 0, swapped, 0, yLen)
            var i = yLen
            while (i + 1 < bytes.size) {
                swapped[i] = bytes[i + 1]
                swapped[i + 1] = bytes[i]
                i += 2
            }
            swapped
        }
        val rs = RenderScriptManager.getScript(renderScriptLazy)
        val inAllocation = input?.takeIf { it.bytesSize == yuv.size }
            ?: Allocation.createSized(rs, Element.U8(rs), yuv.size).also { input?.destroy(); input = it }
        val bitmap = rgbFrame?.takeIf { it.width == width && it.height == height }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                rgbFrame = it
                output?.destroy()
                output = Allocation.createFromBitmap(rs, it)
            }
        inAllocation.copyFrom(yuv)
        yuvConverter.value.setInput(inAllocation)
        yuvConverter.value.forEach(output)
        output!!.copyTo(bitmap)

        val matrix = Matrix().apply {
            postScale(size.width.toFloat() / width, size.height.toFloat() / height)
            postRotate(orientation.degrees.toFloat())
        }
        val upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
        return TensorImage().apply { load(upright) }
    }

    /**
     * Frees the converter's buffers; the process-wide RenderScript stays.
     */
    fun release() {
        input?.destroy()
        output?.destroy()
        if (yuvConverter.isInitialized()) yuvConverter.value.destroy()
        input = null
        output = null
        rgbFrame = null
        nv21 = null
    }

    object RenderScriptCreator : () -> RenderScript {
        /**
         * The application context keeps RenderScript from holding an activity.
         */
        override fun invoke(): RenderScript =
            RenderScript.create(AbTestingSettings.appContext.applicationContext)
    }

    object ScriptWarmupAction : () -> Unit {
        override fun invoke() {
            // Warm-up runs on its own thread so the caller is not blocked.
            thread {
                RenderScriptManager.warmUp(renderScriptLazy)
            }
        }
    }

    object YuvConverterCreator : () -> ScriptIntrinsicYuvToRGB {
        override fun invoke(): ScriptIntrinsicYuvToRGB {
            return RenderScriptManager.getScript(renderScriptLazy)
                .let { rs ->
                    ScriptIntrinsicYuvToRGB.create(
                        /* rs = */ rs,
                        /* eid = */ Element.U8_4(rs),
                    )
                }
        }
    }

    /**
     * Sizes below 2 give null. For example, 3 maps to 1 and 1 maps to null.
     */
    object HalfSizeMapper : (Int) -> Int? {
        override fun invoke(dimensionSize: Int): Int? =
            (dimensionSize / 2)
                .takeIf { it > 0 }
    }
}
