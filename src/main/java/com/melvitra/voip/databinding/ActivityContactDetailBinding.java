/*
 * Binds the contact-detail screen. The constructor maps the inflated tree into fields for the app
 * bar, toolbar, ProsceniumLayout and scroll view. It nests a ContentContactDetailBinding for the
 * included detail content. With no variables or observed fields, invalidation and execution only
 * set one flag and forward the work to that nested binding. Callers obtain an instance through the
 * static inflate or bind methods, which require the root tag for this layout.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;

public class ActivityContactDetailBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots; the include content_contact_detail sits inside the slot-1 scroll view and its
        // binding goes to slot 2.
        sIncludes = new IncludedLayouts(6);
        sIncludes.setIncludes(1,
                new String[] {"content_contact_detail"},
                new int[] {2},
                new int[] {R.layout.content_contact_detail});
        // Id-located views take slots 3 to 5: app bar, toolbar, proscenium layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.proscenium_layout, 5);
    }
    @NonNull
    public final AppBarLayout appbarLayout;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final ContentContactDetailBinding mboundView1;
    @NonNull
    public final ProsceniumLayout prosceniumLayout;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;

    public ActivityContactDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills the 6 slots in one pass over the view tree.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appbarLayout = (AppBarLayout) bindings[3];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // Removes the binding tags from the root and the scroll view once they are mapped.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ContentContactDetailBinding) bindings[2];
        // Links the nested detail binding as a child of this one.
        setContainedBinding(this.mboundView1);
        this.prosceniumLayout = (ProsceniumLayout) bindings[5];
        this.scrollView = (NestedScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.toolbar = (Toolbar) bindings[4];
        setRootTag(root);
        // Starts dirty so the first pass binds the nested content.
        invalidateAll();
    }

    /**
     * Raises the one flag under the lock, invalidates the nested binding, and schedules execution.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        mboundView1.invalidateAll();
        requestRebind();
    }

    /**
     * True if either this binding's flag or the nested binding has unprocessed work.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Always returns false, as this layout has no variables to accept.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = false;
            return variableSet;
    }

    /**
     * No observables are registered, so changes never trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    /**
     * Snapshots and resets the flags under the lock; the only work is executing the nested detail
     * binding.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): any
    flag mapping end*/
    @NonNull
    public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates activity_contact_detail and may attach it to root.
        return (ActivityContactDetailBinding)DataBindingUtil.<ActivityContactDetailBinding>inflate(inflater, R.layout.activity_contact_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());}
    @NonNull
    public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then binds.
        return bind(inflater.inflate(R.layout.activity_contact_detail, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityContactDetailBinding bind(@NonNull View view) {
        return bind(view,  DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ActivityContactDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root without the activity_contact_detail tag, null included, is rejected with
        // RuntimeException.
        if (!"layout/activity_contact_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityContactDetailBinding(bindingComponent, view);
    }
}
