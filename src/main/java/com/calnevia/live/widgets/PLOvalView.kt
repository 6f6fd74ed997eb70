/*
 * FaceOverlayView subclass that adds no behaviour and offers only the context and
 * context-plus-attributes constructors, the second being the one layout inflation calls.
 */
package com.calnevia.live.widgets

import android.content.Context
import android.util.AttributeSet
import app.preview.FaceOverlayView

class PLOvalView : FaceOverlayView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
