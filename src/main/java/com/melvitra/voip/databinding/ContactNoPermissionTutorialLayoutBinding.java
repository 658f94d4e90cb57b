package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Binds contact_no_permission_tutorial_layout. The layout has no binding expressions: its screen looks its views up by id.
 */
public class ContactNoPermissionTutorialLayoutBinding extends android.databinding.ViewDataBinding {

    protected ContactNoPermissionTutorialLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        mapBindings(bindingComponent, root, 1, null, null);
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    public static ContactNoPermissionTutorialLayoutBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/contact_no_permission_tutorial_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContactNoPermissionTutorialLayoutBinding(bindingComponent, view, 0);
    }
}
