package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds activity_main. The layout has no binding expressions: its screen looks its views up by id.
 */
public class ActivityMainBinding extends NoExpressionBinding {

    protected ActivityMainBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ActivityMainBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        checkRootTag(view, "layout/activity_main_0");
        return new ActivityMainBinding(bindingComponent, view, 0);
    }
}
