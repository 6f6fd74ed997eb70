/*
 * Binds a scan-result layout to a CardReaderState view model and pushes four of its observable
 * fields into three views. setViewModel and invalidateAll set bits in mDirtyFlags and request a
 * rebind, and onFieldChange sets one bit per observed field when that field reports a change.
 * executeBindings takes and clears the bits under the lock, reads only the fields whose bits are
 * set, re-registers them for callbacks and updates the matching views. Bit layout: 0x1 connected,
 * 0x2 message, 0x4 progress, 0x8 label, 0x10 view model replaced, 0x20 full invalidation.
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
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mirorel.nboard.BR;
import com.mirorel.nboard.R;

public class ObjectScanBinding extends ScanResultBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 4 to 8 are found by id and slot 0 is the root; slots 1 to 3 are absent here, so
     * mapBindings fills them from the views' binding tags.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.surfacePreview, 4);
        sViewsWithIds.put(R.id.processingProgressBar, 5);
        sViewsWithIds.put(R.id.objectWarningTV, 6);
        sViewsWithIds.put(R.id.view, 7);
        sViewsWithIds.put(R.id.view2, 8);
    }

    public final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, but invalidateAll in the constructor overwrites it with 0x20
     * before any pass runs.
     */
    public long mDirtyFlags = -1L;


    public ObjectScanBinding(DataBindingComponent bindingComponent, View view) {
        // Nine slots: the root at 0, three tagged views and the five ids listed above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 9,
                sIncludes, sViewsWithIds));
    }
    public ObjectScanBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, so objectTitleTV is bindings[3],
        // objectIconIV [1], objectSubtitleTV [6], processingProgressBar [5], surfacePreview [4],
        // objectTextTV [2], view [7] and view2 [8]; the 4 is the number of observable slots
        // registered in executeBindings.
        super(bindingComponent, root, 4, // objectTitleTV
                (TextView) bindings[3], // objectIconIV
                (ImageView) bindings[1], // objectSubtitleTV
                (TextView) bindings[6], // processingProgressBar
                (ProgressBar) bindings[5], // surfacePreview
                (PreviewView) bindings[4], // objectTextTV
                (TextView) bindings[2], // view
                (View) bindings[7], // view2
                (View) bindings[8]
        );
        // The binding tags were needed only for mapping, so they are cleared from the views this
        // binding updates.
        this.objectTitleTV.setTag(null);
        this.objectIconIV.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.objectTextTV.setTag(null);
        // setRootTag records this binding on the root view, and invalidateAll schedules the first
        // full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing; 0x20 is part of every mask in executeBindings, so the next
            // pass rereads all four fields.
            mDirtyFlags = 0x20;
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
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false, and a value that is
        // not a CardReaderState fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((CardReaderState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(CardReaderState viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x10 is in every field mask, so a new view model rereads connected, message,
            // progress and label on the next pass.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 connected, 1 message, 2
        // progress, 3 label; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVisibility((androidx.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelProgress((androidx.databinding.ObservableField<java.lang.Float>) object, fieldId);
            case 3 :
                return onChangeViewModelWarning((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelVisibility(ObservableField<Boolean> viewModelConnected, int fieldId) {
        // Only a BR._all notification marks the field dirty and returns true so a rebind follows;
        // any other property id leaves the flags alone and returns false, and the three handlers
        // below follow the same rule.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelTitle(ObservableField<String> viewModelMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelProgress(ObservableField<Float> viewModelProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelWarning(ObservableField<String> viewModelLabel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears under the lock, so a change that arrives during this pass sets fresh
        // bits and gets its own rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are placeholders: each value reaches a view only under the same mask that
        // computes it.
        java.lang.String viewModelLabel = null;
        com.valnodex.CardReaderState viewModel = this.viewModel;
        java.lang.String viewModelMessage = null;
        int viewModelVisibility = 0;
        boolean viewModelConnectedInt1 = false;
        java.lang.Float viewModelProgress = null;

        // 0x3f covers all six change bits. Example: a message change alone sets 0x2, so only the
        // 0x32 block runs and only objectTextTV's text is set.
        if ((dirtyFlags & 0x3fL) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {

                // read viewModel.connected
                ObservableField<Boolean> viewModelConnected = viewModel != null ? viewModel.getConnected() : null;
                // Ties slot 0 to the current connected field, so its later changes reach
                // onFieldChange as case 0; with no view model the slot gets a null field.
                updateRegistration(0, viewModelConnected);

                // safeUnbox turns a missing field or a null value into false, which makes
                // objectTitleTV INVISIBLE.
                viewModelConnectedInt1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelConnected != null ? viewModelConnected.get() : null);
                if(viewModelConnectedInt1) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }

                // read viewModel.connected ? View.VISIBLE : View.INVISIBLE
                viewModelVisibility = ((viewModelConnectedInt1) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x32L) != 0) {

                // read viewModel.message
                ObservableField<String> viewModelMessageField = viewModel != null ? viewModel.getMessage() : null;
                // With no view model or no message field, viewModelMessage stays null and
                // objectTextTV is given null text.
                updateRegistration(1, viewModelMessageField);
                viewModelMessage = viewModelMessageField != null ? viewModelMessageField.get() : null;
            }
            if ((dirtyFlags & 0x34L) != 0) {

                // read viewModel.progress
                ObservableField<Float> viewModelProgressField = viewModel != null ? viewModel.getProgress() : null;
                updateRegistration(2, viewModelProgressField);
                // A missing progress field passes null on to FloatBindingAdapter.setFloatValue.
                viewModelProgress = viewModelProgressField != null ? viewModelProgressField.get() : null;
            }
            if ((dirtyFlags & 0x38L) != 0) {

                // read viewModel.label
                ObservableField<String> viewModelLabelField = viewModel != null ? viewModel.getLabel() : null;
                updateRegistration(3, viewModelLabelField);
                viewModelLabel = viewModelLabelField != null ? viewModelLabelField.get() : null;
            }
        }
        // The label sets objectTitleTV's text while connected (0x31) sets its visibility, so the
        // same view follows two independent bits.
        if ((dirtyFlags & 0x38L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.objectTitleTV, viewModelLabel);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.objectTitleTV.setVisibility(viewModelVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Progress goes to objectIconIV through FloatBindingAdapter, not to
            // processingProgressBar.
            FloatBindingAdapter.setFloatValue(this.objectIconIV, viewModelProgress);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.objectTextTV, viewModelMessage);
        }
    }
}
