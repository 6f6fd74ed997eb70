/*
 * Picks a camera resolution from exact 4:3 sizes no larger than 1280x960, and falls back to
 * 640x480 when the camera offers none. chooseVideoSize uses the AB-configured resolution only if
 * the camera lists it, and otherwise takes the widest qualifying size. chooseClosestSize takes the
 * qualifying size whose pixel count is nearest the requested width times height.
 */
package app.capture2

import android.util.Size
import app.journal.LogManager
import app.sdk.abtesting.AbTestingSettings
import app.storage.DeviceInfo
import kotlin.math.abs

internal object PreviewSizeSelector {
    private val aspectRatio = Size(4, 3)

    private fun scaleToWidth(size: Size, width: Int): Size {
        // Integer arithmetic: the 4x3 ratio at width 1280 gives 1280x960, and at width 640 gives
        // 640x480.
        return Size(width, size.height * width / size.width)
    }

    fun chooseVideoSize(sizes: Array<Size>?): Size {
        LogManager.log(
            "OzLivenessSDK",
            "Device ${DeviceInfo.manufacturer} ${DeviceInfo.model} ${DeviceInfo.display}"
        )
        LogManager.log("OzLivenessSDK", "Camera resolutions: ")
        sizes?.forEach { LogManager.log("OzLivenessSDK", "  $it") }

        val configured = AbTestingSettings.resolution
        if (configured != null && sizes != null && configured in sizes) {
            LogManager.log("OzLivenessSDK", "Video record resolution by ab configuration $configured")
            return configured
        }

        LogManager.log("OzLivenessSDK", "Video record resolution by default algorithm")
        val maxWidth = scaleToWidth(aspectRatio, 1280)
        return sizes?.asSequence()
            ?.filter {
                // Cross-multiplication checks the ratio without floats: 1920x1080 fails (5760 vs
                // 4320), while 1280x960 passes.
                it.width * aspectRatio.height == it.height * aspectRatio.width &&
                    it.width <= maxWidth.width && it.height <= maxWidth.height
            }
            ?.maxByOrNull { it.width }
            ?: scaleToWidth(aspectRatio, 640)
    }

    fun chooseClosestSize(sizes: Array<Size>?, width: Int, height: Int): Size {
        val target = width * height
        val maxWidth = scaleToWidth(aspectRatio, 1280)
        return sizes?.asSequence()
            ?.filter {
                it.width * aspectRatio.height == it.height * aspectRatio.width &&
                    it.width <= maxWidth.width && it.height <= maxWidth.height
            }
            ?.minByOrNull { abs(target - it.width * it.height) }
            ?: scaleToWidth(aspectRatio, 640)
    }
}
