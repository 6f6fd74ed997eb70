/*
 * Binds a scan layout with five views found by id and a ConstraintLayout root. It passes the five
 * views to BaseScanBinding and keeps the root itself. With no variables or observed fields, the
 * dirty-flag cycle only sets and clears mDirtyFlags.
 */
package com.valnodex;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirorel.nboard.R;

public class ScanLayoutBinding extends BaseScanBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * bindings[1] is blinkCountTV, [2] surfacePreview, [3] imageView2, [4] processingProgressBar
     * and [5] view2; slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.blinkCountTV, 1);
        sViewsWithIds.put(R.id.surfacePreview, 2);
        sViewsWithIds.put(R.id.imageView2, 3);
        sViewsWithIds.put(R.id.processingProgressBar, 4);
        sViewsWithIds.put(R.id.view2, 5);
    }

    public final ConstraintLayout rootLayout;

    public long mDirtyFlags = -1L;


    public ScanLayoutBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 6,
                sIncludes, sViewsWithIds));
    }
    public ScanLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow BaseScanBinding's parameter order rather than slot order, hence indexes
        // 1, 3, 4, 2, 5.
        super(bindingComponent, root, 0, // blinkCountTV
                (TextView) bindings[1], // imageView2
                (ImageView) bindings[3], // processingProgressBar
                (ProgressBar) bindings[4], // surfacePreview
                (PreviewView) bindings[2], // view2
                (View) bindings[5]
        );
        // The root must be a ConstraintLayout or this cast fails; its binding tag is cleared
        // before the binding is recorded on it.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Returns true for any id without storing the value.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void executeBindings() {
        // Nothing to bind; the pass only clears the flag set by invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
