/*
 * Optional text styling for the center hint. Every field defaults to null, so
 * CenterHintCustomization() carries no values at all.
 */
package app.ui.customization

import android.graphics.Typeface
import androidx.annotation.ColorInt

public data class CenterHintCustomization(
    val textSize : Float? = null,
    val typeface : Typeface? = null,
    @ColorInt val textColor : Int? = null,
    val letterSpacing : Float? = null,
) {
    override fun toString(): String {
        return "OzCenterHintCustomization(textSize=$textSize, typeface=$typeface, " +
            "textColor=$textColor, letterSpacing=$letterSpacing)"
    }
}
