package com.valnodex;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout activity_emirate_id_complete_scan: its root only, with no variables, as SingleViewBinding binds.
 */
public class ActivityEmirateIdCompleteScanBinding extends SingleViewBinding {

    public ActivityEmirateIdCompleteScanBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view);
    }
}
