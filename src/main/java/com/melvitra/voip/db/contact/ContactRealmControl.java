package com.melvitra.voip.db.contact;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.voip.MelviTraApp;
import com.melvitra.voip.R;
import com.melvitra.voip.contact.ContactInfo;
import com.melvitra.voip.utils.CalendarUtils;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.HashSet;

/**
 *
 * This is a class for contact data operation.
 *
 * Supported functions:
 * 1. Get all favorite contact in contact table
 * 2. Add or update a favorite
 * 3. Delete
 * 4. Is contain specific item in favorite table
 * 5. Update favorite table alias name
 *
 */
public class ContactRealmControl {
    private static final String TAG = "ContactRealmControl";

    /**
     * Return all favorites data from table
     *
     * @param realm database instance
     * @return all favoritesData
     */
    public static RealmResults<FavoritesData> getAllFavoritesData(Realm realm) {
        RealmResults<FavoritesData> data = realm.where(FavoritesData.class).findAll();
        return data;
    }

    /**
     * Insert or update favorite contact data.
     *
     * @param realm Realm database instance
     * @param contactInfo Favorite contact
     */
    public static void addOrUpdateFavorite(Realm realm, final ContactInfo contactInfo) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Add or update favorite contact into database");
                FavoritesData result = realm.where(FavoritesData.class)
                        .equalTo("contactId", contactInfo.mContactID)
                        .findFirst();
                FavoritesData targetFavorite = RealmContactObjectSwitcher.getFavoriteFromContact(contactInfo);
                // Alias names are carried over by dataId before the old favorite and its child
                // rows are deleted. Reading them after deletion would fail, so this copy must come
                // first. Phones whose dataId is new get no alias copied.
                if (result != null) { // Item exists, keep its alias names
                    for (FavoritePhoneNumbers targetPhone : targetFavorite.getPhoneDetails()){
                        FavoritePhoneNumbers oriPhone = result.getPhoneByDataId(targetPhone.getDataId());
                        if (oriPhone != null) {
                            targetPhone.setAliasName(oriPhone.getAliasName());
                        }
                    }
                    // Child lists are deleted explicitly, because deleting only the parent would
                    // leave orphaned phone and email rows behind.
                    result.getPhoneDetails().deleteAllFromRealm();
                    result.getEmailDetails().deleteAllFromRealm();
                    result.deleteFromRealm();
                }
                // copyToRealm inserts the rebuilt favorite as a new object. That is why the old
                // one was removed first in this same transaction.
                realm.copyToRealm(targetFavorite);
            }
        });
    }

    /**
     * Delete a favorite contact from database table
     *
     * @param realm Realm database instance
     * @param contactId Favorite contact ID
     */
    public static void deleteFavorite(Realm realm, final String contactId) {
        Log.d(TAG, "deleteFavorite");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Delete favorite contact from database");
                FavoritesData result = realm.where(FavoritesData.class).
                        equalTo("contactId", contactId).findFirst();
                if (result != null) {
                    result.getPhoneDetails().deleteAllFromRealm();
                    result.getEmailDetails().deleteAllFromRealm();
                    result.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Delete a favorite item by data id
     *
     * @param realm Realm database instance
     * @param dataId Favorite item ID
     */
    public static void deleteFavoriteByDataId(Realm realm, final String dataId) {
        Log.d(TAG, "deleteFavoriteByDataId " + dataId);
        // The query runs outside any transaction. result is a managed object that the later
        // transactions read and change directly.
        final FavoritesData result = realm.where(FavoritesData.class).
                equalTo("phoneDetails.dataId", dataId).or().
                equalTo("emailDetails.dataId", dataId).findFirst();
        if (result != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // A dataId is looked up among phones first. An email is removed only when no
                    // phone matched, so at most one item is deleted per call.
                    boolean isFound = false;
                    final FavoritePhoneNumbers phone = result.getPhoneByDataId(dataId);
                    if (phone != null) {
                        Log.d(TAG, "deleteFavoriteByDataId delete phone " + phone);
                        result.getPhoneDetails().remove(phone);
                        phone.deleteFromRealm();
                        isFound = true;
                    }
                    if (!isFound) {
                        final FavoriteEmails email = result.getEmailByDataId(dataId);
                        Log.d(TAG, "deleteFavoriteByDataId delete email " + email);
                        if (email != null) {
                            result.getEmailDetails().remove(email);
                            email.deleteFromRealm();
                        }
                    }
                }
            });
            // This emptiness check runs after the transaction has committed. A favorite left with
            // no phone and no email un-stars the contact and is then deleted in a separate
            // transaction. Because the steps are separate, a failure between them can leave the
            // contact un-starred while the empty favorite still exists.
            if (result.getEmailDetails().size() == 0 && result.getPhoneDetails().size() == 0) {
                Log.d(TAG, "deleteFavoriteByDataId and un-star contact " + result.getContactId());
                setContactStarredStatus(realm, result.getContactId(), 0);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        result.deleteFromRealm();
                    }
                });
            }
        }
    }

    /**
     * Get favorite id set, if result is null it means the contact is not in favorite list
     *
     * @param realm Realm database instance
     * @param contactInfo Favorite contact
     * @return Favorite item data id hashSet
     */
    public static HashSet<String> getFavoriteItemSet(Realm realm, ContactInfo contactInfo) {
        Log.d(TAG, "getFavoriteItemSet " + contactInfo.mContactID);
        FavoritesData data = realm.where(FavoritesData.class).equalTo("contactId", contactInfo.mContactID).findFirst();
        // null means the contact has no favorite row at all. An empty set means the favorite
        // exists but has no items; callers must tell the two apart.
        HashSet<String> resultSet;
        if (data == null) {
            resultSet = null;
        } else {
            resultSet = new HashSet<>();
            for (FavoritePhoneNumbers phone : data.getPhoneDetails()) {
                resultSet.add(phone.getDataId());
            }
            for (FavoriteEmails email : data.getEmailDetails()) {
                resultSet.add(email.getDataId());
            }
            GLog.d(TAG, "getFavoriteItemSet total " + resultSet.size());
        }
        return resultSet;
    }

    /**
     * Set starred status to database
     *
     * @param realm Realm database instance
     * @param contactId Starred status contact id
     * @param starred starred status are 0 and 1
     */
    public static void setContactStarredStatus(Realm realm, final String contactId, final int starred) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "setContactStarredStatus");
                ContactData contactObj = realm.where(ContactData.class).
                        equalTo("contactId", contactId).findFirst();
                if (contactObj != null) {
                    contactObj.setStarred(starred);
                    realm.copyToRealm(contactObj);
                }
            }
        });
    }

    /**
     * Update favorite item's name
     *
     * @param realm Realm database instance
     * @param id Item data ID
     * @param newName New name
     */
    public static void updateFavoriteName(Realm realm, final String id, final String newName) {
        // This compares references, not contents. Only an id that is the very INVALID_ID object
        // skips the update.
        if (id != ContactInfo.INVALID_ID) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "updateFavoriteName ID " + id);
                    FavoritePhoneNumbers favPhoneData = realm.where(FavoritePhoneNumbers.class).
                            equalTo("dataId", id).findFirst();
                    // Phones are searched before emails. If a dataId exists in both tables, only
                    // the phone alias changes.
                    if (favPhoneData != null) {
                        favPhoneData.setAliasName(newName);
                    } else {
                        FavoriteEmails favEmailData = realm.where(FavoriteEmails.class).
                                equalTo("dataId", id).findFirst();
                        if (favEmailData != null) {
                            favEmailData.setAliasName(newName);
                        }
                    }
                }
            });
        }
    }

    /**
     * Return all contacts data from table
     *
     * @param realm database instance
     * @return all contactData
     */
    public static RealmResults<ContactData> getAllContacts(Realm realm) {
        RealmResults<ContactData> data = realm.where(ContactData.class).findAll();
        return data;
    }

    /**
     * Return all non delete contacts data from table
     *
     * @param realm database instance
     * @return all contactData
     */
    public static RealmResults<ContactData> getAllNonDeletedContacts(Realm realm) {
        RealmResults<ContactData> data = realm.where(ContactData.class).equalTo("isDeleted", false).findAll();
        return data;
    }

    /**
     * Return all non delete contacts data from table which are only saved in app
     *
     * @param realm database instance
     * @return all contactData
     */
    public static RealmResults<ContactData> getAllOnlyForAppNonDeletedContacts(Realm realm) {
        RealmResults<ContactData> data = realm.where(ContactData.class).
                equalTo("isOnlyForApp", true).equalTo("isDeleted", false).findAll();
        return data;
    }

    /**
     * Return contactData object by contact ID
     *
     * @param realm database instance
     * @return contactData
     */
    public static ContactData getContactByContactId(Realm realm, String contactId) {
        ContactData data = realm.where(ContactData.class).equalTo("contactId", contactId).findFirst();
        return data;
    }

    /**
     * Return contactData object by raw ContactId ID
     *
     * @param realm database instance
     * @param rawContactId raw contact ID
     * @return contactData
     */
    public static ContactData getContactByRawContactId(Realm realm, String rawContactId) {
        ContactData data = realm.where(ContactData.class).equalTo("rawContactId", rawContactId).findFirst();
        return data;
    }

    /**
     * Insert contact data into database
     *
     * @param realm Realm database instance
     * @param contactInfo Contact info
     */
    public static void addContact(Realm realm, final ContactInfo contactInfo) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Add contact into database");
                ContactData contactObj = RealmContactObjectSwitcher.getContactDataFromContactInfo(contactInfo);
                if (contactObj != null) {
                    // New IDs are assigned only to contacts coming from the local database. Other
                    // contacts keep the IDs the converter gave them. mRawContactID is written back
                    // to the caller's object in both cases.
                    if (contactInfo.mIsFromLocalDB) {
                        setIdForAllItems(realm, contactObj, false);
                    }
                    contactInfo.mRawContactID = contactObj.getRawContactId();
                    realm.copyToRealmOrUpdate(contactObj);
                }
            }
        });
    }

    /**
     * Takes one ID from the contact-data counter and uses it for both contactId and rawContactId.
     * Each child list then gets consecutive IDs from its own counter. For example, if the phone
     * counter is 10 and there are three phones, they get 10, 11 and 12, and the counter is stored
     * as 13. An empty list leaves its counter unchanged. This must run inside a transaction, since
     * it writes the counters.
     */
    public static void setIdForAllItems(Realm realm, ContactData contactObj, boolean isForMyProfile) {
        // Set parent's raw + contact id
        long nextID = PrimaryIdControl.getNextIdForContactData(realm);
        contactObj.setContactId(PrimaryIdControl.getLocalPrimaryId(nextID, isForMyProfile));
        contactObj.setRawContactId(PrimaryIdControl.getLocalPrimaryId(nextID, isForMyProfile));
        // The counter is advanced right after use, so the next contact never gets the same
        // contactId.
        PrimaryIdControl.setNextIdForContactData(realm, nextID + 1);

        // Set phone details items ID
        nextID = PrimaryIdControl.getNextIdForPhoneNumberData(realm);
        for (PhoneNumberData obj : contactObj.getPhoneNumbers()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForPhoneNumberData(realm, nextID);

        // Set email address items ID
        nextID = PrimaryIdControl.getNextIdForEmailAddressData(realm);
        for (EmailAddressData obj : contactObj.getEmailAddress()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForEmailAddressData(realm, nextID);

        // Set postal address items ID
        nextID = PrimaryIdControl.getNextIdForPostalAddressData(realm);
        for (PostalAddressData obj : contactObj.getPostalAddresses()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForPostalAddressData(realm, nextID);

        // Set url items ID
        nextID = PrimaryIdControl.getNextIdForUrlAddressData(realm);
        for (UrlAddressData obj : contactObj.getUrlAddresses()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForUrlAddressData(realm, nextID);

        // Set social profile details items ID
        nextID = PrimaryIdControl.getNextIdForSocialProfileData(realm);
        for (SocialProfileData obj : contactObj.getSocialProfileDatas()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForSocialProfileData(realm, nextID);

        // Set event items ID
        nextID = PrimaryIdControl.getNextIdForEventData(realm);
        for (EventData obj : contactObj.getEvents()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForEventData(realm, nextID);

        // Set relation items ID
        nextID = PrimaryIdControl.getNextIdForRelationData(realm);
        for (RelationData obj : contactObj.getRelations()) {
            obj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
            nextID++;
        }
        PrimaryIdControl.setNextIdForRelationData(realm, nextID);
    }

    /**
     * Delete contact data by raw contact id
     *
     * @param realm Realm database instance
     * @param rawContactId Contact raw contact ID
     */
    public static void deleteContactByRawContactId(Realm realm, final String rawContactId) {
        Log.d(TAG, "deleteContactByRawContactId " + rawContactId);
        final ContactData result = realm.where(ContactData.class).
                equalTo("rawContactId", rawContactId).findFirst();
        if (result != null) {
            // The favorite and the deleted-contact marker are removed first, each in its own
            // transaction. The contact rows are deleted last, after those two have committed.
            deleteFavorite(realm, result.getContactId());
            deleteDeletedContactById(realm, result.getContactId());
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "Delete contact from database by rawContactId");
                    // Every child list is deleted before the parent so no detail rows remain
                    // without an owner.
                    result.getPhoneNumbers().deleteAllFromRealm();
                    result.getEmailAddress().deleteAllFromRealm();
                    result.getPostalAddresses().deleteAllFromRealm();
                    result.getUrlAddresses().deleteAllFromRealm();
                    result.getSocialProfileDatas().deleteAllFromRealm();
                    result.getEvents().deleteAllFromRealm();
                    result.getRelations().deleteAllFromRealm();
                    result.deleteFromRealm();
                }
            });
        }
    }

    /**
     * Fake delete contact by marking it as deleted.
     *
     * @param realm Realm database instance
     * @param contactId Contact ID
     */
    public static void fakeDeleteContactByContactId(Realm realm, final String contactId) {
        Log.d(TAG, "fakeDeleteContactByContactId " + contactId);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ContactData result = realm.where(ContactData.class).
                        equalTo("contactId", contactId).findFirst();
                if (result != null) {
                    result.setDeleted(true);
                    // Soft delete keeps the row and records the deletion time.
                    // getAllNonDeletedContacts excludes such rows.
                    result.setDeleteEpocDate(CalendarUtils.getCurrentEpocDate());
                    realm.copyToRealmOrUpdate(result);
                }
            }
        });
    }

    /**
     * Fake delete contact by id, marking it as deleted.
     *
     * @param realm Realm database instance
     * @param id Contact ID
     */
    public static void fakeDeleteContactById(Realm realm, final String id) {
        Log.d(TAG, "fakeDeleteContactById " + id);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ContactData result = realm.where(ContactData.class).
                        equalTo("contactId", id).findFirst();
                if (result != null) {
                    result.setDeleted(true);
                    result.setDeleteEpocDate(CalendarUtils.getCurrentEpocDate());
                    realm.copyToRealmOrUpdate(result);
                }
            }
        });
    }

    public static void setContactOnlyForApp(Realm realm, final String contactId) {
        Log.d(TAG, "setContactOnlyForApp");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ContactData result = realm.where(ContactData.class).
                        equalTo("contactId", contactId).findFirst();
                if (result != null) {
                    result.setOnlyForApp(true);
                    realm.copyToRealmOrUpdate(result);
                }
            }
        });
    }

    /**
     * Update contact into database
     *
     * @param realm Realm database instance
     * @param contactInfo Edited contact info
     */
    public static void editContact(Realm realm, final ContactInfo contactInfo) {
        GLog.d(TAG, "editContact " + contactInfo.toString());
        // The original is looked up by rawContactId before the transaction opens. If no row
        // matches, nothing is written, so editing never inserts a new contact.
        final ContactData originData = realm.where(ContactData.class).
                equalTo("rawContactId", contactInfo.mRawContactID).findFirst();
        if (originData != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "Edit contact into database");
                    ContactData targetData = RealmContactObjectSwitcher.getContactDataFromContactInfo(contactInfo);
                    // A null or invalid converted object ends the transaction with nothing
                    // changed. Because it returns before editPhotoData, the original photo is kept
                    // as well.
                    if (targetData == null || !targetData.isValid()) {
                        return;
                    }
                    // For photo uri, delete the origin photo
                    editPhotoData(realm, originData, targetData);
                    // The steps run in one transaction. The photo is checked before any child rows
                    // are replaced, and each edit step must finish before targetData is copied in
                    // on the last line. That ordering keeps the deletions of original rows from
                    // removing the freshly written ones.
                    editPhoneNumberDatas(realm, originData, targetData);
                    editEmailAddressData(realm, originData, targetData);
                    editPostalAddressData(realm, originData, targetData);
                    editUrlAddressData(realm, originData, targetData);
                    editSocialProfileData(realm, originData, targetData);
                    editEventDatas(realm, originData, targetData);
                    editRelationDatas(realm, originData, targetData);
                    realm.copyToRealmOrUpdate(targetData);
                }
            });
        }
    }

    /**
     * Insert deleted system contact data into table
     *
     * @param realm Realm database instance
     * @param contactId Deleted system contact ID
     */
    public static void addDeletedSystemContact(Realm realm, final String contactId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Add a deleted system contact into database " + contactId);
                DeletedContactData deletedContact = new DeletedContactData();
                deletedContact.setContactId(contactId);
                // copyToRealmOrUpdate makes repeated calls with the same contactId overwrite
                // rather than fail, assuming contactId is the primary key.
                realm.copyToRealmOrUpdate(deletedContact);
            }
        });
    }

    /**
     * Return all deleted contact data id from table
     *
     * @param realm database instance
     * @return all deleted contact data id
     */
    public static RealmResults<DeletedContactData> getAllDeletedContactData(Realm realm) {
        RealmResults<DeletedContactData> data = realm.where(DeletedContactData.class).findAll();
        return data;
    }

    /**
     * Delete deleted contact data from table
     *
     * @param realm database instance
     */
    public static void deleteDeletedContactById(Realm realm, final String contactId) {
        Log.d(TAG, "deleteDeletedContactById " + contactId);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DeletedContactData result = realm.where(DeletedContactData.class).
                        equalTo("contactId", contactId).findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Insert my profile details
     *
     * @param realm Realm database instance
     * @param myProfileInfo My profile information
     */
    public static void addMyProfile(Realm realm, final ContactInfo myProfileInfo) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log.d(TAG, "Add my profile into database");
                // This flag is set on the caller's ContactInfo before the conversion, so it
                // reaches the stored contactObj.
                myProfileInfo.mIsOnlyForApp = true;
                ContactData contactObj = RealmContactObjectSwitcher.getContactDataFromContactInfo(myProfileInfo);
                // Set all items's ID in database
                setIdForAllItems(realm, contactObj, true);
                MyProfileData myProfileData = new MyProfileData();
                myProfileData.setProfileId(myProfileInfo.mMyProfileID);
                myProfileData.setMyContactData(contactObj);
                realm.copyToRealmOrUpdate(myProfileData);
            }
        });
    }

    /**
     * Return myprofile by id
     *
     * @param realm database instance
     * @return my profile details
     */
    public static MyProfileData getMyProfileById(Realm realm, long id) {
        MyProfileData data = realm.where(MyProfileData.class).equalTo("profileId", id).findFirst();
        // A missing profile returns null.
        if (data == null) {
            return null;
        }
        return data;
    }

    /**
     * Save pin into database
     *
     * @param realm Realm database instance
     * @param myProfileData My profile data
     * @param pinCode Pin code
     */
    public static void savePinCode(Realm realm, MyProfileData myProfileData, String pinCode) {
        // The current Touch ID flag and pin usage are passed back unchanged, so only the pin is
        // replaced. A null profile does nothing.
        if (myProfileData != null) {
            updateMyProfileData(realm, myProfileData, pinCode, myProfileData.isTouchIDEnabled(), myProfileData.getPinUsedFor());
        }
    }

    /**
     * Update my profile data into database
     *
     * @param realm Realm database instance
     * @param data My profile data
     * @param pinCode Pin code
     * @param isTouchIDEnabled Touch ID enable status
     * @param usedFor What feature uses the pin code
     */
    public static void updateMyProfileData(Realm realm, final MyProfileData data, final String pinCode,
                                           final boolean isTouchIDEnabled, final String usedFor) {
        if (data != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    data.setPinCode(pinCode);
                    data.setTouchIDEnabled(isTouchIDEnabled);
                    // An empty or null pin always turns Touch ID off, whatever value was passed
                    // in.
                    if (TextUtils.isEmpty(pinCode)) {
                        data.setTouchIDEnabled(false);
                    }
                    data.setPinUsedFor(usedFor);
                    realm.copyToRealmOrUpdate(data);
                    Log.d(TAG, "updateMyProfileData into database " + data);
                }
            });
        }
    }

    // Compare target item and origin item
    private static void editPhoneNumberDatas(Realm realm, ContactData originData, ContactData targetData) {
        // The map is keyed by dataId, so two original rows sharing a dataId leave only the later
        // one in the map. Only that one is deleted in step 4.
        HashMap<String, PhoneNumberData> identifierSet = new HashMap<>(originData.getPhoneNumbers().size());
        // 1 Add all origin items
        for (PhoneNumberData obj : originData.getPhoneNumbers()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        // Only targets whose dataId matches no stored row and still equals INVALID_ID get a new
        // ID; a target carrying some other unknown ID keeps it. The counter is written back once
        // after the loop, so two targets that both need an ID get consecutive values, for example
        // 7 and 8, and the stored counter then becomes 9.
        long nextID = PrimaryIdControl.getNextIdForPhoneNumberData(realm);
        for (PhoneNumberData tarObj : targetData.getPhoneNumbers()) {
            // 2 Check whether the target data exist
            PhoneNumberData oriObj = realm.where(PhoneNumberData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForPhoneNumberData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (PhoneNumberData obj : identifierSet.values()) {
                obj.deleteFromRealm() ;
            }
        }
    }

    private static void editEmailAddressData(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, EmailAddressData> identifierSet = new HashMap<>(originData.getEmailAddress().size());
        // 1 Add all origin items
        for (EmailAddressData obj : originData.getEmailAddress()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForEmailAddressData(realm);
        for (EmailAddressData tarObj : targetData.getEmailAddress()) {
            // 2 Check whether the target data exist
            EmailAddressData oriObj = realm.where(EmailAddressData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForEmailAddressData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (EmailAddressData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

    private static void editUrlAddressData(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, UrlAddressData> identifierSet = new HashMap<>(originData.getUrlAddresses().size());
        // 1 Add all origin items
        for (UrlAddressData obj : originData.getUrlAddresses()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForUrlAddressData(realm);
        for (UrlAddressData tarObj : targetData.getUrlAddresses()) {
            // 2 Check whether the target data exist
            UrlAddressData oriObj = realm.where(UrlAddressData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForUrlAddressData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (UrlAddressData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

    private static void editPostalAddressData(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, PostalAddressData> identifierSet = new HashMap<>(originData.getPostalAddresses().size());
        // 1 Add all origin items
        for (PostalAddressData obj : originData.getPostalAddresses()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForPostalAddressData(realm);
        for (PostalAddressData tarObj : targetData.getPostalAddresses()) {
            // 2 Check whether the target data exist
            PostalAddressData oriObj = realm.where(PostalAddressData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForPostalAddressData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (PostalAddressData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

    private static void editSocialProfileData(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, SocialProfileData> identifierSet = new HashMap<>(originData.getSocialProfileDatas().size());
        // 1 Add all origin items
        for (SocialProfileData obj : originData.getSocialProfileDatas()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForSocialProfileData(realm);
        for (SocialProfileData tarObj : targetData.getSocialProfileDatas()) {
            // 2 Check whether the target data exist
            SocialProfileData oriObj = realm.where(SocialProfileData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForSocialProfileData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (SocialProfileData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

    private static void editPhotoData(Realm realm, ContactData originData, ContactData targetData) {
        // The old photo is removed only when it is non-empty and differs from the new URI.
        if (!TextUtils.isEmpty(originData.getPhotoUri()) && !originData.getPhotoUri().equals(targetData.getPhotoUri())) {
            Uri uri = Uri.parse(originData.getPhotoUri());
            GLog.d(TAG, "DELETE ORIGIN PHOTO " + originData.getPhotoUri() + " " + uri + " " + uri.getAuthority());
            // Only URIs served by the app's own photo provider authority are deleted. Photos from
            // other sources are left alone.
            if (uri != null && MelviTraApp.getInstance().getResources().getString(R.string.photo_file_provider_authority).equals(uri.getAuthority())) {
                try {
                    // A failed delete is logged and ignored, so the contact edit still commits.
                    MelviTraApp.getInstance().getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    Log.e(TAG, "Delete photo exception " + uri + " " + e.toString());
                }
            }
        }
    }

    private static void editEventDatas(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, EventData> identifierSet = new HashMap<>(originData.getEvents().size());
        // 1 Add all origin items
        for (EventData obj : originData.getEvents()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForEventData(realm);
        for (EventData tarObj : targetData.getEvents()) {
            // 2 Check whether the target data exist
            EventData oriObj = realm.where(EventData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForEventData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (EventData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

    private static void editRelationDatas(Realm realm, ContactData originData, ContactData targetData) {
        HashMap<String, RelationData> identifierSet = new HashMap<>(originData.getRelations().size());
        // 1 Add all origin items
        for (RelationData obj : originData.getRelations()) {
            identifierSet.put(obj.getDataId(), obj);
        }

        long nextID = PrimaryIdControl.getNextIdForRelationData(realm);
        for (RelationData tarObj : targetData.getRelations()) {
            // 2 Check whether the target data exist
            RelationData oriObj = realm.where(RelationData.class).
                    equalTo("dataId", tarObj.getDataId()).findFirst();
            // 3 If not exist, assign a new ID
            if (oriObj == null) {
                if (tarObj.getDataId() == ContactInfo.INVALID_ID) {
                    tarObj.setDataId(PrimaryIdControl.getLocalPrimaryId(nextID));
                    nextID++;
                }
            }
        }
        PrimaryIdControl.setNextIdForRelationData(realm, nextID);

        // 4 Origin items are deleted in database
        if (identifierSet.size() > 0) {
            for (RelationData obj : identifierSet.values()) {
                obj.deleteFromRealm();
            }
        }
    }

}
