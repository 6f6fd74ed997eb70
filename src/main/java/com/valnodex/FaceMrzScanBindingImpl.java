/*
 * Binds the face-and-MRZ scanning layout's views to typed fields: a static id-to-slot table tells
 * mapBindings where each view goes in a 16-slot array, and the constructor casts each slot to its
 * widget type and hands them to the superclass. The layout has no binding variables or
 * expressions, so the dirty-flag cycle only records whether a rebind is pending, and
 * executeBindings just clears that flag.
 */
package com.valnodex;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.mirorel.nboard.R;

public class FaceMrzScanBindingImpl extends FaceMrzScanBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is not listed because it holds
     * the root layout. For example, R.id.barrier goes to slot 15, which the constructor casts to
     * Barrier.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.surfacePreview, 1);
        sViewsWithIds.put(R.id.scannerRectangleView, 2);
        sViewsWithIds.put(R.id.faceRectangleIV, 3);
        sViewsWithIds.put(R.id.scanningSuccessIV, 4);
        sViewsWithIds.put(R.id.processingProgressBar, 5);
        sViewsWithIds.put(R.id.scanningLineView, 6);
        sViewsWithIds.put(R.id.scanningTextBottomTV, 7);
        sViewsWithIds.put(R.id.faceTopHelperView, 8);
        sViewsWithIds.put(R.id.mrzHelperView, 9);
        sViewsWithIds.put(R.id.mrzLinesViewCL, 10);
        sViewsWithIds.put(R.id.faceInstructionTV, 11);
        sViewsWithIds.put(R.id.cardInstructionTV, 12);
        sViewsWithIds.put(R.id.faceScanGroupView, 13);
        sViewsWithIds.put(R.id.cardScanGroupView, 14);
        sViewsWithIds.put(R.id.barrier, 15);
    }

    /**
     * Starts with every bit set, so bindings count as pending until the constructor's
     * invalidateAll narrows the value to 1.
     */
    public long mDirtyFlags = -1L;

    public FaceMrzScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 16 is the array size: the root at index 0 plus the 15 ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public FaceMrzScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the widget type under that id in the layout, or construction fails
        // with ClassCastException; the argument order must also match the superclass constructor's
        // parameter order.
        super(bindingComponent, root, 0

                , (androidx.constraintlayout.widget.Barrier) bindings[15]
                , (android.widget.TextView) bindings[12]
                , (androidx.constraintlayout.widget.Group) bindings[14]
                , (android.widget.TextView) bindings[11]
                , (android.widget.ImageView) bindings[3]
                , (androidx.constraintlayout.widget.Group) bindings[13]
                , (android.view.View) bindings[8]
                , (android.view.View) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.ProgressBar) bindings[5]
                , (android.view.View) bindings[2]
                , (android.view.View) bindings[6]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[7]
                , (androidx.camera.view.PreviewView) bindings[1]
        );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
