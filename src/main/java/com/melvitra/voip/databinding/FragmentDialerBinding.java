/*
 * Binds the fragment_dialer layout, whose only exposed view is its root RelativeLayout. With no id
 * table, mapBindings fills a single slot from the root's tag. The dirty flag is still set by
 * invalidateAll and cleared by executeBindings, but no binding work follows, so a pass only turns
 * hasPendingBindings to false.
 */
package com.melvitra.voip.databinding;

import android.view.View;

import com.melvitra.voip.R;

public class FragmentDialerBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because no view is looked up by id; the root is the only mapped view.
        sViewsWithIds = null;
    }
    // views
    public final android.widget.RelativeLayout dialerFragmentContent;
    private long mDirtyFlags = -1L;

    public FragmentDialerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot, index 0, holding the root, so dialerFragmentContent is the view passed in.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.dialerFragmentContent = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tag drops the layout marker that bind checked, so calling bind again on
        // this same view fails that check.
        this.dialerFragmentContent.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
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

    /**
     * Takes and clears the flags under the lock; with nothing to apply, the copy goes unused.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static FragmentDialerBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDialerBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_dialer, null, false), bindingComponent);
    }
    public static FragmentDialerBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentDialerBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentDialerBinding>inflate(inflater, R.layout.fragment_dialer, root, attachToRoot, bindingComponent);
    }
    public static FragmentDialerBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a root tagged layout/fragment_dialer_0; any other tag, null included, throws a
     * RuntimeException.
     */
    public static FragmentDialerBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_dialer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDialerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
