/*
 * Gives the face and MRZ scan layout its own binding type while reusing every view field of
 * CardScanBinding; it adds no fields or methods. Its one constructor forwards all nineteen
 * arguments unchanged, so any change to CardScanBinding's parameter list must be repeated here.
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

/**
 * Views of the face and MRZ scan layout (activity_oman_id_complete_scan): the same views as the
 * card scan layout.
 */
public abstract class FaceMrzScanBinding extends CardScanBinding {
    public FaceMrzScanBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Barrier barrier, TextView cardInstructionTV, Group cardScanGroupView,
        TextView faceInstructionTV, ImageView faceRectangleIV, Group faceScanGroupView,
        View faceTopHelperView, View mrzHelperView, ConstraintLayout mrzLinesViewCL,
        ConstraintLayout rootLayout, ProgressBar processingProgressBar, View scannerRectangleView,
        View scanningLineView, ImageView scanningSuccessIV, TextView scanningTextBottomTV,
        PreviewView surfacePreview) {
        // Arguments are passed one-to-one in declared order; swapping two views of the same type
        // here would still compile but bind them to the wrong fields.
        super(_bindingComponent, _root, _localFieldCount, barrier, cardInstructionTV,
                cardScanGroupView, faceInstructionTV, faceRectangleIV, faceScanGroupView,
                faceTopHelperView, mrzHelperView, mrzLinesViewCL, rootLayout, processingProgressBar,
                scannerRectangleView, scanningLineView, scanningSuccessIV, scanningTextBottomTV,
                surfacePreview);
    }
}
