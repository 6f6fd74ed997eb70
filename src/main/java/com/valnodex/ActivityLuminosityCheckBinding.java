package com.valnodex;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout activity_luminosity_check: its root only, with no variables, as SingleViewBinding binds.
 */
public class ActivityLuminosityCheckBinding extends SingleViewBinding {

    public ActivityLuminosityCheckBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view);
    }
}
