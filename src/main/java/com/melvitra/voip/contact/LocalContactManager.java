/*
 * Keeps one process-wide manager for the app's Realm-stored contacts, favorites and the user's own
 * profile. loadBasicInfos must run first. It queries the favorites and the non-deleted app-only
 * contacts, puts Realm change listeners on both, and builds two memory caches: a map from contact
 * id to ContactInfo and a set of favorite phone and email data ids. When Realm reports a change,
 * the matching cache is rebuilt and the registered listeners are told, subject to
 * mIsDataChangeNotifyEnabled; reset drops the queries, listeners and caches. Write operations
 * check that the Realm is open and hand the work to ContactRealmControl, while the profile section
 * finds the current account id from preferences or the stored CRM object to read and write the
 * profile and its PIN.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.db.contact.ContactRealmControl;
import com.melvitra.voip.db.contact.DeletedContactData;
import com.melvitra.voip.db.contact.FavoriteEmails;
import com.melvitra.voip.db.contact.FavoritePhoneNumbers;
import com.melvitra.voip.db.contact.FavoritesData;
import com.melvitra.voip.db.contact.MyProfileData;
import com.melvitra.voip.db.contact.PrimaryIdControl;
import com.melvitra.voip.db.contact.RealmContactObjectSwitcher;
import com.melvitra.voip.db.server.CRMObject;
import com.melvitra.voip.db.server.PhoneObject;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;
import com.melvitra.voip.utils.PhoneNumberUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模仿GlobalContactManager，实现一个local的Contact Manager
 * 也是singleton类，整个APP用到的是同一个
 */

public class LocalContactManager {

    private static final String TAG = "LocalContactManager";

    /**
     * Created by the first getInstance call and kept for the life of the process; reset empties
     * the caches but never clears this reference.
     */
    private static LocalContactManager mMe = null;
    /**
     * Live results of getAllOnlyForAppNonDeletedContacts, created once by loadBasicInfos;
     * cacheNameAndPhoneInfo and getDataRowsIntoContactMap iterate it, so both need loadBasicInfos
     * to have run.
     */
    private RealmResults<ContactData> mContactObjs;
    /**
     * Maps contact id to the ContactInfo built from mContactObjs, without the local my-profile
     * entry. It is rebuilt on each contact change and clear() is called on the stored objects at
     * that moment. A value obtained from getContactInfoFromCache or getContactInfoByPhoneNumber is
     * therefore emptied under its holder, whereas the list getters return new ContactInfo objects.
     */
    private HashMap<String, ContactInfo> mNameAndPhoneCache;
    /**
     * Live favorites query, replaced on every loadBasicInfos call; its old listeners are removed
     * first, so only one callback stays registered.
     */
    private RealmResults<FavoritesData> mFavoriteDataCache;
    /**
     * Holds data ids, not contact ids, of every favorite phone and email, rebuilt from the
     * favorites query; updateFavoriteItemsInPhones and updateFavoriteItemsInEmails look items up
     * here.
     */
    private HashSet<String> mFavoriteItemsSet;
    /**
     * Contact-change listeners are kept on the instance and survive reset; notifyListener only
     * calls them while mIsDataChangeNotifyEnabled is true.
     */
    private ArrayList<GlobalContactManager.ContactDataChangeListener> mListeners;

    // controls whether data change listeners get notified
    boolean mIsDataChangeNotifyEnabled;

    // listeners for favorite list changed event
    private static ArrayList<GlobalContactManager.ContactDataChangeListener> mFavoriteListeners;

    /**
     * Shared flag values, used both for a contact's mStarred and for a phone's or email's
     * mIsFavorite.
     */
    public static final int FAVORITE = 1;
    public static final int NO_FAVORITE = 0;

    /**
     * ctor: private
     */
    private LocalContactManager() {

    }

    /**
     * access gateway
     */
    public static LocalContactManager getInstance() {
        if (mMe == null) {
            mMe = new LocalContactManager();
        }

        return mMe;
    }


    /**
     * Needs an open Realm and must run before the caches or getters are used. The favorites query
     * is replaced on every call, but the contacts query is only created while mContactObjs is
     * null. After a first call, a later call with another Realm keeps the earlier contact results
     * until reset runs. Both caches are filled synchronously before returning, and each later
     * Realm change rebuilds the matching cache and notifies listeners.
     */
    public void loadBasicInfos(Realm realm) {

        // A closed Realm is rejected with the same message as a null one.
        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        // load favorite items
        if (mFavoriteDataCache != null) {
            // Detaching the old results' listeners keeps repeated calls from stacking callbacks on
            // results that are no longer used.
            mFavoriteDataCache.removeAllChangeListeners();
        }
        mFavoriteDataCache = ContactRealmControl.getAllFavoritesData(realm);
        mFavoriteDataCache.addChangeListener(new RealmChangeListener<RealmResults<FavoritesData>>() {
            @Override
            public void onChange(RealmResults<FavoritesData> favoritesDatas) {

                GLog.d(TAG, "loadBasicInfos favorite data onChange ");

                // The id set is rebuilt before notifying, so favorite listeners read current data.
                updateFavoritePhonesSet(favoritesDatas);
                notifyFavoriteListener();
            }
        });

        // Fills the set now, because the listener only covers later changes.
        updateFavoritePhonesSet(mFavoriteDataCache);

        if (!PermissionManager.checkReadContactPermission()) {
        }


        // note: removeAllChangeListeners should also be called manually when reset
        if (mContactObjs == null) {
            // Set up only once, so a single callback serves until reset removes it; later calls
            // add no second listener.
            mContactObjs = ContactRealmControl.getAllOnlyForAppNonDeletedContacts(realm);

            mContactObjs.addChangeListener(new RealmChangeListener<RealmResults<ContactData>>() {
                @Override
                public void onChange(RealmResults<ContactData> element) {

                    GLog.d(TAG, "loadBasicInfos only-for-app contact data onChange " + mIsDataChangeNotifyEnabled);

                    // The cache is rebuilt before notifyListener, so listeners reading through the
                    // getters see the changed rows.
                    cacheNameAndPhoneInfo();

                    notifyListener();
                }
            });
        }

        // Also built here so the cache exists right after loading, not only after the first
        // change.
        cacheNameAndPhoneInfo();
    }

    /**
     * @brief 释放, 并将条目置空
     */
    public void reset() {
        // Reverses loadBasicInfos: both Realm listeners are detached and the caches dropped, so a
        // later loadBasicInfos starts fresh; neither listener list is emptied.
        if (mContactObjs != null) {
            // The listener is removed before the reference is dropped; otherwise the old results
            // would keep calling back into this manager.
            mContactObjs.removeAllChangeListeners();
            mContactObjs = null;
        }

        if (mNameAndPhoneCache != null) {
            for (ContactInfo one: mNameAndPhoneCache.values()) {
                // clear() is called on each cached ContactInfo, so objects already handed out by
                // getContactInfoFromCache are affected too.
                one.clear();
            }
            mNameAndPhoneCache.clear();
            mNameAndPhoneCache = null;
        }

        if (mFavoriteDataCache != null) {
            mFavoriteDataCache.removeAllChangeListeners();
            mFavoriteDataCache = null;
        }

        if (mFavoriteItemsSet != null) {
            mFavoriteItemsSet.clear();
            mFavoriteItemsSet = null;
        }
    }

    /**
     * @param one
     * @brief 添加、删除contactListener
     */
    public void addDataChangeListener(GlobalContactManager.ContactDataChangeListener one) {
        // Created lazily; registrations are not checked for duplicates, so adding the same
        // listener twice notifies it twice.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(one);

    }

    public void removeDataChangeListener(GlobalContactManager.ContactDataChangeListener one) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        // ArrayList.remove drops only the first matching entry, so a listener added twice stays
        // registered once.
        mListeners.remove(one);

    }

    // add for favorite changed event
    public void addFavoriteDataChangeListener(GlobalContactManager.ContactDataChangeListener one) {
        // mFavoriteListeners is static, so these registrations are kept through reset.
        if (mFavoriteListeners == null) {
            mFavoriteListeners = new ArrayList<>();
        }
        mFavoriteListeners.add(one);

    }

    public void removeFavoriteDataChangeListener(GlobalContactManager.ContactDataChangeListener one) {
        if (mFavoriteListeners != null) {
            mFavoriteListeners.remove(one);
        }
    }

    /**
     * @brief 被Contact数据修改是通知调用
     */
    public void notifyListener() {
        // The boolean field starts false, so no contact listener is called until
        // setDataChangeNotifyAbility(true).
        if (mListeners != null && mIsDataChangeNotifyEnabled) {
            // A listener that adds or removes listeners while being notified would make the
            // ArrayList iterator throw ConcurrentModificationException.
            Iterator<GlobalContactManager.ContactDataChangeListener> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().notifyContactDataChange();
            }
        }
    }

    public void notifyFavoriteListener() {
        if (mFavoriteListeners != null) {
            Iterator<GlobalContactManager.ContactDataChangeListener> iterator = mFavoriteListeners.iterator();
            while (iterator.hasNext()) {
                GlobalContactManager.ContactDataChangeListener listener = iterator.next();
                GLog.d(TAG, "notifyFavoriteListener listener : " + listener);

                // only for ContactDetailActivity ability is allowed to be always on
                if (mIsDataChangeNotifyEnabled || (listener instanceof ContactDetailActivity)) {
                    // ContactDetailActivity instances are called even while notification is
                    // disabled; any other listener is called only when it is enabled.
                    listener.notifyContactDataChange();
                }
            }
        }
    }

    /**
     * Gates notifyListener completely and notifyFavoriteListener for listeners other than
     * ContactDetailActivity; caches are still rebuilt on Realm changes while disabled, they just
     * are not announced.
     */
    public void setDataChangeNotifyAbility(boolean isEnable) {
        mIsDataChangeNotifyEnabled = isEnable;
    }


    /**
     * @brief 缓存手机联系人的姓名和手机号
     */
    public void cacheNameAndPhoneInfo() {
        // Reads mContactObjs, so loadBasicInfos must have run; the initial capacity is the current
        // contact count.
        if (mNameAndPhoneCache == null) {
            mNameAndPhoneCache = new HashMap<String, ContactInfo>(mContactObjs.size());

        } else {
            // we should also free all these values
            for (ContactInfo oneContact: mNameAndPhoneCache.values()) {
                // Old entries get clear() before the map is emptied, so holders of cached objects
                // do not keep the old data.
                oneContact.clear();
            }

            // clear it
            mNameAndPhoneCache.clear();
        }

        /*
        * contact_id  <----------------> 一个ContactInfo
        * contact_data                   一个phone number、emails、im或另外的nickname、address、etc.
        * 比如，Richard有号码h1、h2， 邮箱e1、e2， 另有organictionname及addressname，那么在Richard的姓名记录里，就会有：
        * contact_id gn mn fn | data(contact_data_id,... etc.) | data1(contact_data_id,... etc.) |...| data7
        *     X      -  -  -  |       -        --        -      |         -         --         -  |...|   -
        */

        for (ContactData one: mContactObjs) {
            // Passes true as the third argument here, while getDataRowsIntoContactMap and
            // getContactDetailInfo pass false.
            ContactInfo oneInfo = RealmContactObjectSwitcher.getContactInfoFromContactData(one, null, true);
            // 将myProfileItem去除
            if (!PrimaryIdControl.isLocalMyProfilePrimaryId(oneInfo.mContactID)) {
                // Keyed by contact id, so a repeated id overwrites the earlier entry; the local
                // my-profile id is skipped so it never appears in the contact lists.
                mNameAndPhoneCache.put(oneInfo.mContactID, oneInfo);  // 用户名 -> 主要信息
            }
        }
    }

    /**
     * @return 按查询条件匹配到的联系人
     */
    public ConcurrentHashMap<String, ContactInfo> getDataRowsIntoContactMap(String queryValue) {
        // Builds a new map on each call by scanning every row of mContactObjs, so loadBasicInfos
        // must have run. Rows for which getCopyByQuery returns null are skipped. Matches are
        // converted from the copy and keyed by contact id, and a later row overwrites an earlier
        // one with the same id.
        ConcurrentHashMap<String, ContactInfo> batchContatcsInfo = new ConcurrentHashMap<>();

        for (ContactData one: mContactObjs) {
            ContactData oneCopy = one.getCopyByQuery(queryValue);
            if (oneCopy != null) {
                ContactInfo onePreciseInfo = RealmContactObjectSwitcher.getContactInfoFromContactData(oneCopy, null, false);
                batchContatcsInfo.put(onePreciseInfo.mContactID, onePreciseInfo);
            }
        }

        return batchContatcsInfo;
    }

    /**
     * @param phone_number
     * @return 返回单个手机号的联系人信息
     */
    public ContactInfo getContactInfoByPhoneNumber(String phone_number) {

        // Scans every cached contact and each of its phones in turn. It returns the first match in
        // HashMap order, which is unspecified when several contacts share a number, and it returns
        // the cached object itself. Returns null when the cache is not built or nothing matches.
        if (mNameAndPhoneCache != null) {
            for (ContactInfo onePerson : mNameAndPhoneCache.values()) {
                if (onePerson.getPhoneList() != null) {
                    for (ContactInfo.PhoneInfo onePhone : onePerson.getPhoneList()) {
                        if (PhoneNumberUtils.isSamePhoneNumber(onePhone.mNumber, phone_number)) {
                            return onePerson;
                        }
                    }
                }
            }

        }

        return null;
    }

    /**
     * Returns the cached object itself, so its contents are cleared on the next cache rebuild or
     * reset.
     */
    public ContactInfo getContactInfoFromCache(String contactId) {
        if (mNameAndPhoneCache == null) {
            return null;
        }

        return mNameAndPhoneCache.get(contactId);
    }

    /**
     * update the favorite phone and email data ids
     */
    public void updateFavoritePhonesSet(RealmResults<FavoritesData> allFavoritesData) {
        // Does nothing while mFavoriteDataCache is null, as after reset; otherwise the set is
        // rebuilt from scratch on every call.
        if (mFavoriteDataCache != null) {
            if (mFavoriteItemsSet == null) {
                mFavoriteItemsSet = new HashSet<>();
            }

            // clear it
            mFavoriteItemsSet.clear();

            // Phone and email data ids share one set, so equal id strings from a phone and an
            // email become a single entry.
            for (FavoritesData data: allFavoritesData) {

                if (data.getPhoneDetails() != null) {
                    for (FavoritePhoneNumbers one: data.getPhoneDetails()) {
                        mFavoriteItemsSet.add(one.getDataId());
                    }
                }

                if (data.getEmailDetails() != null) {
                    for (FavoriteEmails one: data.getEmailDetails()) {
                        mFavoriteItemsSet.add(one.getDataId());
                    }
                }
            }
        }
    }

    public void updateFavoriteItems(Realm realm, ContactInfo contactInfo) {
        // A mStarred of FAVORITE adds or updates the contact's favorites; any other value deletes
        // all favorites for the contact id.
        Log.d(TAG, "updateFavoriteItems " + contactInfo.mContactID + " " + contactInfo.mStarred);

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        if (contactInfo.mStarred == FAVORITE) {
            ContactRealmControl.addOrUpdateFavorite(realm, contactInfo);

        } else {
            ContactRealmControl.deleteFavorite(realm, contactInfo.mContactID);
        }
    }

    public void updateFavoriteName(Realm realm, String contactId, String favoriteName) {

        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactRealmControl.updateFavoriteName(realm, contactId, favoriteName);
    }

    public void setContactStarredStatus(Realm realm, String contactId, int starred) {
        Log.d(TAG, "setContactStarredStatus " + contactId + " " + starred);

        // Only starred == 0 does anything; any other value leaves storage unchanged.
        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }

        if (starred == 0) {
            // remove its favorite items
            removeFavoriteItemsByContactId(realm, contactId);
        }
    }

    public void removeFavoriteItemsByContactId(Realm realm, String contactId) {
        Log.d(TAG, "removeFavoriteItemsByContactId " + contactId);

        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }

        // delete rows by the same contact id
        ContactRealmControl.deleteFavorite(realm, contactId);
    }

    public void removeFavoriteItemByDataId(Realm realm, String dataId) {
        Log.d(TAG, "removeFavoriteItemByDataId " + dataId);

        if (realm == null || realm.isClosed()) {
            // Throws RealmException here instead of the IllegalArgumentException used by the other
            // methods, which matters for callers that catch only one of them.
            throw new RealmException("realm should not be null");
        }

        // Takes a data id, whereas removeFavoriteItemsByContactId passes a contact id.
        ContactRealmControl.deleteFavoriteByDataId(realm, dataId);
    }


    /**
     * 通过 contactInfo, 给其mStarred填上正确标志
     */
    public ContactInfo getFavoriteItemsForContact(Realm realm, ContactInfo contactInfo) {

        if (realm == null || realm.isClosed()) {
            throw new IllegalArgumentException("realm should not be null");
        }

        // clear it first and put the same to it
        contactInfo.mStarred = NO_FAVORITE;

        // Reads favorites straight from Realm rather than from mFavoriteItemsSet, so it does not
        // need loadBasicInfos. Each phone and email is set to FAVORITE or NO_FAVORITE, and
        // mStarred becomes FAVORITE if any item matches. For example, phones p1 and p2 with the
        // set {p2} give p1 NO_FAVORITE, p2 FAVORITE and mStarred FAVORITE. The same object is
        // changed and returned.
        HashSet<String> allFavoriteItems = ContactRealmControl.getFavoriteItemSet(realm, contactInfo);
        // A null set is taken as no favorites: every item flag is reset through clearFavoriteItems
        // and mStarred stays NO_FAVORITE.
        if (allFavoriteItems == null) {
            // clear all favorite flags
            contactInfo.clearFavoriteItems();

        } else {
            if (contactInfo.getPhoneList() != null) {
                for (ContactInfo.PhoneInfo onePhone : contactInfo.getPhoneList()) {
                    if (allFavoriteItems.contains(onePhone.mId)) {
                        onePhone.mIsFavorite = FAVORITE;

                        // must have the favorite item then
                        contactInfo.mStarred = FAVORITE;

                    } else {
                        onePhone.mIsFavorite = NO_FAVORITE;
                    }
                }
            }


            if (contactInfo.getEmailList() != null) {
                for (ContactInfo.EmailInfo oneEmail : contactInfo.getEmailList()) {
                    if (allFavoriteItems.contains(oneEmail.mId)) {
                        oneEmail.mIsFavorite = FAVORITE;
                        contactInfo.mStarred = FAVORITE;

                    } else {
                        oneEmail.mIsFavorite = NO_FAVORITE;
                    }
                }
            }
        }


        return contactInfo;
    }

    public void updateFavoriteItemsInPhones(ArrayList<ContactInfo.PhoneInfo> phoneList) {
        if (phoneList != null) {
            for (ContactInfo.PhoneInfo onePhone : phoneList) {
                // Reads mFavoriteItemsSet without a null check, so loadBasicInfos must have run;
                // every phone's flag is overwritten according to its mId.
                if (mFavoriteItemsSet.contains(onePhone.mId)) {

                    Log.d(TAG, "updateFavoriteItemsInPhones " + onePhone.mId);

                    onePhone.mIsFavorite = FAVORITE;
                } else {
                    onePhone.mIsFavorite = NO_FAVORITE;
                }
            }
        }
    }

    public void updateFavoriteItemsInEmails(ArrayList<ContactInfo.EmailInfo> emailList) {
        if (emailList != null) {
            for (ContactInfo.EmailInfo oneEmail : emailList) {
                // Same rule as for phones: needs mFavoriteItemsSet to exist, and every email's
                // flag is overwritten.
                if (mFavoriteItemsSet.contains(oneEmail.mId)) {

                    Log.d(TAG, "updateFavoriteItemsInEmails " + oneEmail.mId);
                    oneEmail.mIsFavorite = FAVORITE;
                } else {
                    oneEmail.mIsFavorite = NO_FAVORITE;
                }
            }
        }
    }

    /**
     * 返回所有缓存联系人的副本
     */
    public ArrayList<ContactInfo> getAllContacts() {
        // Always returns a list, empty when the cache is absent; each entry is a new ContactInfo
        // built from the cached one, not the cached object.
        ArrayList<ContactInfo> arrContactList = new ArrayList<ContactInfo>();
        if (mNameAndPhoneCache != null) {

            // get a copy of all these values
            for (ContactInfo one: mNameAndPhoneCache.values()) {
                arrContactList.add(new ContactInfo(one));
            }
        }

        return arrContactList;
    }

    /**
     * @param realm
     * @brief 获取本地的所有Favorite好友 rather than contactId, here is dataId !!!
     */
    public ArrayList<ContactInfo> getAllFavoriteItems(Realm realm) {

        // Works from mFavoriteDataCache; realm is used only to look up each owner contact, and the
        // result is an empty list when there are no favorites. Each favorite phone and each
        // favorite email becomes its own ContactInfo carrying the owner's contact id and
        // mFavoriteDataId. For example, a favorites record with two phones and one email produces
        // three entries.
        ArrayList<ContactInfo> arrContactList = new ArrayList<>();
        if (mFavoriteDataCache != null && mFavoriteDataCache.size() != 0) {

            for (FavoritesData favoriteData : mFavoriteDataCache) {

                String dataOwnerContactId = favoriteData.getContactId();

                // get basic info of owner contact of the favorite item
                ContactInfo basicOwnerContactInfo = GlobalContactManager.getInstance()
                        .getContactInfoFromCache(realm, dataOwnerContactId,
                                PrimaryIdControl.isLocalPrimaryId(dataOwnerContactId));


                // Favorites whose owner is not found by GlobalContactManager are left out
                // entirely, phones and emails alike.
                if (basicOwnerContactInfo != null) {
                    ContactInfo.NameInfo ownerNameInfo = basicOwnerContactInfo.getNameInfo();

                    for (FavoritePhoneNumbers onePhone : favoriteData.getPhoneDetails()) {

                        // put the one with exactly the favorite information
                        ContactInfo theFavoritePhoneInfo = new ContactInfo(favoriteData.getContactId());
                        if (ownerNameInfo != null) {
                            theFavoritePhoneInfo.setNameInfo(new ContactInfo.NameInfo(ownerNameInfo));
                        }

                        // give other common necessary info for favorite item
                        theFavoritePhoneInfo.mLookUpKey = basicOwnerContactInfo.mLookUpKey;
                        theFavoritePhoneInfo.mIsFromLocalDB = basicOwnerContactInfo.mIsFromLocalDB;
                        theFavoritePhoneInfo.mFavoriteDataId = onePhone.getDataId();


                        ContactInfo.PhoneInfo onePhoneInfo = RealmContactObjectSwitcher.getPhoneInfoFromFavNumberObj(onePhone);
                        theFavoritePhoneInfo.addPhone(onePhoneInfo);

                        ContactInfo.NameInfo theFavoriteItemNameInfo = new ContactInfo.NameInfo();

                        // Name rule: a non-empty alias on the favorite item becomes the given name
                        // with no family name; failing that, the owner's full name becomes the
                        // given name; otherwise the name stays empty.
                        if (!TextUtils.isEmpty(onePhoneInfo.mAliasName)) {
                            theFavoriteItemNameInfo.mGivenName = onePhoneInfo.mAliasName;
                            theFavoriteItemNameInfo.mFamilyName = null;

                        } else if (ownerNameInfo != null) {
                            theFavoriteItemNameInfo.mGivenName = ownerNameInfo.getFullName();
                        }

                        theFavoritePhoneInfo.setNameInfo(theFavoriteItemNameInfo);

                        arrContactList.add(theFavoritePhoneInfo);
                    }


                    // Emails get the same treatment as phones: one entry each, carrying the
                    // owner's lookup key and the alias-or-owner name.
                    for (FavoriteEmails oneEmail : favoriteData.getEmailDetails()) {

                        ContactInfo theFavoriteEmailInfo = new ContactInfo(favoriteData.getContactId());

                        // give other common necessary info for favorite item
                        theFavoriteEmailInfo.mLookUpKey = basicOwnerContactInfo.mLookUpKey;
                        theFavoriteEmailInfo.mIsFromLocalDB = basicOwnerContactInfo.mIsFromLocalDB;
                        theFavoriteEmailInfo.mFavoriteDataId = oneEmail.getDataId();


                        ContactInfo.EmailInfo oneEmailInfo = RealmContactObjectSwitcher.getEmailInfoFromFavEmailObj(oneEmail);
                        theFavoriteEmailInfo.addEmail(oneEmailInfo);

                        ContactInfo.NameInfo theFavoriteItemNameInfo = new ContactInfo.NameInfo();
                        if (!TextUtils.isEmpty(oneEmailInfo.mAliasName)) {
                            theFavoriteItemNameInfo.mGivenName = oneEmailInfo.mAliasName;
                            theFavoriteItemNameInfo.mFamilyName = null;

                        } else if (ownerNameInfo != null) {
                            theFavoriteItemNameInfo.mGivenName = ownerNameInfo.getFullName();
                        }

                        theFavoriteEmailInfo.setNameInfo(theFavoriteItemNameInfo);
                        arrContactList.add(theFavoriteEmailInfo);
                    }
                }
            }

            Log.d(TAG, "getAllFavoriteItems size: " + arrContactList.size());
        }

        return arrContactList;
    }

    /**
     * @brief 获取本地的所有非Favorite好友
     */
    public ArrayList<ContactInfo> getAllUnFavoriteContacts() {
        // Keeps contacts whose mStarred is NO_FAVORITE; returns an empty list, not null, when the
        // cache is absent.
        ArrayList<ContactInfo> arrContactList = new ArrayList<ContactInfo>();
        if (mNameAndPhoneCache != null) {

            // get a copy of all these values
            for (ContactInfo one: mNameAndPhoneCache.values()) {

                if (one.mStarred == NO_FAVORITE) {
                    arrContactList.add(new ContactInfo(one));
                }
            }
        }

        return arrContactList;
    }

    /**
     * get all only-for-app flag contacts from app local memory cache
     */
    public ArrayList<ContactInfo> getAllOnlyForAppContacts() {

        // Returns null, not an empty list, when the cache is missing or empty, unlike
        // getAllContacts; otherwise one new ContactInfo per cached contact.
        ArrayList<ContactInfo> arrContactList = null;

        if (mNameAndPhoneCache != null && mNameAndPhoneCache.size() != 0) {

            arrContactList = new ArrayList<>();

            for (ContactInfo one : mNameAndPhoneCache.values()) {
                arrContactList.add(new ContactInfo(one));
            }
        }

        return arrContactList;
    }

    /**
     * get favorite only-for-app flag contacts from app local memory cache
     */
    public ArrayList<ContactInfo> getAllFavoriteOnlyForAppContacts() {

        // Null for a missing or empty cache; a non-empty cache with no FAVORITE contacts gives an
        // empty list.
        ArrayList<ContactInfo> arrContactList = null;

        if (mNameAndPhoneCache != null && mNameAndPhoneCache.size() != 0) {

            arrContactList = new ArrayList<>();

            for (ContactInfo theOnly : mNameAndPhoneCache.values()) {
                if (theOnly.mStarred == FAVORITE) {
                    arrContactList.add(new ContactInfo(theOnly));
                }
            }
        }

        return arrContactList;
    }

    /**
     * get un-favorite only-for-app flag contacts from app local memory cache
     */
    public ArrayList<ContactInfo> getAllUnFavoriteOnlyForAppContacts() {

        // Same null-versus-empty rule as getAllFavoriteOnlyForAppContacts, but keeps the
        // NO_FAVORITE contacts.
        ArrayList<ContactInfo> arrContactList = null;

        if (mNameAndPhoneCache != null && mNameAndPhoneCache.size() != 0) {

            arrContactList = new ArrayList<>();

            for (ContactInfo one : mNameAndPhoneCache.values()) {
                if (one.mStarred == NO_FAVORITE) {
                    arrContactList.add(new ContactInfo(one));
                }
            }
        }

        return arrContactList;
    }


    // add contact interface
    public void addContact(Realm realm, ContactInfo contactInfo) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        // Only writes to Realm; the cache picks up the new row through the mContactObjs listener
        // if the row falls within that query.
        ContactRealmControl.addContact(realm, contactInfo);
    }

    // delete contact by raw contact id
    public void deleteContactByRawContactId(Context context, Realm realm, String rawContactId) {
        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }


        // before deleting this contact, we have to delete the photo image firstly
        ContactData oldContactInfoObj = ContactRealmControl.getContactByRawContactId(realm, rawContactId);
        // The photo URI is read from the stored row, so the photo must be removed before the row
        // is deleted; a row without a photo URI skips this step.
        if (oldContactInfoObj != null && oldContactInfoObj.getPhotoUri() != null) {

            Uri delUri = Uri.parse(oldContactInfoObj.getPhotoUri());
            if (delUri != null) {
				// deleting the photo may fail, so guard it
				try {
					context.getContentResolver().delete(delUri, null, null);
				}
				catch (Exception e) {
                    // A failed photo delete is logged and swallowed, so the contact row is still
                    // deleted.
                    Log.e(TAG, "Delete photo exception " + delUri + " " + e.toString());
				}
            }
        }


        ContactRealmControl.deleteContactByRawContactId(realm, rawContactId);

    }

    // fake delete contact by contact id, only set a flag
    public void fakeDeleteContactByContactId(Realm realm, String contactId) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactRealmControl.fakeDeleteContactByContactId(realm, contactId);
    }

    // reset this contact only for this app
    public void setContactOnlyForApp(Realm realm, String contactId) {
        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactRealmControl.setContactOnlyForApp(realm, contactId);
    }

    // add edit interface
    public void editContact(Realm realm, ContactInfo contactInfo) {

        // A null contactInfo returns without touching Realm, and the realm check only runs for
        // non-null input. Items flagged mIsDeleted are removed from the caller's own lists before
        // saving, so the object passed in is changed in place.
        if (contactInfo != null) {
            GLog.d(TAG, "editContact " + contactInfo.toString());

            if (realm == null || (realm.isClosed())) {
                throw new IllegalArgumentException("realm should not be null");
            }

            // drop the items marked as deleted before saving

            //      drop the phone rows marked as deleted
            ArrayList<ContactInfo.PhoneInfo> phonesInfos = contactInfo.getPhoneList();

            if (phonesInfos != null && phonesInfos.size() > 0) {
                // Walking from the end keeps indices valid after remove(i). For [a (deleted), b, c
                // (deleted)], i=2 drops c, i=1 keeps b and i=0 drops a, leaving [b].
                for (int i = phonesInfos.size() - 1; i >= 0; i--) {
                    ContactInfo.PhoneInfo onePhone = phonesInfos.get(i);
                    if (onePhone.mIsDeleted) {
                        // delete from the current contact info bean
                        phonesInfos.remove(i);
                    }
                }
            }

            //      drop the email rows marked as deleted
            ArrayList<ContactInfo.EmailInfo> emailInfos = contactInfo.getEmailList();

            if (emailInfos != null && emailInfos.size() > 0) {
                for (int i = emailInfos.size() - 1; i >= 0; i--) {
                    ContactInfo.EmailInfo oneEmail = emailInfos.get(i);
                    if (oneEmail.mIsDeleted) {
                        // delete from the current contact info bean
                        emailInfos.remove(i);
                    }
                }
            }

            //      drop the address rows marked as deleted
            ArrayList<ContactInfo.AddressInfo> addressInfos = contactInfo.getAddressList();

            if (addressInfos != null && addressInfos.size() > 0) {
                for (int i = addressInfos.size() - 1; i >= 0; i--) {
                    ContactInfo.AddressInfo oneAddress = addressInfos.get(i);
                    if (oneAddress.mIsDeleted) {
                        // delete from the current contact info bean
                        addressInfos.remove(i);
                    }
                }
            }

            //      drop the organization marked as deleted
            ContactInfo.OrganizationInfo organizationInfo = contactInfo.getOrganizationInfo();
            // Single-valued parts such as organization and note are dropped by setting them to
            // null instead of removing list entries.
            if (organizationInfo != null) {
                if (organizationInfo.mIsDeleted) {
                    // delete from the current contact info bean
                    contactInfo.setOrganizationInfo(null);
                }
            }

            //      drop the note marked as deleted
            ContactInfo.NoteInfo noteInfo = contactInfo.getNoteInfo();
            if (noteInfo != null) {
                if (noteInfo.mIsDeleted) {
                    // delete from the current contact info bean
                    contactInfo.setNoteInfo(null);
                }
            }

            //      drop the im rows marked as deleted
            ArrayList<ContactInfo.ImInfo> imInfos = contactInfo.getImList();
            if (imInfos != null && imInfos.size() > 0) {
                for (int i = imInfos.size() - 1; i >= 0; i--) {
                    ContactInfo.ImInfo imItem = imInfos.get(i);
                    if (imItem.mIsDeleted) {
                        // delete from the current contact info bean
                        imInfos.remove(i);
                    }
                }
            }

            //      drop the website rows marked as deleted
            ArrayList<ContactInfo.WebsiteInfo> olderWebsiteInfoList = contactInfo.getWebsiteList();
            if (olderWebsiteInfoList != null && olderWebsiteInfoList.size() > 0) {
                for (int i = olderWebsiteInfoList.size() - 1; i >= 0; i--) {
                    ContactInfo.WebsiteInfo oneWebsiteInfo = olderWebsiteInfoList.get(i);
                    if (oneWebsiteInfo.mIsDeleted) {
                        // delete from the current contact info bean
                        olderWebsiteInfoList.remove(i);
                    }
                }
            }
            //      drop the event rows marked as deleted
            ArrayList<ContactInfo.EventInfo> olderEventInfoList = contactInfo.getEventList();
            if (olderEventInfoList != null && olderEventInfoList.size() > 0) {
                for (int i = olderEventInfoList.size() - 1; i >= 0; i--) {
                    ContactInfo.EventInfo oneEventInfo = olderEventInfoList.get(i);
                    if (oneEventInfo.mIsDeleted) {
                        // delete from the current contact info bean
                        olderEventInfoList.remove(i);
                    }
                }
            }
            //      drop the relation rows marked as deleted
            ArrayList<ContactInfo.RelationInfo> olderRelationList = contactInfo.getRelationList();
            if (olderRelationList != null && olderRelationList.size() > 0) {
                for (int i = olderRelationList.size() - 1; i >= 0; i--) {
                    ContactInfo.RelationInfo oneRelationInfo = olderRelationList.get(i);
                    if (oneRelationInfo.mIsDeleted) {
                        // delete from the current contact info bean
                        olderRelationList.remove(i);
                    }
                }
            }

            // ContactRealmControl.editContact receives the pruned object; addOrUpdateMyProfile
            // relies on this step to drop the phones it marked deleted.
            ContactRealmControl.editContact(realm, contactInfo);
        }
    }

    // get the contact details info by contactId
    public ContactInfo getContactDetailInfo(Realm realm, String contactId) {

        ContactInfo detailInfo = null;

        Log.d(TAG, "getContactDetailInfo");
        // No realm check here; returns null when no row has this contact id.
        ContactData contactInfoObj = ContactRealmControl.getContactByContactId(realm, contactId);

        if (contactInfoObj != null) {

            detailInfo = RealmContactObjectSwitcher.getContactInfoFromContactData(contactInfoObj, null, false);
        }

        return detailInfo;
    }


    public void addDeletedSystemContact(Realm realm, String contactId) {
        // None of the three deleted-contact methods checks the Realm; it is passed straight to
        // ContactRealmControl.
        ContactRealmControl.addDeletedSystemContact(realm, contactId);
    }

    public HashSet<String> getAllDeletedContactData(Realm realm) {
        HashSet<String> deletedContactIdSet = null;

        RealmResults<DeletedContactData> deletedContactObjs = ContactRealmControl.getAllDeletedContactData(realm);
        // Returns null when the query returns null; otherwise a set of contact ids with duplicates
        // collapsed.
        if (deletedContactObjs != null) {
            deletedContactIdSet = new HashSet<String>(deletedContactObjs.size());
            for (DeletedContactData str: deletedContactObjs) {
                deletedContactIdSet.add(str.getContactId());
            }
        }

        return deletedContactIdSet;

    }

    public void deleteDeletedContactById(Realm realm, String contactId) {
        ContactRealmControl.deleteDeletedContactById(realm, contactId);

    }

    //----------------------------------------My Profile Begins------------------------------------------------------
    public void addProfileForAccountId(Realm realm, long accountId) {
        // Creates an empty profile keyed by accountId only when none exists and leaves an existing
        // one untouched; the realm check happens inside getMyProfileById.
        MyProfileData myProfileData = getMyProfileById(realm, accountId);
        if (myProfileData == null) {
            ContactInfo myProfileInfo = new ContactInfo();
            myProfileInfo.mMyProfileID = accountId;
            Log.d(TAG, "add my profile:" + accountId);

            addMyProfile(realm, myProfileInfo);
        }
    }

    /**
     * 保存crm帐号对应的信息
     *
     * @param crmObj
     */
    public void addOrUpdateMyProfile(Realm realm, CRMObject crmObj) {
        // A null crmObj does nothing. Otherwise the stored profile for the CRM account id is
        // loaded, and name, first email and phones from the CRM object are merged into a
        // ContactInfo. A new profile is then added, or the existing one edited.
        if (crmObj != null) {

            if (realm == null || (realm.isClosed())) {
                throw new IllegalArgumentException("realm should not be null");
            }

            boolean isAdd = false;
            ContactData contactInfo = null;
            Log.d(TAG, "addOrUpdateMyProfile account id:" + crmObj.getAccount_id());
            MyProfileData myProfileData = getMyProfileById(realm, crmObj.getAccount_id());
            Log.d(TAG, "addOrUpdateMyProfile my profile:" + myProfileData);
            if (myProfileData != null) {
                contactInfo = myProfileData.getMyContactData();
            } else {
                myProfileData = new MyProfileData();
                myProfileData.setProfileId(crmObj.getAccount_id());
                isAdd = true;
            }
            ContactInfo myProfileInfo;
            // An existing profile's contact row is converted first, so fields the CRM object does
            // not supply are kept.
            if (contactInfo != null) {
                myProfileInfo = new ContactInfo();
                myProfileInfo = RealmContactObjectSwitcher.getContactInfoFromContactData(contactInfo, myProfileInfo, false);
            } else {
                myProfileInfo = new ContactInfo();
            }
            // The id comes from myProfileData, which holds crmObj's account id on both the add and
            // the update path.
            myProfileInfo.mMyProfileID = myProfileData.getProfileId();


            /*
             * 更新名字信息
             */
            ContactInfo.NameInfo nameInfo = myProfileInfo.getNameInfo();
            if (nameInfo == null) {
                nameInfo = new ContactInfo.NameInfo();
                myProfileInfo.setNameInfo(nameInfo);
            }
            // The name is always overwritten, with null parts if the CRM object has none.
            nameInfo.mGivenName = crmObj.getFirstname();
            nameInfo.mFamilyName = crmObj.getSurname();

            /*
             * 更新邮箱信息
             */
            if (!TextUtils.isEmpty(crmObj.getEmail())) {
                // Only the first email is replaced; an empty CRM email keeps the stored emails,
                // and extra stored emails stay as they are.
                if (myProfileInfo.getEmailList() == null || myProfileInfo.getEmailList().size() < 1) {
                    myProfileInfo.addEmail(new ContactInfo.EmailInfo());
                }
                myProfileInfo.getEmailList().get(0).mAddress = crmObj.getEmail();
            }

            /*
             * 更新号码信息
             */
            if (crmObj.getPhones() != null && crmObj.getPhones().size() > 0) {
                // Phones are matched by position. Stored [x, y, z] with CRM [A, B] gives [A, B,
                // z], and z is marked deleted below. Stored [x] with CRM [A, B, C] gives [A, B,
                // C]. A null CRM entry leaves its position as it was.
                for (int i = 0; i < crmObj.getPhones().size(); i++) {
                    PhoneObject phoneObj = crmObj.getPhones().get(i);
                    if (phoneObj != null) {
                        // With no list yet, a blank phone is added so that position 0 can be
                        // written straight away.
                        if (myProfileInfo.getPhoneList() == null) {
                            myProfileInfo.addPhone(new ContactInfo.PhoneInfo());
                        }
                        if (myProfileInfo.getPhoneList().size() < i + 1) {
                            ContactInfo.PhoneInfo phone = new ContactInfo.PhoneInfo();
                            phone.mNumber = phoneObj.getNumber();
                            myProfileInfo.addPhone(phone);
                        } else {
                            myProfileInfo.getPhoneList().get(i).mNumber = phoneObj.getNumber();
                        }
                    }
                }
            }
            if (myProfileInfo.getPhoneList() != null) {

                // mark the phones beyond the crm phone count as deleted
                int crmPhoneCount = crmObj.getPhones() != null ? crmObj.getPhones().size() : 0;
                // Positions from the CRM phone count onward are marked deleted. On the update path
                // editContact then drops them; the add path passes the list to addMyProfile
                // without pruning.
                for (int i = crmPhoneCount; i < myProfileInfo.getPhoneList().size(); i++) {
                    if (myProfileInfo.getPhoneList().get(i) != null) {
                        myProfileInfo.getPhoneList().get(i).mIsDeleted = true;
                    }
                }
            }

            // isAdd is true only when no profile existed for the account id.
            if (isAdd) {
                Log.d(TAG, "add my profile:" + myProfileData);
                addMyProfile(realm, myProfileInfo);
            } else {
                Log.d(TAG, "update my profile:" + myProfileData);
                editMyProfile(realm, myProfileInfo);
            }


        }
    }



    /**
     * 添加my profile.
     *
     * @param myProfileInfo
     */
    public void addMyProfile(Realm realm, ContactInfo myProfileInfo) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactRealmControl.addMyProfile(realm, myProfileInfo);
    }

    public void updateMyProfileData(Realm realm, MyProfileData myProfileData, String pinCode, boolean isTouchIDEnabled, String usedFor) {
        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactRealmControl.updateMyProfileData(realm, myProfileData, pinCode, isTouchIDEnabled, usedFor);
    }

    public MyProfileData getMyProfileForCurrAccount(Realm realm) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        MyProfileData myProfileData = null;

        // -1 means no account could be resolved; null is then returned without a query.
        long currAccountId = getCurrAccountID(realm);

        if (currAccountId != -1) {
            myProfileData = ContactRealmControl.getMyProfileById(realm, currAccountId);
        }

        return myProfileData;
    }

    public ContactData getMyContactForCurrAccount(Realm realm) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        ContactData contactData = null;
        // Null when there is no current account or profile; otherwise the profile's linked contact
        // row, which may itself be null.
        MyProfileData myProfileInfo = getMyProfileForCurrAccount(realm);

        if (myProfileInfo != null) {
            contactData = myProfileInfo.getMyContactData();
        }

        return contactData;
    }

    public ContactInfo getMyContactInfo(Realm realm) {

        ContactInfo myContactInfo = null;
        ContactData myProfileContactData = getMyContactForCurrAccount(realm);

        if (myProfileContactData != null) {
            // myContactInfo is still null here, so the converter receives null as its second
            // argument.
            myContactInfo = setMyProfileContactInfo(myProfileContactData, myContactInfo);
        }

        return myContactInfo;
    }

    public ContactInfo setMyProfileContactInfo(ContactData contactData, ContactInfo myContactInfo) {

        // Null contactData gives null; otherwise the converter's result, with myContactInfo passed
        // as its second argument.
        if (contactData == null) {
            return null;

        } else {
            return RealmContactObjectSwitcher.getContactInfoFromContactData(contactData, myContactInfo, false);
        }

    }

    /**
     * 根据crm帐号id获取Profile对应的信息
     *
     * @param accountIdInCrm
     */
    public MyProfileData getMyProfileById(Realm realm, long accountIdInCrm) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        return ContactRealmControl.getMyProfileById(realm, accountIdInCrm);
    }

    public void editMyProfile(Realm realm, ContactInfo contactInfoObj) {
        // The profile is saved through editContact, so items marked mIsDeleted are pruned before
        // saving.
        editContact(realm, contactInfoObj);
    }

    /**
     * @param realm
     * @brief 获取PIN码
     */
    public String getPinCodeForCurrAccount(Realm realm) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        String pinCode = null;

        MyProfileData theMyProfileData = null;

        // The PIN is null when no account id resolves or no profile exists.
        long currAccountId = getCurrAccountID(realm);
        if (currAccountId != -1) {
            theMyProfileData = ContactRealmControl.getMyProfileById(realm, currAccountId);
        }
        if (theMyProfileData != null) {
            pinCode = theMyProfileData.getPinCode();
        }

        return pinCode;
    }


    /**
     * @brief 保存PIN码
     */
    public void savePinCodeForCurrAccount(Realm realm, String pinCode) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        MyProfileData theMyProfileData = null;

        long currAccountId = getCurrAccountID(realm);
        if (currAccountId != -1) {
            theMyProfileData = ContactRealmControl.getMyProfileById(realm, currAccountId);
        }
        // Without a profile the PIN is not saved and only a log line is written; the caller gets
        // no failure signal.
        if (theMyProfileData != null) {
            ContactRealmControl.savePinCode(realm, theMyProfileData, pinCode);
            GLog.d(TAG, "savePinCodeForCurrAccount " + currAccountId);
        } else {
            Log.d(TAG, "Error here, crm or my profile data should not be null here " + currAccountId + " " + theMyProfileData);
        }
    }

    public void savePinCodeByAccountId(Realm realm, long accountId, String pinCode) {

        if (realm == null || (realm.isClosed())) {
            throw new IllegalArgumentException("realm should not be null");
        }

        MyProfileData theMyProfileData = null;

        // An account id of -1 is treated as none and nothing is saved; a missing profile is also
        // skipped without error.
        if (accountId != -1) {
            theMyProfileData = ContactRealmControl.getMyProfileById(realm, accountId);
        }

        if (theMyProfileData != null) {
            ContactRealmControl.savePinCode(realm, theMyProfileData, pinCode);
        }

        Log.d(TAG, "savePinCodeByAccountId " + accountId + " " + theMyProfileData);
    }

    /**
     * @brief 获取AccountId
     */
    private long getCurrAccountID(Realm realm) {
        // The preference value is tried first. -1 there means unset, so the stored CRM object's
        // account id is used instead, and -1 is returned if that is missing too.
        long theAccountId = LocalPreferences.getCurrAccountID();
        GLog.d(TAG, "getCurrAccountID for preference: " + theAccountId);

        if (theAccountId == -1) {
            theAccountId = getAccountIdFromCrm(realm);
        }
        return theAccountId;
    }

    /**
     * 尝试从Crm列表内获取AccountId
     */
    private long getAccountIdFromCrm(Realm realm) {
        // Starts at -1, the same value every caller tests for as no account.
        long accountID = -1;
        CRMObject obj = ServerDataRealmControl.getCRMObject(realm);
        if (obj != null) {
            accountID = obj.getAccount_id();
        }
        return accountID;
    }
    //-----------------------------------------My Profile End-----------------------------------------------------

}
