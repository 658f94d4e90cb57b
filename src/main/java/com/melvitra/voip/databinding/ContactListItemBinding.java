/*
 * Binds one row of the contact list. The constructor maps eleven views into public fields.
 * executeBindings gives the invite action a rounded background built from color and dimension
 * resources. Slot 1, the invite text, is the only child with a binding expression; slots 2 to 10
 * are found by id. There are no variables or observed fields, so the dirty flag is raised only by
 * invalidateAll, and the styling runs on the pass that follows.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitra.voip.CircleImageView;
import com.melvitra.voip.R;
import com.melvitra.voip.utils.BindingUtils;

public class ContactListItemBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The row has no include tags.
        sIncludes = null;
        // Id-located views occupy slots 2 to 10; slot 0 is the root and slot 1 the tagged invite
        // text.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.contact_content_layout, 2);
        sViewsWithIds.put(R.id.contact_image, 3);
        sViewsWithIds.put(R.id.name_layout, 4);
        sViewsWithIds.put(R.id.contact_first_text, 5);
        sViewsWithIds.put(R.id.contact_second_text, 6);
        sViewsWithIds.put(R.id.contact_third_text, 7);
        sViewsWithIds.put(R.id.action_more, 8);
        sViewsWithIds.put(R.id.added_label, 9);
        sViewsWithIds.put(R.id.action_button_layout, 10);
    }
    @NonNull
    public final LinearLayout actionButtonLayout;
    @NonNull
    public final TextView actionInvite;
    @NonNull
    public final ImageButton actionMore;
    @NonNull
    public final TextView addedLabel;
    @NonNull
    public final RelativeLayout contactContentLayout;
    @NonNull
    public final TextView contactFirstText;
    @NonNull
    public final CircleImageView contactImage;
    @NonNull
    public final TextView contactSecondText;
    @NonNull
    public final TextView contactThirdText;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final LinearLayout nameLayout;

    public ContactListItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Fills the 11 slots in one pass over the row's view tree.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.actionButtonLayout = (LinearLayout) bindings[10];
        this.actionInvite = (TextView) bindings[1];
        // Clears the binding tag on the invite text and the root after mapping.
        this.actionInvite.setTag(null);
        this.actionMore = (ImageButton) bindings[8];
        this.addedLabel = (TextView) bindings[9];
        this.contactContentLayout = (RelativeLayout) bindings[2];
        this.contactFirstText = (TextView) bindings[5];
        this.contactImage = (CircleImageView) bindings[3];
        this.contactSecondText = (TextView) bindings[6];
        this.contactThirdText = (TextView) bindings[7];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameLayout = (LinearLayout) bindings[4];
        setRootTag(root);
        // Sets the flag so the first pass styles the invite button.
        invalidateAll();
    }

    /**
     * Raises the single 'any' flag under the lock and schedules a rebind; with no child bindings
     * there is nothing else to invalidate.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Pending only while this binding's own flag is set.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No variables are defined, so every id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = false;
            return variableSet;
    }

    /**
     * Returns false for every field, as nothing is observed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock so a concurrent invalidateAll is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Default values that the branches below replace whenever the flag bit is set.
        android.graphics.drawable.ColorDrawable contactListItemInviteActionDrawable = null;
        android.graphics.drawable.ColorDrawable contactListItemInviteActionStrokeDrawable = null;
        float actionInviteviewRadius = 0f;
        float actionInviteviewStroke = 0f;

        // Read phase: a fill drawable from contact_list_item_invite_color, a transparent stroke
        // drawable, the corner radius and the border width, each resolved through the invite
        // view's resources.
        if ((dirtyFlags & 0x1L) != 0) {



                // read contactListItemInviteActionDrawable
                contactListItemInviteActionDrawable = Converters.convertColorToDrawable(getColorFromResource(actionInvite, R.color.contact_list_item_invite_color));
                // read contactListItemInviteActionStrokeDrawable
                contactListItemInviteActionStrokeDrawable = Converters.convertColorToDrawable(getColorFromResource(actionInvite, android.R.color.transparent));
                // read actionInvite.viewRadius
                actionInviteviewRadius = actionInvite.getResources().getDimension(R.dimen.round_button_corner_radius);
                // read actionInvite.viewStroke
                actionInviteviewStroke = actionInvite.getResources().getDimension(R.dimen.contact_button_default_border);
        }
        // Apply phase: passes the stroke width, radius, fill drawable and stroke drawable to
        // BindingUtils.roundBackground for the invite view, in that argument order.
        if ((dirtyFlags & 0x1L) != 0) {

            BindingUtils.roundBackground(this.actionInvite, actionInviteviewStroke, actionInviteviewRadius, contactListItemInviteActionDrawable, contactListItemInviteActionStrokeDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): any
    flag mapping end*/
    @NonNull
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates contact_list_item and may attach it to root.
        return (ContactListItemBinding)DataBindingUtil.<ContactListItemBinding>inflate(inflater, R.layout.contact_list_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());}
    @NonNull
    public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and binds the result.
        return bind(inflater.inflate(R.layout.contact_list_item, null, false), bindingComponent);
    }

    @NonNull
    public static ContactListItemBinding bind(@NonNull View view) {
        return bind(view,  DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static ContactListItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry the contact_list_item tag; any other tag, null included, throws
        // RuntimeException.
        if (!"layout/contact_list_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContactListItemBinding(bindingComponent, view);
    }
}
