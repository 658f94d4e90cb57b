/*
 * Converts contact data between the in-memory model (ContactInfo and its nested detail types, plus
 * CallLogInfo) and the database record types (ContactData and its per-detail records,
 * FavoritesData, RecentCallsData). Every method is static and keeps no state; each one builds a
 * fresh target object and copies fields across. getContactDataFromContactInfo and
 * getContactInfoFromContactData are the two whole-contact entry points, and they hand each list
 * item to a small per-kind converter. The favorite converters keep only items flagged as favorite.
 * On the way back to ContactInfo, empty phone, email and IM labels are filled in from the platform
 * ContactsContract label tables using the app's resources.
 */
package com.melvitra.voip.db.contact;

import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.contact.ContactInfo.AddressInfo;
import com.melvitra.voip.contact.ContactInfo.EmailInfo;
import com.melvitra.voip.contact.ContactInfo.EventInfo;
import com.melvitra.voip.contact.ContactInfo.ImInfo;
import com.melvitra.voip.contact.ContactInfo.NameInfo;
import com.melvitra.voip.contact.ContactInfo.NoteInfo;
import com.melvitra.voip.contact.ContactInfo.OrganizationInfo;
import com.melvitra.voip.contact.ContactInfo.PhoneInfo;
import com.melvitra.voip.contact.ContactInfo.PhotoInfo;
import com.melvitra.voip.contact.ContactInfo.RelationInfo;
import com.melvitra.voip.contact.ContactInfo.WebsiteInfo;
import com.melvitra.voip.utils.GLog;

@SuppressWarnings("WeakerAccess")
public class RealmContactObjectSwitcher {

    /**
     * Log tag used only by the favorite-related converters; the other methods do not log.
     */
    private static final String TAG = "RealmContactObjectSwitcher";


    /**
     * Get a FavoritesData Object from a contact, keeping only its favorite phones and emails.
     */
    public static FavoritesData getFavoriteFromContact(@NonNull ContactInfo info){
        GLog.d(TAG, "getFavoriteFromContact " + info);

        // The full name stays unset when the contact has no NameInfo; the contact id is always
        // copied.
        FavoritesData favorite = new FavoritesData();
        favorite.setContactId(info.mContactID);
        if (info.getNameInfo() != null) {
            favorite.setFullName(info.getNameInfo().getFullName());
        }
        if (info.getPhoneList() != null) {
            for (ContactInfo.PhoneInfo phone : info.getPhoneList()){
                // Only an exact value of 1 counts as favorite, so 0 or any other value is skipped.
                // For example, a contact with three phones where only the second has mIsFavorite
                // == 1 yields one FavoritePhoneNumbers entry.
                if (phone.mIsFavorite == 1){
                    FavoritePhoneNumbers numberObj = getFavNumberObjFromPhoneInfo(phone);
                    favorite.getPhoneDetails().add(numberObj);
                }
            }
        }
        if (info.getEmailList() != null) {
            for (ContactInfo.EmailInfo email : info.getEmailList()){
                if (email.mIsFavorite == 1){
                    FavoriteEmails emailObj = getFavEmailObjFromEmailInfo(email);
                    favorite.getEmailDetails().add(emailObj);
                }
            }
        }
        GLog.d(TAG, "getFavoriteFromContact " + favorite.toString());
        return favorite;
    }

    /**
     * Copies only the id, number, label and alias; the numeric phone type and the favorite flag
     * are not stored in the favorite record.
     */
    public static FavoritePhoneNumbers getFavNumberObjFromPhoneInfo(@NonNull ContactInfo.PhoneInfo info){
        GLog.d(TAG, "getFavNumberObjFromPhoneInfo " + info.mId);
        FavoritePhoneNumbers numberObj = new FavoritePhoneNumbers();
        numberObj.setDataId(info.mId);
        numberObj.setPhone(info.mNumber);
        numberObj.setLabel(info.mTypeLabel);
        numberObj.setAliasName(info.mAliasName);
        return numberObj;
    }

    /**
     * Reverse of getFavNumberObjFromPhoneInfo for the same four fields. mType and mIsFavorite are
     * left as a new PhoneInfo sets them, and unlike getPhoneInfoFromPhoneObj there is no label
     * fallback.
     */
    public static ContactInfo.PhoneInfo getPhoneInfoFromFavNumberObj(@NonNull FavoritePhoneNumbers favObj){
        GLog.d(TAG, "getPhoneInfoFromFavNumberObj " + favObj.getDataId());
        ContactInfo.PhoneInfo info = new ContactInfo.PhoneInfo();
        info.mId = favObj.getDataId();
        info.mNumber = favObj.getPhone();
        info.mTypeLabel = favObj.getLabel();
        info.mAliasName = favObj.getAliasName();
        return info;
    }

    /**
     * Email counterpart of getFavNumberObjFromPhoneInfo: id, address, label and alias, without
     * type or favorite flag.
     */
    public static FavoriteEmails getFavEmailObjFromEmailInfo (@NonNull ContactInfo.EmailInfo info){
        GLog.d(TAG, "getFavEmailObjFromEmailInfo " + info.mId);
        FavoriteEmails emailObj = new FavoriteEmails();
        emailObj.setDataId(info.mId);
        emailObj.setEmail(info.mAddress);
        emailObj.setLabel(info.mTypeLabel);
        emailObj.setAliasName(info.mAliasName);
        return emailObj;
    }

    /**
     * Reverse of getFavEmailObjFromEmailInfo for the same four fields only.
     */
    public static ContactInfo.EmailInfo getEmailInfoFromFavEmailObj(@NonNull FavoriteEmails favObj){
        GLog.d(TAG, "getEmailInfoFromFavEmailObj " + favObj.getDataId());
        ContactInfo.EmailInfo info = new ContactInfo.EmailInfo();
        info.mId = favObj.getDataId();
        info.mAddress = favObj.getEmail();
        info.mTypeLabel = favObj.getLabel();
        info.mAliasName = favObj.getAliasName();
        return info;
    }


    /**
     * Get a RecentCallsData Object from a CallLogInfo.
     */
    public static RecentCallsData getRecentCallObjFromCallLogInfo(@NonNull CallLogInfo info) {

        // The id primary key of RecentCallsData is not set here and is left to the caller.
        RecentCallsData callObj = new RecentCallsData();
        callObj.setPhoneNumber(info.mNumber);
        callObj.setCallType(info.mType);
        callObj.setDuration(info.mDuration);
        callObj.setEpocDate(info.mEpochDate);
        callObj.setCallError(info.callError);

        // Both the linked contact and its NameInfo may be null; in either case fullName keeps its
        // initial null.
        if (info.mContactInfo != null && info.mContactInfo.getNameInfo() != null) {
            callObj.setFullName(info.mContactInfo.getNameInfo().getFullName());
        }

        return callObj;
    }

    /**
     * Get a ContactData Object from a ContactInfo.
     */
    public static ContactData getContactDataFromContactInfo(@NonNull ContactInfo contactInfo) {

        ContactData contactObj = new ContactData();

        // Set Individual Fields.
        contactObj.setRawContactId(contactInfo.mRawContactID);
        contactObj.setContactId(contactInfo.mContactID);
        contactObj.setStarred(contactInfo.mStarred);
        // This URI can be replaced a few lines below when the contact carries a PhotoInfo.
        contactObj.setPhotoUri(contactInfo.mPhotoUri);

        // Add information which has list of fields.
        if (contactInfo.getNameInfo() != null) {
            // Each single-value group is written only when present, so a missing NameInfo leaves
            // the three name fields unset.
            updateNameInfoInObj(contactObj, contactInfo.getNameInfo());
        }
        if (contactInfo.getPhotoInfo() != null) {
            // Runs after mPhotoUri is copied, so a PhotoInfo's local URI wins and is also used as
            // the thumbnail.
            updatePhotoInfoInObj(contactObj, contactInfo.getPhotoInfo());
        }

        // Add Phone Details.
        if (contactInfo.getPhoneList() != null) {
            for (PhoneInfo info : contactInfo.getPhoneList()) {
                // Items keep their list order and are converted one by one; items marked deleted
                // are still copied, carrying their deletion flag.
                contactObj.getPhoneNumbers().add(getPhoneObjFromPhoneInfo(info));
            }
        }

        // Add Email Details.
        if (contactInfo.getEmailList() != null) {
            for (EmailInfo info : contactInfo.getEmailList()) {
                contactObj.getEmailAddress().add(getEmailObjFromEmailInfo(info));
            }
        }

        // Add Address Details.
        if (contactInfo.getAddressList() != null) {
            for (AddressInfo info : contactInfo.getAddressList()) {
                contactObj.getPostalAddresses().add(getAddressObjFromAddressInfo(info));
            }
        }

        // Add Organization Details.
        if (contactInfo.getOrganizationInfo() != null) {
            // Organization and note are single values, set directly on the contact record instead
            // of added to a list.
            updateOrganizationInfoInObj(contactObj, contactInfo.getOrganizationInfo());
        }

        // Add Note Information.
        if (contactInfo.getNoteInfo() != null) {
            updateNoteInfoInObj(contactObj, contactInfo.getNoteInfo());
        }

        // Add IM Details.
        if (contactInfo.getImList() != null) {
            for (ImInfo info : contactInfo.getImList()) {
                // IM entries are stored in the social-profile list.
                contactObj.getSocialProfileDatas().add(getImObjFromImInfo(info));
            }
        }

        // Add Url Details.
        if (contactInfo.getWebsiteList() != null) {
            for (ContactInfo.WebsiteInfo info : contactInfo.getWebsiteList()) {
                contactObj.getUrlAddresses().add(getUrlAddressObjFromWebsiteInfo(info));
            }
        }

        // Add Event Details.
        if (contactInfo.getEventList() != null) {
            for (ContactInfo.EventInfo info : contactInfo.getEventList()) {
                contactObj.getEvents().add(getEventObjFromEventInfo(info));
            }
        }

        // Add Relation Details.
        if (contactInfo.getRelationList() != null) {
            for (ContactInfo.RelationInfo info : contactInfo.getRelationList()) {
                contactObj.getRelations().add(getRelationObjFromRelationInfo(info));
            }
        }
        return contactObj;
    }

    /**
     * Copies only the given, middle and family names; other NameInfo parts are not written by this
     * method.
     */
    public static void updateNameInfoInObj(@NonNull ContactData contactObj, @NonNull NameInfo info) {
        contactObj.setGivenName(info.mGivenName);
        contactObj.setMiddleName(info.mMiddleName);
        contactObj.setFamilyName(info.mFamilyName);
    }

    /**
     * The same local URI fills both the photo and thumbnail fields; PhotoInfo.mPhotoUri is not
     * read.
     */
    public static void updatePhotoInfoInObj(@NonNull ContactData contactObj, @NonNull PhotoInfo info) {
        contactObj.setPhotoUri(info.mLocalPhotoUri);
        contactObj.setThumbnailUri(info.mLocalPhotoUri);
    }

    /**
     * Copies value, type code, label, deletion flag and data id; the same set of fields is used
     * for emails below.
     */
    public static PhoneNumberData getPhoneObjFromPhoneInfo(@NonNull PhoneInfo info) {
        PhoneNumberData detailObj = new PhoneNumberData();
        detailObj.setValue(info.mNumber);
        detailObj.setType(info.mType);
        detailObj.setTypeLabel(info.mTypeLabel);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        return detailObj;
    }

    public static EmailAddressData getEmailObjFromEmailInfo(@NonNull EmailInfo info) {
        EmailAddressData detailObj = new EmailAddressData();
        detailObj.setValue(info.mAddress);
        detailObj.setType(info.mType);
        detailObj.setTypeLabel(info.mTypeLabel);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        return detailObj;
    }

    /**
     * mZipCode is stored as the postal code; the other address parts map one to one.
     */
    public static PostalAddressData getAddressObjFromAddressInfo(@NonNull AddressInfo info) {
        PostalAddressData detailObj = new PostalAddressData();
        detailObj.setStreet(info.mStreet);
        detailObj.setCity(info.mCity);
        detailObj.setState(info.mState);
        detailObj.setPostalCode(info.mZipCode);
        detailObj.setCountry(info.mCountry);
        detailObj.setType(info.mType);
        detailObj.setTypeLabel(info.mTypeLabel);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        return detailObj;
    }

    /**
     * Company goes to organization name and title to job title.
     */
    public static void updateOrganizationInfoInObj(@NonNull ContactData contactObj, @NonNull OrganizationInfo info) {
        contactObj.setOrganizationName(info.mCompany);
        contactObj.setJobTitle(info.mTitle);
    }

    public static void updateNoteInfoInObj(@NonNull ContactData contactObj, @NonNull NoteInfo info) {
        contactObj.setNote(info.mNote);
    }

    /**
     * The protocol number becomes the type and the handle becomes the value. The label is written
     * only when mCustomLabel is non-empty, so an empty custom label leaves typeLabel unset and
     * getImInfoFromImObj later derives a protocol name instead.
     */
    public static SocialProfileData getImObjFromImInfo(@NonNull ImInfo info) {
        SocialProfileData detailObj = new SocialProfileData();
        detailObj.setType(info.mProtocol);
        detailObj.setValue(info.mData);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        if (!TextUtils.isEmpty(info.mCustomLabel)) {
            detailObj.setTypeLabel(info.mCustomLabel);
        }
        return detailObj;
    }

    /**
     * Only the URL, deletion flag and id are kept; websites carry no type or label here.
     */
    public static UrlAddressData getUrlAddressObjFromWebsiteInfo(@NonNull ContactInfo.WebsiteInfo info) {
        UrlAddressData detailObj = new UrlAddressData();
        detailObj.setValue(info.mUrl);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        return detailObj;
    }

    /**
     * The event date is stored as the record's value, together with its type code and label.
     */
    public static EventData getEventObjFromEventInfo(@NonNull EventInfo info) {
        EventData detailObj = new EventData();
        detailObj.setValue(info.mDate);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        detailObj.setType(info.mType);
        detailObj.setTypeLabel(info.mLabel);
        return detailObj;
    }

    /**
     * The related person's name is stored as the value.
     */
    public static RelationData getRelationObjFromRelationInfo(@NonNull RelationInfo info) {
        RelationData detailObj = new RelationData();
        detailObj.setValue(info.mName);
        detailObj.setDelete(info.mIsDeleted);
        detailObj.setDataId(info.mId);
        detailObj.setType(info.mType);
        detailObj.setTypeLabel(info.mLabel);
        return detailObj;
    }


    /**
     * Get a ContactInfo Object from a ContactData.
     *
     * @param justMainFields When true, only name, photo, phones and organization are filled in.
     */
    public static ContactInfo getContactInfoFromContactData(@NonNull ContactData contactObj, ContactInfo info,
            boolean justMainFields) {

        // A caller may pass an existing ContactInfo to be refilled, or null to get a new one.
        if(info == null){
            info = new ContactInfo(contactObj.getContactId(), true);
        }

        // clear() runs on reused and new instances alike, before any field is assigned or any
        // detail added.
        info.clear();
        // Set Individual Fields.
        info.mContactID = contactObj.getContactId();
        info.mRawContactID = contactObj.getRawContactId();
        // Set unconditionally, since every result of this method is built from a stored record.
        info.mIsFromLocalDB = true;
        info.mStarred = contactObj.getStarred();
        info.mPhotoUri = contactObj.getPhotoUri();
        info.mIsOnlyForApp = contactObj.isOnlyForApp();
        info.mIsDeleted = contactObj.isDeleted();

        // Add information which has list of fields.
        if (!TextUtils.isEmpty(contactObj.getGivenName()) || !TextUtils.isEmpty(contactObj.getMiddleName())
                || !TextUtils.isEmpty(contactObj.getFamilyName())) {
            // A NameInfo is built when at least one of the three parts is non-empty. For example,
            // given name "Ana" with null middle and family names still yields a NameInfo, with the
            // other two parts null.
            NameInfo nameInfo = new NameInfo();
            nameInfo.mGivenName = contactObj.getGivenName();
            nameInfo.mMiddleName = contactObj.getMiddleName();
            nameInfo.mFamilyName = contactObj.getFamilyName();
            info.setNameInfo(nameInfo);
        }

        // Both PhotoInfo URIs get the single stored URI, matching how updatePhotoInfoInObj stored
        // the local URI in both fields.
        if (!TextUtils.isEmpty(contactObj.getPhotoUri())) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.mPhotoUri = contactObj.getPhotoUri();
            photoInfo.mLocalPhotoUri = contactObj.getPhotoUri();
            info.setPhotoInfo(photoInfo);
        }

        // Add Phone Details.
        for (PhoneNumberData data : contactObj.getPhoneNumbers()) {
            // Phones are always restored, whatever the value of justMainFields.
            PhoneInfo phone = getPhoneInfoFromPhoneObj(data);
            info.addPhone(phone);
        }

        // Add Organization Details.
        if (!TextUtils.isEmpty(contactObj.getOrganizationName())
                || !TextUtils.isEmpty(contactObj.getJobTitle())) {
            // Built only if the company or the job title is non-empty.
            OrganizationInfo organizationInfo = new OrganizationInfo();
            organizationInfo.mCompany = contactObj.getOrganizationName();
            organizationInfo.mTitle = contactObj.getJobTitle();
            info.setOrganizationInfo(organizationInfo);
        }

        // When justMainFields is true, emails, addresses, note, IM, websites, events and relations
        // are all skipped.
        if (!justMainFields) {
            // Add Email Details.
            for (EmailAddressData data : contactObj.getEmailAddress()) {
                EmailInfo email = getEmailInfoFromEmailObj(data);
                info.addEmail(email);
            }

            // Add Address Details.
            for (PostalAddressData data : contactObj.getPostalAddresses()) {
                AddressInfo address = getAddressInfoFromAddressObj(data);
                info.addAddress(address);
            }

            // Add Note Information.
            if (!TextUtils.isEmpty(contactObj.getNote())) {
                NoteInfo noteInfo = new NoteInfo();
                noteInfo.mNote = contactObj.getNote();
                info.setNoteInfo(noteInfo);
            }

            // Add IM Details.
            for (SocialProfileData data : contactObj.getSocialProfileDatas()) {
                ImInfo imInfo = getImInfoFromImObj(data);
                info.addIm(imInfo);
            }

            // Add URL Details.
            for (UrlAddressData data : contactObj.getUrlAddresses()) {
                WebsiteInfo websiteInfo = getWebsiteInfoFromImObj(data);
                info.addWebsite(websiteInfo);
            }

            // Add Event Details.
            for (EventData data : contactObj.getEvents()) {
                EventInfo eventInfo = getEventInfoFromEventObj(data);
                info.addEvent(eventInfo);
            }

            // Add Relation Details.
            for (RelationData data : contactObj.getRelations()) {
                RelationInfo relationInfo = getRelationInfoFromRelationObj(data);
                info.addRelation(relationInfo);
            }
        }

        return info;
    }

    /**
     * An empty stored label is replaced by Phone.getTypeLabel, which gives the platform's
     * localized name for the type code; for example, type 2 (TYPE_MOBILE) becomes "Mobile" in
     * English. This needs MelviTraApp.getInstance() to be available. The deletion flag is not
     * copied back.
     */
    public static PhoneInfo getPhoneInfoFromPhoneObj(@NonNull PhoneNumberData phoneObj) {
        PhoneInfo info = new PhoneInfo();
        info.mId = phoneObj.getDataId();
        info.mNumber = phoneObj.getValue();
        info.mType = phoneObj.getType();
        info.mTypeLabel = phoneObj.getTypeLabel();
        if (TextUtils.isEmpty(info.mTypeLabel)) {
            info.mTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    MelviTraApp.getInstance().getResources(), info.mType, "").toString();
        }
        return info;
    }

    /**
     * Same fallback as the phone converter, using the email type table. A label that was stored
     * empty is filled in here on every read.
     */
    public static EmailInfo getEmailInfoFromEmailObj(@NonNull EmailAddressData emailObj) {
        EmailInfo info = new EmailInfo();
        info.mId = emailObj.getDataId();
        info.mAddress = emailObj.getValue();
        info.mType = emailObj.getType();
        info.mTypeLabel = emailObj.getTypeLabel();
        if (TextUtils.isEmpty(info.mTypeLabel)) {
            info.mTypeLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                    MelviTraApp.getInstance().getResources(), info.mType, "").toString();
        }
        return info;
    }

    /**
     * Unlike phones and emails, an empty address label is kept as it is, with no platform
     * fallback, and the deletion flag is not restored.
     */
    public static AddressInfo getAddressInfoFromAddressObj(@NonNull PostalAddressData addressObj) {
        AddressInfo info = new AddressInfo();
        info.mId = addressObj.getDataId();
        info.mStreet = addressObj.getStreet();
        info.mCity = addressObj.getCity();
        info.mState = addressObj.getState();
        info.mCountry = addressObj.getCountry();
        info.mZipCode = addressObj.getPostalCode();
        info.mType = addressObj.getType();
        info.mTypeLabel = addressObj.getTypeLabel();
        return info;
    }

    /**
     * The stored label is read into mProtocolLabel. When it is empty, Im.getProtocolLabel supplies
     * the platform name for the protocol number held in the type field.
     */
    public static ImInfo getImInfoFromImObj(@NonNull SocialProfileData imObj) {
        ImInfo info = new ImInfo();
        info.mId = imObj.getDataId();
        info.mData = imObj.getValue();
        info.mProtocol = imObj.getType();
        info.mProtocolLabel = imObj.getTypeLabel();
        if (TextUtils.isEmpty(info.mProtocolLabel)) {
            info.mProtocolLabel = ContactsContract.CommonDataKinds.Im.getProtocolLabel(
                    MelviTraApp.getInstance().getResources(), info.mProtocol, "").toString();
        }
        return info;
    }

    /**
     * Restores only the id and URL, mirroring the fields written by
     * getUrlAddressObjFromWebsiteInfo.
     */
    public static WebsiteInfo getWebsiteInfoFromImObj(@NonNull UrlAddressData urlObj) {
        WebsiteInfo info = new WebsiteInfo();
        info.mId = urlObj.getDataId();
        info.mUrl = urlObj.getValue();
        return info;
    }

    /**
     * The type label is restored without any fallback, and the deletion flag is not read back.
     */
    public static EventInfo getEventInfoFromEventObj(@NonNull EventData eventObj) {
        EventInfo info = new EventInfo();
        info.mId = eventObj.getDataId();
        info.mDate = eventObj.getValue();
        info.mType = eventObj.getType();
        info.mLabel = eventObj.getTypeLabel();
        return info;
    }

    /**
     * Same mapping as events: value to name, type code and label copied as stored.
     */
    public static RelationInfo getRelationInfoFromRelationObj(@NonNull RelationData relationObj) {
        RelationInfo info = new RelationInfo();
        info.mId = relationObj.getDataId();
        info.mName = relationObj.getValue();
        info.mType = relationObj.getType();
        info.mLabel = relationObj.getTypeLabel();
        return info;
    }

}
