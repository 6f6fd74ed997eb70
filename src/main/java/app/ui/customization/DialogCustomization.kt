package app.ui.customization

import androidx.annotation.StyleRes
import com.calnevia.live.R

/**
 * Theme of the liveness screen's dialogs; the bundled Sdk_Dialog_Theme by default.
 */
public data class DialogCustomization(
    @StyleRes val style: Int = R.style.Sdk_Dialog_Theme,
)
