package com.melvitra.voip.databinding;

import android.view.View;

/**
 * Base of the bindings whose layouts have no binding expressions: their screens look their views
 * up by id, so there is nothing to bind, and only the root is mapped.
 */
public abstract class NoExpressionBinding extends android.databinding.ViewDataBinding {

    protected NoExpressionBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        mapBindings(bindingComponent, root, 1, null, null);
        root.setTag(null);
        setRootTag(root);
    }

    /** Rejects a view whose tag is not the layout's root tag, so a view of another layout can't be bound. */
    protected static void checkRootTag(View view, String tag) {
        if (!tag.equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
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
}
