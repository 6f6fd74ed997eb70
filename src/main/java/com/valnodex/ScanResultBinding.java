/*
 * Abstract binding holding eight views of a scan-result layout and a viewModel slot.
 * ObjectScanBinding finds the views, passes them in and reads viewModel in its executeBindings to
 * update them.
 */
package com.valnodex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ScanResultBinding extends ViewDataBinding {
    public final TextView objectTitleTV;

    public final ImageView objectIconIV;

    public final TextView objectSubtitleTV;

    public final ProgressBar processingProgressBar;

    public final PreviewView surfacePreview;

    public final TextView objectTextTV;

    public final View view;

    public final View view2;

    @Bindable
    public CardReaderState viewModel;

    public ScanResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView objectTitleTV, ImageView objectIconIV, TextView objectSubtitleTV,
        ProgressBar processingProgressBar, PreviewView surfacePreview, TextView objectTextTV,
        View view, View view2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.objectTitleTV = objectTitleTV;
        this.objectIconIV = objectIconIV;
        this.objectSubtitleTV = objectSubtitleTV;
        this.processingProgressBar = processingProgressBar;
        this.surfacePreview = surfacePreview;
        this.objectTextTV = objectTextTV;
        this.view = view;
        this.view2 = view2;
    }
}
