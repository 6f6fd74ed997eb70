/*
 * Converts rectangles between coordinate spaces and builds contexts whose resources follow a
 * chosen locale.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size
import app.capture.model.LanguageCode
import java.util.Locale

object DisplayUtils {
    /**
     * Maps value from 0..size onto start..end, e.g. value=50, size=100, start=10, end=210 gives
     * 50*200/100+10 = 110.
     */
    private fun scaleCoordinate(value: Float, size: Int, start: Int, end: Int): Float {
        return value * (end - start) / size + start
    }

    fun withLocale(context: Context, languageCode: LanguageCode?): Context {
        if (languageCode == null) {
            return context
        }
        // The locale is set on a copy of the configuration, so the passed context is left as is,
        // and createConfigurationContext returns a new context built from the copy.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(languageCode.toLocale())
        return context.createConfigurationContext(configuration)
    }

    /**
     * Same as the LanguageCode overload, but takes a Locale directly. Null returns the input
     * context unchanged.
     */
    fun withLocale(context: Context, locale: Locale?): Context {
        if (locale == null) {
            return context
        }
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    fun mirrorHorizontally(rect: RectF, center: Int): RectF {
        // Reflects about x = center: x becomes 2*center - x, e.g. center 100 turns left 30 into
        // right 170, and the mirrored right edge becomes the left.
        val doubled = (center shl 1).toFloat()
        return RectF(doubled - rect.right, rect.top, doubled - rect.left, rect.bottom)
    }
    /**
     * Maps a rect from a space of the given size into bounds, scaling each edge on its own axis.
     * E.g. height 480 and bounds top 0, bottom 960 turn top 240 into 480. The input rect is
     * copied, not changed.
     */
    fun mapToRect(rect: RectF, size: Size, bounds: Rect): RectF {
        val mapped = RectF(rect)
        mapped.left = scaleCoordinate(mapped.left, size.width, bounds.left, bounds.right)
        mapped.top = scaleCoordinate(mapped.top, size.height, bounds.top, bounds.bottom)
        mapped.right = scaleCoordinate(mapped.right, size.width, bounds.left, bounds.right)
        mapped.bottom = scaleCoordinate(mapped.bottom, size.height, bounds.top, bounds.bottom)
        return mapped
    }
}
