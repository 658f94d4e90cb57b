package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds fragment_pin_code. The layout has no binding expressions: its screen looks its views up by id.
 */
public class FragmentPinCodeBinding extends NoExpressionBinding {

    protected FragmentPinCodeBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static FragmentPinCodeBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        checkRootTag(view, "layout/fragment_pin_code_0");
        return new FragmentPinCodeBinding(bindingComponent, view, 0);
    }
}
