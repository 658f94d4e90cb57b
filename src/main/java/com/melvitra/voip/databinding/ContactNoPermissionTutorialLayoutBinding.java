package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds contact_no_permission_tutorial_layout. The layout has no binding expressions: its screen looks its views up by id.
 */
public class ContactNoPermissionTutorialLayoutBinding extends NoExpressionBinding {

    protected ContactNoPermissionTutorialLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public static ContactNoPermissionTutorialLayoutBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        checkRootTag(view, "layout/contact_no_permission_tutorial_layout_0");
        return new ContactNoPermissionTutorialLayoutBinding(bindingComponent, view, 0);
    }
}
