package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds activity_login. The layout has no binding expressions: its screen looks its views up by id.
 */
public class ActivityLoginBinding extends NoExpressionBinding {

    protected ActivityLoginBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ActivityLoginBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        checkRootTag(view, "layout/activity_login_0");
        return new ActivityLoginBinding(bindingComponent, view, 0);
    }
}
