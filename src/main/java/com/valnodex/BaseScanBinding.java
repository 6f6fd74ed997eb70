/*
 * Abstract binding that holds five views of a scan layout as public final fields. A subclass
 * constructor finds the views and passes them in, while ViewDataBinding receives the component,
 * the root and the count of observed fields.
 */
package com.valnodex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

public abstract class BaseScanBinding extends ViewDataBinding {
    public final TextView blinkCountTV;

    public final ImageView imageView2;

    public final ProgressBar processingProgressBar;

    public final PreviewView surfacePreview;

    public final View view2;

    public BaseScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView blinkCountTV, ImageView imageView2, ProgressBar processingProgressBar,
        PreviewView surfacePreview, View view2) {
        // The view references are stored after super returns and never change afterwards.
        super(_bindingComponent, _root, _localFieldCount);
        this.blinkCountTV = blinkCountTV;
        this.imageView2 = imageView2;
        this.processingProgressBar = processingProgressBar;
        this.surfacePreview = surfacePreview;
        this.view2 = view2;
    }
}
