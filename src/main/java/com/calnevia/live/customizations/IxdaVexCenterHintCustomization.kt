package com.calnevia.live.customizations

import android.graphics.Typeface
import androidx.annotation.ColorInt

/**
 * You can customize the hint in the center of screen.
 * @param textSize Hint text size.
 * @param typeface Hint typeface.
 * @param textColor Hint text color.
 * @param letterSpacing Hint letter spacing.
 */
data class IxdaVexCenterHintCustomization(
    val textSize : Float? = null,
    val typeface : Typeface? = null,
    @ColorInt val textColor: Int? = null,
    val letterSpacing: Float? = null
)
