/*
 * Holds sixteen views of the card scan screen as public final fields, each set exactly once by the
 * constructor from arguments a subclass supplies. The first three arguments go straight to
 * ViewDataBinding, and the rest are copied into the field of the same name. There is no setter, so
 * a binding keeps the same views for its whole lifetime and callers read them directly.
 */
package com.valnodex;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

/**
 * Views of a card and face scan layout (activity_card_scan). Subclasses pass them from the mapped
 * bindings array in this constructor's argument order.
 */
public abstract class CardScanBinding extends ViewDataBinding {
    public final Barrier barrier;
    public final TextView cardInstructionTV;
    public final Group cardScanGroupView;
    public final TextView faceInstructionTV;
    public final ImageView faceRectangleIV;
    public final Group faceScanGroupView;
    public final View faceTopHelperView;
    public final View mrzHelperView;
    public final ConstraintLayout mrzLinesViewCL;
    public final ConstraintLayout rootLayout;
    public final ProgressBar processingProgressBar;
    public final View scannerRectangleView;
    public final View scanningLineView;
    public final ImageView scanningSuccessIV;
    public final TextView scanningTextBottomTV;
    public final PreviewView surfacePreview;

    /**
     * Several parameters share a type (View, TextView, ImageView, ConstraintLayout), so a caller
     * that swaps two of them still compiles but binds the wrong views; arguments must follow this
     * exact order.
     */
    public CardScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Barrier barrier, TextView cardInstructionTV, Group cardScanGroupView,
        TextView faceInstructionTV, ImageView faceRectangleIV, Group faceScanGroupView,
        View faceTopHelperView, View mrzHelperView, ConstraintLayout mrzLinesViewCL,
        ConstraintLayout rootLayout, ProgressBar processingProgressBar, View scannerRectangleView,
        View scanningLineView, ImageView scanningSuccessIV, TextView scanningTextBottomTV,
        PreviewView surfacePreview) {
        // Java requires this call before any field is assigned; _localFieldCount is handed to
        // ViewDataBinding unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.cardInstructionTV = cardInstructionTV;
        this.cardScanGroupView = cardScanGroupView;
        this.faceInstructionTV = faceInstructionTV;
        this.faceRectangleIV = faceRectangleIV;
        this.faceScanGroupView = faceScanGroupView;
        this.faceTopHelperView = faceTopHelperView;
        this.mrzHelperView = mrzHelperView;
        this.mrzLinesViewCL = mrzLinesViewCL;
        // rootLayout is stored apart from _root, and nothing here checks that the two refer to the
        // same view.
        this.rootLayout = rootLayout;
        this.processingProgressBar = processingProgressBar;
        this.scannerRectangleView = scannerRectangleView;
        this.scanningLineView = scanningLineView;
        this.scanningSuccessIV = scanningSuccessIV;
        this.scanningTextBottomTV = scanningTextBottomTV;
        // None of the assignments checks its argument, so a null view is stored as given.
        this.surfacePreview = surfacePreview;
    }
}
