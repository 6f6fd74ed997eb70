package app.capture

import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import app.sdk.abtesting.AbTestingSettings
import kotlin.concurrent.thread

class ConfigProvider {
    companion object {
        /** The one RenderScript of the capture, created on first use. */
        val renderScriptLazy: Lazy<RenderScript> = lazy(RenderScriptCreator)

        private val warmup: Lazy<Unit> = lazy { ScriptWarmupAction() }

        /** Reading its value starts the RenderScript warm-up, once per process. */
        fun warmupState(): Lazy<Unit> = warmup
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
