/*
 * Texture view that adds nothing to AspectTextureView; @JvmOverloads generates the one-, two- and
 * three-argument constructors that Java callers and layout inflation use.
 */
package com.calnevia.live.widgets

import android.content.Context
import android.util.AttributeSet
import app.preview.AspectTextureView

class PLAutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AspectTextureView(context, attrs, defStyle)
