package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds fragment_ngn_enter_info. The layout has no binding expressions: its screen looks its views up by id.
 */
public class FragmentNgnEnterInfoBinding extends NoExpressionBinding {

    protected FragmentNgnEnterInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static FragmentNgnEnterInfoBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        checkRootTag(view, "layout/fragment_ngn_enter_info_0");
        return new FragmentNgnEnterInfoBinding(bindingComponent, view, 0);
    }
}
