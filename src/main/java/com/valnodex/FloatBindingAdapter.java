package com.valnodex;

import android.widget.ImageView;

/**
 * Binds a Float to an ImageView: the value (0 to 1) becomes the view's opacity; null leaves the
 * view as it is.
 */
public class FloatBindingAdapter {
    public static void setFloatValue(ImageView view, Float value) {
        if (value != null) {
            view.setAlpha(value);
        }
    }
}
