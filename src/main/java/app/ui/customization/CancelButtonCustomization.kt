package app.ui.customization

import androidx.annotation.DrawableRes
import com.calnevia.live.R

/**
 * Image of the liveness screen's cancel button; the bundled close drawable by default.
 */
public data class CancelButtonCustomization(
    @DrawableRes val customImage: Int = R.drawable.ib_close_action_button,
)
