/*
 * Binds the add-and-edit-contact screen. Construction maps the inflated view tree into fields for
 * the app bar, toolbar, cancel and save buttons, a ProsceniumLayout and the scroll view. It also
 * wraps the included content layout in a nested ContentAddAndEditContactBinding. No variables or
 * observed fields are declared, so its binding work consists of passing rebinds down to that
 * nested binding. The static inflate and bind methods are the entry points, and bind checks the
 * root view's tag before constructing.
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
import android.widget.ImageButton;

import com.melvitra.voip.ProsceniumLayout;
import com.melvitra.voip.R;

public class ActivityAddAndEditContactBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight binding slots; the view in slot 1, the scroll view, holds one include,
        // content_add_and_edit_contact, whose binding is placed in slot 2.
        sIncludes = new IncludedLayouts(8);
        sIncludes.setIncludes(1,
                new String[] {"content_add_and_edit_contact"},
                new int[] {2},
                new int[] {R.layout.content_add_and_edit_contact});
        // Views located by id rather than by binding tag, mapped to slots 3 through 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar_layout, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.cancel_button, 5);
        sViewsWithIds.put(R.id.save_button, 6);
        sViewsWithIds.put(R.id.proscenium_layout, 7);
    }
    @NonNull
    public final AppBarLayout appbarLayout;
    @NonNull
    public final ImageButton cancelButton;
    /**
     * The root view, slot 0, kept private because only its tag is touched.
     */
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final ContentAddAndEditContactBinding mboundView1;
    @NonNull
    public final ProsceniumLayout prosceniumLayout;
    @NonNull
    public final ImageButton saveButton;
    @NonNull
    public final NestedScrollView scrollView;
    @NonNull
    public final Toolbar toolbar;

    public ActivityAddAndEditContactBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the tree once and fills all 8 slots using the include and id tables
        // above.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.appbarLayout = (AppBarLayout) bindings[3];
        this.cancelButton = (ImageButton) bindings[5];
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        // Clears the binding tag on the views that carried one, slots 0 and 1.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ContentAddAndEditContactBinding) bindings[2];
        // Registers the included binding as this binding's child.
        setContainedBinding(this.mboundView1);
        this.prosceniumLayout = (ProsceniumLayout) bindings[7];
        this.saveButton = (ImageButton) bindings[6];
        this.scrollView = (NestedScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.toolbar = (Toolbar) bindings[4];
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass runs.
        invalidateAll();
    }

    /**
     * Sets the single 'any' flag under the lock, invalidates the child too, then schedules a
     * rebind.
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
     * Pending when this binding's flag is set or when the included binding still has work.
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
     * The layout defines no variables, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = false;
            return variableSet;
    }

    /**
     * Nothing is observed, so no field change ever asks for a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    /**
     * Reads and clears the flags under the lock, then runs only the included binding; the copied
     * flag value is not used further.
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
    public static ActivityAddAndEditContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ActivityAddAndEditContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Delegates to DataBindingUtil with this layout id, optionally attaching the result to
        // root.
        return (ActivityAddAndEditContactBinding)DataBindingUtil.<ActivityAddAndEditContactBinding>inflate(inflater, R.layout.activity_add_and_edit_contact, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAddAndEditContactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());}
    @NonNull
    public static ActivityAddAndEditContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the new view directly.
        return bind(inflater.inflate(R.layout.activity_add_and_edit_contact, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityAddAndEditContactBinding bind(@NonNull View view) {
        return bind(view,  DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ActivityAddAndEditContactBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; any other tag, including null, throws
        // RuntimeException.
        if (!"layout/activity_add_and_edit_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAddAndEditContactBinding(bindingComponent, view);
    }
}
