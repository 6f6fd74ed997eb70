/*
 * Binds the plain scanning layout's views to typed fields: mapBindings fills a 7-slot array from
 * the id table, and the constructor passes six slots to ScanLayoutBinding2 and keeps the root
 * layout itself. With no variables or expressions, invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear the dirty flag.
 */
package com.valnodex;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.mirorel.nboard.R;

public class ScanBindingImpl extends ScanLayoutBinding2 {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 6 come from these ids; slot 0 holds the root layout and is not listed.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.surfacePreview, 1);
        sViewsWithIds.put(R.id.scannerRectangleView, 2);
        sViewsWithIds.put(R.id.scanningSuccessIV, 3);
        sViewsWithIds.put(R.id.processingProgressBar, 4);
        sViewsWithIds.put(R.id.scanningLineView, 5);
        sViewsWithIds.put(R.id.scanningTextBottomTV, 6);
    }
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * All bits stay set until the constructor's invalidateAll sets the value to 1.
     */
    public long mDirtyFlags = -1L;

    public ScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root plus the six ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ScanBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0

                , (android.widget.ProgressBar) bindings[4]
                , (android.view.View) bindings[2]
                , (android.view.View) bindings[5]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[6]
                , (androidx.camera.view.PreviewView) bindings[1]
        );
        // The root is kept in this class because the superclass stores only the six scan views;
        // its tag is then cleared and setRootTag registers this binding on the root view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
