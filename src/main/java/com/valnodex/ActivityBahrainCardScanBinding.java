package com.valnodex;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the layout activity_bahrain_card_scan: its root only, with no variables, as SingleViewBinding binds.
 */
public class ActivityBahrainCardScanBinding extends SingleViewBinding {

    public ActivityBahrainCardScanBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view);
    }
}
