/*
 * Holds the cancel button's drawable resource id, defaulting to the bundled close icon.
 */
package com.calnevia.live.customizations

import androidx.annotation.DrawableRes
import com.calnevia.live.R

data class IxdaVexCancelButtonCustomization(
    @DrawableRes val customImage: Int = R.drawable.ib_close_action_button
)
