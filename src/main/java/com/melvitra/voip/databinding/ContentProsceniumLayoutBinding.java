/*
 * Binds the content_proscenium_layout layout, exposing contactPhoto, karuselList, the two arrow
 * buttons, fragmentName and icSetting as typed fields, and gives addPhotoView a rounded, colored
 * background. The constructor fills an 8-slot array where slot 0 is the root and slot 1 is
 * addPhotoView, both found by tag, and slots 2 to 7 come from the id table. invalidateAll sets
 * dirty bit 0 and requests a rebind, and executeBindings clears the bits under the lock and, if
 * bit 0 was set, makes its single roundBackground call. No variables or observables are bound.
 */
package com.melvitra.voip.databinding;

import android.view.View;

import com.melvitra.voip.R;

public class ContentProsceniumLayoutBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids for the six views found by id, mapped to slots 2 to 7; a new entry needs a slot below
     * the 8 passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contact_photo, 2);
        sViewsWithIds.put(R.id.karusel_list, 3);
        sViewsWithIds.put(R.id.karusel_left_arrow, 4);
        sViewsWithIds.put(R.id.karusel_right_arrow, 5);
        sViewsWithIds.put(R.id.fragment_name, 6);
        sViewsWithIds.put(R.id.ic_setting, 7);
    }
    // views
    public final android.widget.TextView addPhotoView;
    public final com.melvitra.voip.GradientCircleImageView contactPhoto;
    public final android.widget.TextView fragmentName;
    public final android.widget.ImageView icSetting;
    public final android.widget.ImageButton karuselLeftArrow;
    public final com.melvitra.voip.KaruselRecyclerList karuselList;
    public final android.widget.ImageButton karuselRightArrow;
    private final android.widget.RelativeLayout mRootLayout;
    /**
     * Starts with every bit set so hasPendingBindings is true before the first pass.
     */
    private long mDirtyFlags = -1L;

    public ContentProsceniumLayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: tagged views fill 0 and 1, id-mapped views fill 2 to 7; a view missing from
        // the layout leaves its slot and field null.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.addPhotoView = (android.widget.TextView) bindings[1];
        // Only the two tagged views have their tag cleared.
        this.addPhotoView.setTag(null);
        this.contactPhoto = (com.melvitra.voip.GradientCircleImageView) bindings[2];
        this.fragmentName = (android.widget.TextView) bindings[6];
        this.icSetting = (android.widget.ImageView) bindings[7];
        this.karuselLeftArrow = (android.widget.ImageButton) bindings[4];
        this.karuselList = (com.melvitra.voip.KaruselRecyclerList) bindings[3];
        this.karuselRightArrow = (android.widget.ImageButton) bindings[5];
        this.mRootLayout = (android.widget.RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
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

    /**
     * No variables are held, so every id is refused.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The flags are swapped out under the lock, so an invalidateAll arriving mid-pass schedules a
     * fresh pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // getDimension returns contact_card_card_view_default_radius already converted to
                // pixels; it is passed after 0.0f, followed by white_color_30p and black_color_54p
                // as ColorDrawables in that order.
                com.melvitra.voip.utils.BindingUtils.roundBackground(this.addPhotoView, 0.0f, this.addPhotoView.getResources().getDimension(R.dimen.contact_card_card_view_default_radius), android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.addPhotoView, R.color.white_color_30p)),android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.addPhotoView, R.color.black_color_54p)));
        }
    }
    public static ContentProsceniumLayoutBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContentProsceniumLayoutBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.content_proscenium_layout, null, false), bindingComponent);
    }
    public static ContentProsceniumLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ContentProsceniumLayoutBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ContentProsceniumLayoutBinding>inflate(inflater, R.layout.content_proscenium_layout, root, attachToRoot, bindingComponent);
    }
    public static ContentProsceniumLayoutBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Only a root tagged layout/content_proscenium_layout_0 is accepted; any other tag, including
     * null, throws a RuntimeException.
     */
    public static ContentProsceniumLayoutBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/content_proscenium_layout_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentProsceniumLayoutBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
