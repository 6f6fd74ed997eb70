package app.capture

import android.renderscript.RenderScript

/**
 * Hands out the capture's RenderScript: warmUp creates it ahead of the first frame (on the
 * caller's thread), getScript returns it, creating it if needed.
 */
object RenderScriptManager {
    fun warmUp(renderScript: Lazy<RenderScript>) {
        renderScript.value
    }

    fun getScript(renderScript: Lazy<RenderScript>): RenderScript = renderScript.value
}
