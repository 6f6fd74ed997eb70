/*
 * Binds a camera scanning layout that has no variables or observable fields. It finds the root and
 * fifteen views by id and hands them to CardScanBinding. The dirty-flag cycle still runs, but
 * executeBindings only clears the flag, so this binding never changes a view itself.
 */
package com.valnodex;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirorel.nboard.R;

public class CameraIdleBinding extends CardScanBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Each value is an index into the bindings array; bindings[0] is the root, which needs no id.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.surfacePreview, 1);
        sViewsWithIds.put(R.id.scannerRectangleView, 2);
        sViewsWithIds.put(R.id.scanningSuccessIV, 3);
        sViewsWithIds.put(R.id.processingProgressBar, 4);
        sViewsWithIds.put(R.id.scanningLineView, 5);
        sViewsWithIds.put(R.id.scanningTextBottomTV, 6);
        sViewsWithIds.put(R.id.faceTopHelperView, 7);
        sViewsWithIds.put(R.id.mrzHelperView, 8);
        sViewsWithIds.put(R.id.faceRectangleIV, 9);
        sViewsWithIds.put(R.id.mrzLinesViewCL, 10);
        sViewsWithIds.put(R.id.faceInstructionTV, 11);
        sViewsWithIds.put(R.id.cardInstructionTV, 12);
        sViewsWithIds.put(R.id.faceScanGroupView, 13);
        sViewsWithIds.put(R.id.cardScanGroupView, 14);
        sViewsWithIds.put(R.id.barrier, 15);
    }

    public long mDirtyFlags = -1L;

    public CameraIdleBinding(DataBindingComponent bindingComponent, View view) {
        // Sixteen slots: the root plus ids 1 to 15 above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 16,
                sIncludes, sViewsWithIds));
    }
    public CameraIdleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes a view from its slot, e.g. bindings[15] is the Barrier with R.id.barrier
        // and bindings[1] the PreviewView with R.id.surfacePreview; localFieldCount is 0 because
        // nothing is observed.
        super(bindingComponent, root, 0
                , (Barrier) bindings[15],
                (TextView) bindings[12],
                (Group) bindings[14],
                (TextView) bindings[11],
                (ImageView) bindings[9],
                (Group) bindings[13],
                (View) bindings[7],
                (View) bindings[8],
                (ConstraintLayout) bindings[10],
                (ConstraintLayout) bindings[0],
                (ProgressBar) bindings[4],
                (View) bindings[2],
                (View) bindings[5],
                (ImageView) bindings[3],
                (TextView) bindings[6],
                (PreviewView) bindings[1]);

        // Clears the root's binding tag now that mapping is done, records this binding on the root
        // view, then schedules the first pass.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value keeps hasPendingBindings true until executeBindings resets it.
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any variable id and value and returns true, storing nothing.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is ever registered, so no change calls for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only resets the flag; there is no view to update.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
