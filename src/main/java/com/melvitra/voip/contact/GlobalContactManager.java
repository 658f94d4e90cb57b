/*
 * Gives one entry point to the contact data by combining a manager for the system contacts, which
 * needs read or write contacts permission, with a local manager backed by Realm. Reads take
 * contact details from the system side and then overlay the favorite flags stored locally; writes
 * go to the system side when permission allows and to the local store for the user's own profile
 * and for favorite and star data. Listener registration and notify switching are passed on to both
 * managers together.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PermissionManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * initial Basic things, such as loadBasicData, which is high-level api
 */
public class GlobalContactManager {

    private static final String TAG = "GlobalContactManager";

    public static final int DATA_SYNC_DELAY = 2 * 1000;
    /**
     * Values stored in ContactInfo.mStarred; the favorite popup sets them on confirm.
     */
    public static final int NO_STARRED = 0;
    public static final int STARRED = 1;

    private Handler mRunnableHandler;
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static GlobalContactManager mMe;

    private GlobalContactManager() {
        // A Handler created without a Looper binds to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one, such as the main thread.
        mRunnableHandler = new Handler();
    }

    public static GlobalContactManager getInstance() {
        if (mMe == null) {
            mMe = new GlobalContactManager();
        }
        return mMe;
    }

    /**
     * init get BaseContactInfos from System
     */
    public void loadBasicInfos(Realm realm, AppCompatActivity context) {// TODO: should be synchronize
        // should always register dataChangeListener
        setDataChangeNotifyAbility(true);
        // The local data loads in every case; the system contacts load only when read permission
        // is granted.
        LocalContactManager.getInstance().loadBasicInfos(realm);
        if (PermissionManager.checkReadContactPermission()) {
            SystemContactManager.getInstance().loadBasicInfos(context, realm);
        }
    }

    /**
     * Only the in-memory caches of both managers are cleared.
     */
    public void clearCache() {
        GLog.d(TAG, "clearCache ");

        SystemContactManager.getInstance().reset();
        LocalContactManager.getInstance().reset();
    }

    /**
     * Clears both caches before reloading, so the reload fills them anew.
     */
    public void reset(Realm realm, AppCompatActivity context) {
        GLog.d(TAG, "reset");
        clearCache();
        loadBasicInfos(realm, context);
    }

    public void removeDeletedInAppItems(Realm realm, ArrayList<ContactInfo> dataSet) {
    }

    public void removeDeletedInAppItems(Realm realm, HashMap<String, ContactInfo> dataMap) {
    }

    public void addDataChangeListener(ContactDataChangeListener dataChangeListener) {
        SystemContactManager.getInstance().addDataChangeListener(dataChangeListener);
        LocalContactManager.getInstance().addDataChangeListener(dataChangeListener);
    }

    public void removeDataChangeListener(ContactDataChangeListener dataChangeListener) {
        SystemContactManager.getInstance().removeDataChangeListener(dataChangeListener);
        LocalContactManager.getInstance().removeDataChangeListener(dataChangeListener);
    }

    public void setDataChangeNotifyAbility(boolean ableBroadCastChangeListener) {
        SystemContactManager.getInstance().setDataChangeNotifyAbility(ableBroadCastChangeListener);
        LocalContactManager.getInstance().setDataChangeNotifyAbility(ableBroadCastChangeListener);
    }

    /**
     * Callers pass whether the contact is from the local database: those come from the local
     * cache (which leaves out the user's own profile), the others from the system cache, which
     * needs read permission.
     */
    public ContactInfo getContactInfoFromCache(Realm realm, String contactId, boolean isMyProfile) {
        // Without read permission a contact that is not the profile gives null; the profile is
        // looked up only in the local cache.
        ContactInfo contactInfo = null;
        if (PermissionManager.checkReadContactPermission() && !isMyProfile) {
            contactInfo = SystemContactManager.getInstance().getContactInfoFromCache(contactId); // from cache directly
        } else if (isMyProfile) {
            contactInfo = LocalContactManager.getInstance().getContactInfoFromCache(contactId);
        }
        // Favorite flags from the local store are copied onto the phones and emails of the found
        // contact.
        if (contactInfo != null) {
            LocalContactManager.getInstance().updateFavoriteItemsInPhones(contactInfo.getPhoneList());
            LocalContactManager.getInstance().updateFavoriteItemsInEmails(contactInfo.getEmailList());
        }
        return contactInfo;
    }

    /**
     * Numbers come from the system contacts, and favorite flags from the local store are applied
     * before returning.
     */
    public ArrayList<ContactInfo.PhoneInfo> getPhoneListByContactId(Context context, String contactId) {
        ArrayList<ContactInfo.PhoneInfo> phoneList = SystemContactManager.getInstance().getPhoneListByContactId(context, contactId);
        LocalContactManager.getInstance().updateFavoriteItemsInPhones(phoneList);
        return phoneList;
    }

    /**
     * Saves only the contact's starred value to the local store; the favorite count argument is
     * not read and the result is true in every case.
     */
    public boolean updateContactFavorite(Context context, Realm realm, ContactInfo contactInfo, int favoriteItemCount) {
        Log.d(TAG, "updateContactFavorite " + contactInfo.toString() + " " + contactInfo.mStarred);
        LocalContactManager.getInstance().setContactStarredStatus(realm, contactInfo.mContactID, contactInfo.mStarred);
        if (PermissionManager.checkWriteContactPermission()) {
        }
        return true;
    }

    /**
     * System details are loaded first and the local favorite items are then applied to that
     * result.
     */
    public ContactInfo getContactDetailInfo(Context context, Realm realm, Cursor contactCursor, ContactInfo contactInfo) {
        ContactInfo _contactInfo = SystemContactManager.getInstance().getContactDetailInfo(context, contactCursor, contactInfo);
        _contactInfo = LocalContactManager.getInstance().getFavoriteItemsForContact(realm, _contactInfo);
        return _contactInfo;
    }

    /**
     * Without write permission nothing is changed and true is returned. The returned value
     * reflects the system deletion in the two branches that perform one; the other branch leaves
     * it true.
     */
    public boolean deleteContact(Context context, Realm realm, String contactId, int deleteFrom/* contact deleting event from*/) {
        Log.d(TAG, "deleteContactByContactId " + contactId + " " + deleteFrom);
        boolean flag = true;
        if (PermissionManager.checkWriteContactPermission()) {
            // Deletes the system contact and the favorite items stored for its id.
            if (deleteFrom == 2) {
                flag = SystemContactManager.getInstance().deleteContactByContactId(context, contactId);
                LocalContactManager.getInstance().removeFavoriteItemsByContactId(realm, contactId);
            } else if (deleteFrom == 1) {
                // A copy of the contact is saved locally before the system contact is deleted,
                // then the local record is marked as kept for the app only.
                ContactInfo keptInfo = SystemContactManager.getInstance().getContactInfoById(context, contactId, true);
                if (keptInfo != null) {
                    // keyed by its id on the phone, so each kept contact has a row of its own
                    keptInfo = new ContactInfo(keptInfo);
                    keptInfo.mRawContactID = contactId;
                    LocalContactManager.getInstance().addContact(realm, keptInfo);
                }
                flag = SystemContactManager.getInstance().deleteContactByContactId(context, contactId);
                LocalContactManager.getInstance().setContactOnlyForApp(realm, contactId);
            } else {
                // The system contact is left untouched; the contact is marked deleted in the local
                // store and its id recorded as a deleted system contact.
                LocalContactManager.getInstance().fakeDeleteContactByContactId(realm, contactId);
                LocalContactManager.getInstance().addDeletedSystemContact(realm, contactId);
            }
        }
        return flag;
    }

    public boolean addContact(Context context, Realm realm, ContactInfo contactInfo, boolean isMyProfile) {
        boolean flag = true;
        if (PermissionManager.checkWriteContactPermission()) {
            // Without write permission nothing is added and true is returned.
            flag = SystemContactManager.getInstance().addContact(context, contactInfo, isMyProfile);
        }
        return flag;
    }

    public boolean editContact(Context context, Realm realm, ContactInfo contactInfo, boolean myProfile, boolean isDirect) {
        boolean flag = true;
        // Other contacts go to the system side only with write permission, else nothing changes
        // and true is returned; the profile is edited only in the local store.
        if (PermissionManager.checkWriteContactPermission() && !myProfile) {
            flag = SystemContactManager.getInstance().editContact(context, contactInfo, myProfile, isDirect);
        } else if (myProfile) {
            LocalContactManager.getInstance().editContact(realm, contactInfo);
        }
        return flag;
    }

    public ContactInfo getContactInfoByPhoneNumber(String phoneNumber) {
        // Looked up only in the system manager's data; local favorite flags are not applied.
        ContactInfo contactInfo = SystemContactManager.getInstance().getContactInfoByPhoneNumber(phoneNumber);
        return contactInfo;
    }

    /**
     * Implemented by screens that redraw when either manager reports changed contact data.
     */
    public interface ContactDataChangeListener {
        void notifyContactDataChange();
    }

    /**
     * Applies one system contact change to the local store. Add and edit use a raw contact id to
     * reload the contact from the system; delete uses a contact id and only marks it deleted
     * locally.
     */
    private class DataSyncRunnable implements Runnable {
        protected static final int ADD_CONTACT_BY_RAW_CONTACT_ID = 0;
        protected static final int EDIT_CONTACT_BY_RAW_CONTACT_ID = 1;
        protected static final int DELETE_CONTACT_BY_CONTACT_ID = 2;

        private Context mContext;
        private int mOperation; // 0 add, 1 edit, 2 delete
        private String mId; // raw id or contact id, depend on the operation

        protected DataSyncRunnable(Context context, int operation, String idWithRawOrContact) {
            mContext = context;
            mOperation = operation;
            mId = idWithRawOrContact;
        }

        @Override
        public void run() {
            GLog.d(TAG, "DataSyncRunnable " + mOperation + " " + mId);
            // Each run opens its own Realm instance and closes it at the end, so it can run on any
            // thread; without read permission it opens and closes the instance without changing
            // anything.
            Realm realm = Realm.getDefaultInstance();
            ContactInfo contactInfo;
            if (PermissionManager.checkReadContactPermission()) {
                switch (mOperation) {
                    case ADD_CONTACT_BY_RAW_CONTACT_ID:
                        contactInfo = SystemContactManager.getInstance().getContactByRawContactId(mContext, mId);
                        LocalContactManager.getInstance().addContact(realm, contactInfo);
                        break;
                    case EDIT_CONTACT_BY_RAW_CONTACT_ID:
                        contactInfo = SystemContactManager.getInstance().getContactByRawContactId(mContext, mId);
                        LocalContactManager.getInstance().editContact(realm, contactInfo);
                        break;
                    case DELETE_CONTACT_BY_CONTACT_ID:
                        LocalContactManager.getInstance().fakeDeleteContactByContactId(realm, mId);
                        break;
                }
            }
            realm.close();
        }
    }
}
