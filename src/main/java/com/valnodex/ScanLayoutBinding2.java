/*
 * Abstract data-binding base that holds the six views shared by camera scanning layouts. Code can
 * reach any subclass's progress bar, scan frame, scan line, success icon, bottom text and camera
 * preview through this one type.
 */
package com.valnodex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.databinding.ViewDataBinding;

/**
 * Base Binding class for Camera Layouts
 */
public abstract class ScanLayoutBinding2 extends ViewDataBinding {

    public final ProgressBar processingProgressBar;
    public final View scannerRectangleView;
    public final View scanningLineView;
    public final ImageView scanningSuccessIV;
    public final TextView scanningTextBottomTV;
    public final PreviewView surfacePreview;

    /**
     * Subclasses pass views already cast from their binding arrays; the fields are final, so each
     * binding keeps the same views for its whole life. _localFieldCount goes unchanged to
     * ViewDataBinding.
     */
    public ScanLayoutBinding2(Object _bindingComponent, View _root, int _localFieldCount
            , ProgressBar processingProgressBar, View scannerRectangleView, View scanningLineView
            , ImageView scanningSuccessIV, TextView scanningTextBottomTV, PreviewView surfacePreview
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.processingProgressBar = processingProgressBar;
        this.scannerRectangleView = scannerRectangleView;
        this.scanningLineView = scanningLineView;
        this.scanningSuccessIV = scanningSuccessIV;
        this.scanningTextBottomTV = scanningTextBottomTV;
        this.surfacePreview = surfacePreview;
    }

}
