/*
 * Holds the style resource id for dialogs, defaulting to the bundled dialog theme.
 */
package com.calnevia.live.customizations

import androidx.annotation.StyleRes
import com.calnevia.live.R

data class IxdaVexDialogCustomization(
    @StyleRes val style:Int = R.style.Sdk_Dialog_Theme,
)
