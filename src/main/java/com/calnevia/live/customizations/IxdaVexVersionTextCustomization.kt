/*
 * Holds the version label's text color, defaulting to semi-transparent white.
 */
package com.calnevia.live.customizations

import android.graphics.Color

data class IxdaVexVersionTextCustomization(
    val textColor: Int = Color.argb(100, 255, 255, 255)
)
