/*
 * Wires the views of the add-and-edit-contact layout to fields and fills each section header with
 * a fixed label and icon through BindingUtils. The constructor asks mapBindings for a 26-slot view
 * array and casts each slot to a field. It then calls invalidateAll, which sets the single dirty
 * bit and requests a rebind. executeBindings later takes and clears that bit under the object's
 * lock and applies the string and drawable resources. The layout declares no variables or
 * observable fields, and the static inflate and bind methods are the entry points that create the
 * binding.
 */
package com.melvitra.voip.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitra.voip.R;
import com.melvitra.voip.utils.BindingUtils;

public class ContentAddAndEditContactBinding extends ViewDataBinding {
    /**
     * Null, so mapBindings has no included layouts to resolve for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // auto generated
    public final View addAddressHeader;
    public final View addCalendarHeader;
    public final View addEmailHeader;
    public final View addGroupHeader;
    public final View addImHeader;
    public final View addMoreFieldHeader;
    public final LinearLayout addNoteHeader;
    public final View addPhoneHeader;
    public final View addRelationHeader;
    public final View addWebsiteHeader;
    public final LinearLayout addressInfoLayout;
    public final LinearLayout birthdayInfoLayout;
    public final LinearLayout calendarInfoLayout;
    public final LinearLayout companyInfoLayout;
    public final View contactCardBirthdayHeader;
    public final View contactCardNoteHeader;
    public final LinearLayout emailInfoLayout;
    public final TextView gid;
    public final LinearLayout gidLayout;
    public final LinearLayout groupInfoLayout;
    public final LinearLayout imInfoLayout;
    private final LinearLayout boundView0;
    private final LinearLayout boundView1;
    private final LinearLayout boundView10;
    private final LinearLayout boundView11;
    private final LinearLayout boundView2;
    private final LinearLayout boundView3;
    private final LinearLayout boundView4;
    private final LinearLayout boundView6;
    private final LinearLayout boundView7;
    private final LinearLayout boundView8;
    private final LinearLayout boundView9;
    public final LinearLayout nameInfoLayout;
    public final LinearLayout noteInfoLayout;
    public final LinearLayout phoneInfoLayout;
    public final LinearLayout relationInfoLayout;
    public final LinearLayout websiteInfoLayout;
    // end

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bit mask of pending rebinds. Only bit 1 is tested, and it is read and written only while
     * holding this object's lock.
     */
    private long mDirtyFlags;

    static {
        // Views found by resource id rather than by binding tag go into slots 12 through 25 of the
        // array from mapBindings. Tagged views take slots 0 through 11, which gives the 26 slots
        // passed in the constructor. For example, gid_layout lands in slot 12 and is read back as
        // gidLayout.
        sViewsWithIds.put(R.id.gid_layout, 12);
        sViewsWithIds.put(R.id.gid, 13);
        sViewsWithIds.put(R.id.name_info_layout, 14);
        sViewsWithIds.put(R.id.company_info_layout, 15);
        sViewsWithIds.put(R.id.phone_info_layout, 16);
        sViewsWithIds.put(R.id.email_info_layout, 17);
        sViewsWithIds.put(R.id.address_info_layout, 18);
        sViewsWithIds.put(R.id.group_info_layout, 19);
        sViewsWithIds.put(R.id.note_info_layout, 20);
        sViewsWithIds.put(R.id.website_info_layout, 21);
        sViewsWithIds.put(R.id.birthday_info_layout, 22);
        sViewsWithIds.put(R.id.calendar_info_layout, 23);
        sViewsWithIds.put(R.id.relation_info_layout, 24);
        sViewsWithIds.put(R.id.im_info_layout, 25);
    }


    /**
     * The root must come from this layout, since every field is cast from a slot of the array
     * mapBindings fills. Slot numbers here must therefore agree with the static id table and the
     * layout's tags.
     */
    public ContentAddAndEditContactBinding(DataBindingComponent bindingComponent, View root) {
        // Registers zero local observable fields with the base class, which is consistent with
        // onFieldChange never handling one.
        super(bindingComponent, root, 0);
        // All bits are set so the binding counts as pending from the start. invalidateAll below
        // then narrows the mask to the one bit used.
        this.mDirtyFlags = -1L;
        // auto generated
        Object[] bindings = mapBindings(bindingComponent, root,
                26, sIncludes, sViewsWithIds);
        this.addAddressHeader = (View) bindings[3];
        // After the view is located, its tag is set to null. Each tagged slot is treated the same
        // way, while id-only views such as addressInfoLayout keep their tags as they are.
        this.addAddressHeader.setTag(null);
        this.addCalendarHeader = (View) bindings[8];
        this.addCalendarHeader.setTag(null);
        this.addEmailHeader = (View) bindings[2];
        this.addEmailHeader.setTag(null);
        this.addGroupHeader = (View) bindings[4];
        this.addGroupHeader.setTag(null);
        this.addImHeader = (View) bindings[10];
        this.addImHeader.setTag(null);
        this.addMoreFieldHeader = (View) bindings[11];
        this.addMoreFieldHeader.setTag(null);
        this.addNoteHeader = (LinearLayout) bindings[5];
        this.addNoteHeader.setTag(null);
        this.addPhoneHeader = (View) bindings[1];
        this.addPhoneHeader.setTag(null);
        this.addRelationHeader = (View) bindings[9];
        this.addRelationHeader.setTag(null);
        this.addWebsiteHeader = (View) bindings[6];
        this.addWebsiteHeader.setTag(null);
        this.addressInfoLayout = (LinearLayout) bindings[18];
        this.birthdayInfoLayout = (LinearLayout) bindings[22];
        this.calendarInfoLayout = (LinearLayout) bindings[23];
        this.companyInfoLayout = (LinearLayout) bindings[15];
        this.contactCardBirthdayHeader = (View) bindings[7];
        this.contactCardBirthdayHeader.setTag(null);
        this.contactCardNoteHeader = (View) bindings[5];
        this.contactCardNoteHeader.setTag(null);
        this.emailInfoLayout = (LinearLayout) bindings[17];
        this.gid = (TextView) bindings[13];
        this.gidLayout = (LinearLayout) bindings[12];
        this.groupInfoLayout = (LinearLayout) bindings[19];
        this.imInfoLayout = (LinearLayout) bindings[25];
        // Slot 0 is the layout's root LinearLayout.
        this.boundView0 = (LinearLayout) bindings[0];
        this.boundView0.setTag(null);
        this.boundView1 = (LinearLayout) bindings[1];
        this.boundView1.setTag(null);
        this.boundView10 = (LinearLayout) bindings[10];
        this.boundView10.setTag(null);
        this.boundView11 = (LinearLayout) bindings[11];
        this.boundView11.setTag(null);
        this.boundView2 = (LinearLayout) bindings[2];
        this.boundView2.setTag(null);
        this.boundView3 = (LinearLayout) bindings[3];
        this.boundView3.setTag(null);
        this.boundView4 = (LinearLayout) bindings[4];
        this.boundView4.setTag(null);
        this.boundView6 = (LinearLayout) bindings[6];
        this.boundView6.setTag(null);
        this.boundView7 = (LinearLayout) bindings[7];
        this.boundView7.setTag(null);
        this.boundView8 = (LinearLayout) bindings[8];
        this.boundView8.setTag(null);
        this.boundView9 = (LinearLayout) bindings[9];
        this.boundView9.setTag(null);
        this.nameInfoLayout = (LinearLayout) bindings[14];
        this.noteInfoLayout = (LinearLayout) bindings[20];
        this.phoneInfoLayout = (LinearLayout) bindings[16];
        this.relationInfoLayout = (LinearLayout) bindings[24];
        this.websiteInfoLayout = (LinearLayout) bindings[21];
        // end
        this.setRootTag(root);
        // setRootTag links this binding to the root view. invalidateAll then schedules the first
        // executeBindings, which fills the headers.
        this.invalidateAll();
    }

    /**
     * Marks the dirty bit and asks the framework to rebind. executeBindings runs later through
     * requestRebind, not inside this call.
     */
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the constructor's -1 with 1. Any nonzero value keeps hasPendingBindings
            // true until executeBindings clears it.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    /**
     * True from construction until executeBindings takes the flags, and true again after each
     * invalidateAll.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * The layout declares no variables, so every variable id is rejected with false.
     */
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable fields are registered, so there is never a change to react to and no rebind is
     * requested from here.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {

        return false;
    }


    protected void executeBindings() {
        long _dirty;
        // The flags are read and reset together under the lock. An invalidateAll that runs at the
        // same time is either picked up in this pass or leaves its bit set for the next pass.
        synchronized (this) {
            _dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // auto generated
        if ((1L & _dirty) != 0L) {
            // Each header gets its label string and its icon drawable. This work runs only when
            // bit 1 was dirty, which means once after construction and again after each
            // invalidateAll, since nothing else sets the bit. Resources are looked up through each
            // view's own Resources, so they follow that view's configuration.
            BindingUtils.setHeaderName(addAddressHeader, this.addAddressHeader.getResources()
                    .getString(R.string.add_address_string));
            BindingUtils.setDividerSrc(addAddressHeader, this.getDrawableFromResource(
                    addAddressHeader, R.drawable.address_icon ));
            BindingUtils.setHeaderName(addCalendarHeader, this.addCalendarHeader.getResources()
                    .getString(R.string.add_calendar_string));
            BindingUtils.setDividerSrc(addCalendarHeader, this.getDrawableFromResource(
                    addCalendarHeader, R.drawable.calendar_icon ));
            BindingUtils.setHeaderName(addEmailHeader, this.addEmailHeader.getResources()
                    .getString(R.string.add_email_string));
            BindingUtils.setDividerSrc(addEmailHeader, this.getDrawableFromResource(
                    addEmailHeader, R.drawable.ic_email ));
            BindingUtils.setHeaderName(addGroupHeader, this.addGroupHeader.getResources()
                    .getString(R.string.add_group_string));
            BindingUtils.setDividerSrc(addGroupHeader, this.getDrawableFromResource(
                    addGroupHeader, R.drawable.group_icon ));
            BindingUtils.setHeaderName(addImHeader, this.addImHeader.getResources()
                    .getString(R.string.add_im_string));
            BindingUtils.setDividerSrc(addImHeader, this.getDrawableFromResource(
                    addImHeader, R.drawable.social_icon ));
            BindingUtils.setHeaderName(addMoreFieldHeader, this.addMoreFieldHeader.getResources()
                    .getString(R.string.add_more_field_string));
            BindingUtils.setDividerSrc(addMoreFieldHeader, this.getDrawableFromResource(
                    addMoreFieldHeader, R.drawable.add_more_field_icon ));
            BindingUtils.setHeaderName(addPhoneHeader, this.addPhoneHeader.getResources()
                    .getString(R.string.add_phone_string));
            BindingUtils.setDividerSrc(addPhoneHeader, this.getDrawableFromResource(
                    addPhoneHeader, R.drawable.ic_call_s ));
            BindingUtils.setHeaderName(addRelationHeader, this.addRelationHeader.getResources()
                    .getString(R.string.add_relation_string));
            BindingUtils.setDividerSrc(addRelationHeader, this.getDrawableFromResource(
                    addRelationHeader, R.drawable.relation_icon ));
            BindingUtils.setHeaderName(addWebsiteHeader, this.addWebsiteHeader.getResources()
                    .getString(R.string.add_website_string));
            BindingUtils.setDividerSrc(addWebsiteHeader, this.getDrawableFromResource(
                    addWebsiteHeader, R.drawable.website_icon ));
            // The birthday and note headers get only an icon; no header name is set for them here.
            BindingUtils.setDividerSrc(contactCardBirthdayHeader, this.getDrawableFromResource(
                    contactCardBirthdayHeader, R.drawable.birthday_icon ));
            BindingUtils.setDividerSrc(contactCardNoteHeader, this.getDrawableFromResource(
                    contactCardNoteHeader, R.drawable.note_icon ));
        }
    }

    /**
     * auto generated
     */

    public static ContentAddAndEditContactBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                          boolean attachToRoot) {
        // Delegates to the four-argument form using the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    public static ContentAddAndEditContactBinding inflate(LayoutInflater inflater, ViewGroup root,
                                                          boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds its binding. The cast relies on the
        // layout's generated binding being this class.
        return (ContentAddAndEditContactBinding) DataBindingUtil.inflate(inflater,
                R.layout.content_add_and_edit_contact, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent, using the default component.
     */
    public static ContentAddAndEditContactBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ContentAddAndEditContactBinding inflate(LayoutInflater inflater,
                                                          DataBindingComponent bindingComponent) {
        // Inflates with a null parent and no attachment, so the returned root is not in any
        // hierarchy and the caller must add it. The new root then goes through the same tag check
        // in bind.
        return bind(inflater.inflate(R.layout.content_add_and_edit_contact, null,
                false), bindingComponent);
    }

    /**
     * Binds an already inflated view using the default component.
     */
    public static ContentAddAndEditContactBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ContentAddAndEditContactBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check rejects any view that was not inflated from this layout. A view with a
        // null tag also fails, and the exception message shows whatever tag was found.
        if (!"layout/content_add_and_edit_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn\'t correct on view:" + view.getTag());
        } else {
            // Each successful call builds a fresh binding, which runs the constructor's view
            // mapping and schedules a first rebind.
            return new ContentAddAndEditContactBinding(bindingComponent, view);
        }
    }
}
