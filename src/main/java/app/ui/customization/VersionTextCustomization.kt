package app.ui.customization

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Colour of the version text on the liveness screen; translucent white by default.
 */
public data class VersionTextCustomization(
    @ColorInt val textColor: Int = Color.argb(100, 255, 255, 255),
)
