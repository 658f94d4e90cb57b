/*
 * Binds the content_contact_detail layout to typed view fields and applies fixed styling after
 * each full invalidation. The constructor has mapBindings fill a 35-slot array, with tagged views
 * in slots 0 to 14 and id-mapped views in slots 15 to 34, then assigns each slot to a field. The
 * only non-final field is the dirty-flag word, guarded by this object's lock. invalidateAll sets
 * bit 0 and requests a rebind, and executeBindings consumes the bits and, if bit 0 was set, pushes
 * colors and header icons through BindingUtils. No variables or observable fields are bound, so
 * within this class only invalidateAll schedules that pass.
 */
package com.melvitra.voip.databinding;

import android.view.View;

import com.melvitra.voip.R;

public class ContentContactDetailBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null tells mapBindings there are no included layouts to bind into this one.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array for views found by id rather than by
     * tag; slots 15 to 34 are filled this way, so a new id-based view needs an entry here with a
     * free slot below the 35 passed to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.block_flag_view, 15);
        sViewsWithIds.put(R.id.contact_name, 16);
        sViewsWithIds.put(R.id.company_name, 17);
        sViewsWithIds.put(R.id.department_name, 18);
        sViewsWithIds.put(R.id.title_name, 19);
        sViewsWithIds.put(R.id.floating_button_layout, 20);
        sViewsWithIds.put(R.id.action_share, 21);
        sViewsWithIds.put(R.id.favorite_button_layout, 22);
        sViewsWithIds.put(R.id.action_favorite, 23);
        sViewsWithIds.put(R.id.call_logs, 24);
        sViewsWithIds.put(R.id.contact_phones, 25);
        sViewsWithIds.put(R.id.contact_emails, 26);
        sViewsWithIds.put(R.id.contact_website, 27);
        sViewsWithIds.put(R.id.contact_addresses, 28);
        sViewsWithIds.put(R.id.contact_group, 29);
        sViewsWithIds.put(R.id.contact_birthday, 30);
        sViewsWithIds.put(R.id.contact_calendar, 31);
        sViewsWithIds.put(R.id.contact_relation, 32);
        sViewsWithIds.put(R.id.contact_note, 33);
        sViewsWithIds.put(R.id.contact_im, 34);
    }
    // views
    public final android.widget.TextView actionAddToExistingContact;
    public final android.widget.TextView actionBlock;
    public final android.widget.TextView actionCreateNewContact;
    public final android.widget.TextView actionDelete;
    public final android.support.design.widget.FloatingActionButton actionFavorite;
    public final android.support.design.widget.FloatingActionButton actionShare;
    public final android.widget.TextView companyName;
    /**
     * Each card header field shares its slot with one of the private card fields below; for
     * example slot 1 feeds both contactCardCallLogHeader and mCardView1, so both names refer to
     * the same view object.
     */
    public final android.view.View contactCardCallLogHeader;
    public final android.view.View contactCardPhoneHeader;
    public final android.view.View contactCardEmailHeader;
    public final android.view.View contactCardWebsiteHeader;
    public final android.view.View contactCardAddressHeader;
    public final android.view.View contactCardGroupHeader;
    public final android.view.View contactCardBirthdayHeader;
    public final android.view.View contactCardCalendarHeader;
    public final android.view.View contactCardRelationHeader;
    public final android.view.View contactCardNoteHeader;
    /**
     * These LinearLayout containers are exposed as they are; nothing in this class fills them or
     * binds values to them.
     */
    public final android.widget.LinearLayout callLogs;
    public final android.widget.LinearLayout contactPhones;
    public final android.widget.LinearLayout contactEmails;
    public final android.widget.LinearLayout contactWebsite;
    public final android.widget.LinearLayout contactAddresses;
    public final android.widget.LinearLayout contactGroup;
    public final android.widget.LinearLayout contactBirthday;
    public final android.widget.LinearLayout contactCalendar;
    public final android.widget.LinearLayout contactRelation;
    public final android.widget.LinearLayout contactIm;
    public final android.widget.LinearLayout contactNote;
    public final android.widget.TextView departmentName;
    public final android.widget.ImageView blockFlagView;
    public final android.widget.TextView contactName;
    public final android.widget.LinearLayout favoriteButtonLayout;
    public final android.widget.LinearLayout floatingButtonLayout;
    public final android.widget.TextView titleName;
    private final android.widget.LinearLayout mRootLayout;
    private final android.support.v7.widget.CardView mCardView1;
    private final android.support.v7.widget.CardView mCardView10;
    private final android.support.v7.widget.CardView mCardView2;
    private final android.support.v7.widget.CardView mCardView3;
    private final android.support.v7.widget.CardView mCardView4;
    private final android.support.v7.widget.CardView mCardView5;
    private final android.support.v7.widget.CardView mCardView6;
    private final android.support.v7.widget.CardView mCardView7;
    private final android.support.v7.widget.CardView mCardView8;
    private final android.support.v7.widget.CardView mCardView9;
    /**
     * Bit 0 marks the single pending binding pass; starting at -1 sets every bit, so
     * hasPendingBindings reports true even before the constructor's invalidateAll narrows the
     * value to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ContentContactDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the hierarchy under root and fills a 35-element array, with views
        // carrying binding tags in slots 0 to 14 and views listed in sViewsWithIds at their mapped
        // slot; a view absent from the layout leaves its slot, and the field assigned from it,
        // null.
        final Object[] bindings = mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds);
        this.actionAddToExistingContact = (android.widget.TextView) bindings[13];
        // Only views taken from tagged slots 0 to 14 have their tag cleared once captured; the
        // id-mapped views assigned without setTag keep whatever tag they had.
        this.actionAddToExistingContact.setTag(null);
        this.actionBlock = (android.widget.TextView) bindings[11];
        this.actionBlock.setTag(null);
        this.actionCreateNewContact = (android.widget.TextView) bindings[12];
        this.actionCreateNewContact.setTag(null);
        this.actionDelete = (android.widget.TextView) bindings[14];
        this.actionDelete.setTag(null);
        this.actionFavorite = (android.support.design.widget.FloatingActionButton) bindings[23];
        this.actionShare = (android.support.design.widget.FloatingActionButton) bindings[21];
        this.blockFlagView = (android.widget.ImageView) bindings[15];
        this.callLogs = (android.widget.LinearLayout) bindings[24];
        this.companyName = (android.widget.TextView) bindings[17];
        this.contactAddresses = (android.widget.LinearLayout) bindings[28];
        this.contactBirthday = (android.widget.LinearLayout) bindings[30];
        this.contactCalendar = (android.widget.LinearLayout) bindings[31];
        this.contactCardAddressHeader = (android.view.View) bindings[5];
        this.contactCardAddressHeader.setTag(null);
        this.contactCardBirthdayHeader = (android.view.View) bindings[7];
        this.contactCardBirthdayHeader.setTag(null);
        this.contactCardCalendarHeader = (android.view.View) bindings[8];
        this.contactCardCalendarHeader.setTag(null);
        this.contactCardCallLogHeader = (android.view.View) bindings[1];
        this.contactCardCallLogHeader.setTag(null);
        this.contactCardEmailHeader = (android.view.View) bindings[3];
        this.contactCardEmailHeader.setTag(null);
        this.contactCardGroupHeader = (android.view.View) bindings[6];
        this.contactCardGroupHeader.setTag(null);
        this.contactCardNoteHeader = (android.view.View) bindings[10];
        this.contactCardNoteHeader.setTag(null);
        this.contactCardPhoneHeader = (android.view.View) bindings[2];
        this.contactCardPhoneHeader.setTag(null);
        this.contactCardRelationHeader = (android.view.View) bindings[9];
        this.contactCardRelationHeader.setTag(null);
        this.contactCardWebsiteHeader = (android.view.View) bindings[4];
        this.contactCardWebsiteHeader.setTag(null);
        this.contactEmails = (android.widget.LinearLayout) bindings[26];
        this.contactGroup = (android.widget.LinearLayout) bindings[29];
        this.contactIm = (android.widget.LinearLayout) bindings[34];
        this.contactName = (android.widget.TextView) bindings[16];
        this.contactNote = (android.widget.LinearLayout) bindings[33];
        this.contactPhones = (android.widget.LinearLayout) bindings[25];
        this.contactRelation = (android.widget.LinearLayout) bindings[32];
        this.contactWebsite = (android.widget.LinearLayout) bindings[27];
        this.departmentName = (android.widget.TextView) bindings[18];
        this.favoriteButtonLayout = (android.widget.LinearLayout) bindings[22];
        this.floatingButtonLayout = (android.widget.LinearLayout) bindings[20];
        // Slot 0 holds the layout's root LinearLayout.
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Slots 1 to 10 are read a second time here with a CardView cast, so each of those tagged
        // views must be a CardView or this cast throws ClassCastException while the binding is
        // built.
        this.mCardView1 = (android.support.v7.widget.CardView) bindings[1];
        this.mCardView1.setTag(null);
        this.mCardView10 = (android.support.v7.widget.CardView) bindings[10];
        this.mCardView10.setTag(null);
        this.mCardView2 = (android.support.v7.widget.CardView) bindings[2];
        this.mCardView2.setTag(null);
        this.mCardView3 = (android.support.v7.widget.CardView) bindings[3];
        this.mCardView3.setTag(null);
        this.mCardView4 = (android.support.v7.widget.CardView) bindings[4];
        this.mCardView4.setTag(null);
        this.mCardView5 = (android.support.v7.widget.CardView) bindings[5];
        this.mCardView5.setTag(null);
        this.mCardView6 = (android.support.v7.widget.CardView) bindings[6];
        this.mCardView6.setTag(null);
        this.mCardView7 = (android.support.v7.widget.CardView) bindings[7];
        this.mCardView7.setTag(null);
        this.mCardView8 = (android.support.v7.widget.CardView) bindings[8];
        this.mCardView8.setTag(null);
        this.mCardView9 = (android.support.v7.widget.CardView) bindings[9];
        this.mCardView9.setTag(null);
        this.titleName = (android.widget.TextView) bindings[19];
        // Records this binding on the root view so the data binding library can later hand it back
        // for that view.
        setRootTag(root);
        // Sets bit 0 and requests a rebind, so the styling is applied by executeBindings on the
        // next pass rather than inside the constructor.
        invalidateAll();
    }

    /**
     * Sets bit 0 under the lock, then calls requestRebind outside it; since mDirtyFlags is private
     * and executeBindings clears it, calling this again is how the styling pass is re-run.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit remains, that is from construction until executeBindings has
     * consumed the flags; it reads under the same lock the writers take.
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
     * This binding holds no variables, so every id is refused with false and the value is ignored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable fields are tracked, so a change notification never marks anything dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and clears the flags inside the lock, then works on the copy outside it, so an
     * invalidateAll arriving during the pass sets bit 0 again and triggers another pass instead of
     * being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With only bit 0 defined, the block runs in full or not at all; for example flags 0x1
        // apply every call below and flags 0 skip them all.
        if ((dirtyFlags & 0x1L) != 0) {

                // Each touchFeedback call receives two ColorDrawables built from color resources
                // resolved through the target view: contact_card_item_bg_color first and
                // android.R.color.darker_gray second.
                com.melvitra.voip.utils.BindingUtils.touchFeedback(this.actionAddToExistingContact, android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionAddToExistingContact, R.color.contact_card_item_bg_color)),android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionAddToExistingContact, android.R.color.darker_gray)));


                // actionBlock gets an icon color filter from contact_card_block_icon_color in
                // addition to the same touchFeedback pair the other action rows get.
                com.melvitra.voip.utils.BindingUtils.setIconColorFilter(this.actionBlock,android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionBlock, R.color.contact_card_block_icon_color)));


                com.melvitra.voip.utils.BindingUtils.touchFeedback(this.actionBlock, android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionBlock, R.color.contact_card_item_bg_color)),android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionBlock, android.R.color.darker_gray)));

                // actionCreateNewContact takes its icon color filter from
                // dark_theme_white_fragment_color_accent.
                com.melvitra.voip.utils.BindingUtils.setIconColorFilter(this.actionCreateNewContact,android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionCreateNewContact, R.color.dark_theme_white_fragment_color_accent)));


                com.melvitra.voip.utils.BindingUtils.touchFeedback(this.actionCreateNewContact, android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionCreateNewContact, R.color.contact_card_item_bg_color)),android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionCreateNewContact, android.R.color.darker_gray)));


                // actionDelete follows the same two-call pattern, with
                // contact_card_delete_icon_color as its icon filter color.
                com.melvitra.voip.utils.BindingUtils.setIconColorFilter(this.actionDelete,android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionDelete, R.color.contact_card_delete_icon_color)));


                com.melvitra.voip.utils.BindingUtils.touchFeedback(this.actionDelete, android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionDelete, R.color.contact_card_item_bg_color)),android.databinding.adapters.Converters.convertColorToDrawable(getColorFromResource(this.actionDelete, android.R.color.darker_gray)));


                // Each card header gets a drawable loaded through getDrawableFromResource using
                // that header view's resources; the ten calls run in alphabetical field order, not
                // card order, and none depends on another.
                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardAddressHeader,getDrawableFromResource(this.contactCardAddressHeader, R.drawable.address_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardBirthdayHeader,getDrawableFromResource(this.contactCardBirthdayHeader, R.drawable.birthday_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardCalendarHeader,getDrawableFromResource(this.contactCardCalendarHeader, R.drawable.calendar_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardCallLogHeader,getDrawableFromResource(this.contactCardCallLogHeader, R.drawable.ic_call_log));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardEmailHeader,getDrawableFromResource(this.contactCardEmailHeader, R.drawable.ic_email));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardGroupHeader,getDrawableFromResource(this.contactCardGroupHeader, R.drawable.group_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardNoteHeader,getDrawableFromResource(this.contactCardNoteHeader, R.drawable.note_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardPhoneHeader,getDrawableFromResource(this.contactCardPhoneHeader, R.drawable.ic_call_s));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardRelationHeader,getDrawableFromResource(this.contactCardRelationHeader, R.drawable.relation_icon));


                com.melvitra.voip.utils.BindingUtils.setDividerSrc(this.contactCardWebsiteHeader,getDrawableFromResource(this.contactCardWebsiteHeader, R.drawable.website_icon));
        }
    }
    /**
     * Inflates without a parent and then goes through bind, so the tag check there applies; the
     * default binding component is used.
     */
    public static ContentContactDetailBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passing null as parent and false for attach means this call gives the root no layout params
     * from a parent.
     */
    public static ContentContactDetailBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.content_contact_detail, null, false), bindingComponent);
    }
    public static ContentContactDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Hands the work to DataBindingUtil, which inflates the layout, attaches it to root when
     * attachToRoot is true, and returns the binding for it.
     */
    public static ContentContactDetailBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ContentContactDetailBinding>inflate(inflater, R.layout.content_contact_detail, root, attachToRoot, bindingComponent);
    }
    public static ContentContactDetailBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The root must carry the tag layout/content_contact_detail_0; any other tag, null included,
     * throws a RuntimeException, so a view tagged layout/content_proscenium_layout_0 is rejected
     * here.
     */
    public static ContentContactDetailBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/content_contact_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ContentContactDetailBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
