/*
 * Wraps the registration screen layout, exposing six of its views as final fields and giving the
 * sign-in button touch feedback. A static inflate or bind call creates the object; the constructor
 * maps the view tree once, marks everything dirty and asks for a rebind. The data binding runtime
 * later calls executeBindings, which clears mDirtyFlags and styles the button. The layout declares
 * no variables or observables, so setVariable and onFieldChange always return false and only
 * invalidateAll creates new work.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvitra.voip.R;
import com.melvitra.voip.registration.ViewPagerWithoutScroll;
import com.melvitra.voip.utils.BindingUtils;

public class RegisterFragmentActivityBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final AppBarLayout appbarLayout;
    @NonNull
    public final LinearLayout bottomLayout;
    @NonNull
    public final ViewPagerWithoutScroll pager;
    @NonNull
    public final CoordinatorLayout registerCoordinator;
    @NonNull
    public final LinearLayout signInButton;
    @NonNull
    public final Toolbar toolbar;
    private long mDirtyFlags;

    static {
        sIncludes = null;
        // Maps view ids to slots in the array that mapBindings fills; the root (slot 0) and the
        // sign-in button (slot 1) are found by their binding tags instead, so they are absent
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar_layout, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.bottom_layout, 4);
        sViewsWithIds.put(R.id.pager, 5);
    }

    public RegisterFragmentActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with every bit set; invalidateAll below narrows it to the single bit 1, which is
        // the only bit executeBindings tests.
        this.mDirtyFlags = -1;
        // Six slots: 0 is the root coordinator, 1 the sign-in button, and 2 to 5 the id-mapped
        // views above; the casts below rely on the layout holding these view types at those
        // positions.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.appbarLayout = (AppBarLayout) bindings[2];
        this.bottomLayout = (LinearLayout) bindings[4];
        this.pager = (ViewPagerWithoutScroll) bindings[5];
        this.registerCoordinator = (CoordinatorLayout) bindings[0];
        // Clears the tag that identified this view to mapBindings, so getTag returns null
        // afterwards; the sign-in button gets the same treatment.
        this.registerCoordinator.setTag(null);
        this.signInButton = (LinearLayout) bindings[1];
        this.signInButton.setTag(null);
        this.toolbar = (Toolbar) bindings[3];
        setRootTag(root);
        // Schedules the first executeBindings pass so the sign-in button gets its feedback
        // drawables.
        invalidateAll();
    }

    /**
     * Sets the one dirty bit under the lock, then requests a rebind outside it, so the lock guards
     * only the flag.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * True from construction or invalidateAll until executeBindings has taken and cleared the
     * flags.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The layout has no variables, so any id is rejected with false.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and zeroes the flags under the lock, so an invalidateAll that arrives while the views
     * are being updated sets the bit again and triggers another pass instead of being lost.
     */
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {
            // Passes the sign-in button two drawables converted from colour ints, one from
            // R.color.white_color_12p and one from android.R.color.darker_gray; how they are
            // applied is left to BindingUtils.touchFeedback.
            BindingUtils.touchFeedback(this.signInButton, Converters.convertColorToDrawable(getColorFromResource(this.signInButton, R.color.white_color_12p)), Converters.convertColorToDrawable(getColorFromResource(this.signInButton, android.R.color.darker_gray)));
        }
    }

    @NonNull
    public static RegisterFragmentActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RegisterFragmentActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil; root and attachToRoot have their LayoutInflater
        // meaning.
        return (RegisterFragmentActivityBinding) DataBindingUtil.inflate(inflater, R.layout.register_fragment_activity, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static RegisterFragmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RegisterFragmentActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then binds the resulting root view.
        return bind(inflater.inflate(R.layout.register_fragment_activity, null, false), bindingComponent);
    }

    @NonNull
    public static RegisterFragmentActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RegisterFragmentActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying this exact tag is accepted; any other view, such as one from a
        // different layout, makes bind throw a RuntimeException that names the tag it found.
        if ("layout/register_fragment_activity_0".equals(view.getTag())) {
            return new RegisterFragmentActivityBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
