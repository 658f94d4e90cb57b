/*
 * Reconciles contacts between the app's Realm store and the system contacts provider, run as an
 * IntentService. syncContactWithSystemDB opens the shared mRealm and turns off change
 * notifications. It then runs syncWithSystemDatabase followed by syncWithLocalDatabase, and in a
 * finally block turns notifications back on and closes mRealm. Both steps work from a map of
 * copied contacts keyed by raw contact ID. The first step deletes local records whose system
 * contact is gone or differs from the copy. The second pushes local adds, edits, star changes and
 * deletions toward the system side. ContactCompare decides when two ContactInfo snapshots count as
 * the same.
 */
package com.melvitra.voip.contact;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.db.contact.ContactRealmControl;
import com.melvitra.voip.db.contact.PrimaryIdControl;
import com.melvitra.voip.db.contact.RealmContactObjectSwitcher;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactSyncService extends IntentService {
    public static final int INTENT_NONE = 0;
    public static final int INTENT_COPY_LOCAL_CONTACT = 1;
    public static final int INTENT_SYNC_WITH_SYSTEM = 2;
    public static final String EXTRA_SYNC_SERVICE_OPERATION = "extra_operation";

    private static final String TAG = "ContactSyncService";

    /**
     * Realm instance shared by the sync helpers; it is opened and closed inside
     * syncContactWithSystemDB, so the helpers may use it only between those two points and must
     * not keep it.
     */
    protected Realm mRealm;

    /**
     * The name given to IntentService is used for its worker thread.
     */
    public ContactSyncService() {
        super("ContactSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    private void startCopyMutualContacts() {
        Log.d(TAG, "startCopyMutualContacts ");
    }

    private void syncContactWithSystemDB() {
        Log.d(TAG, "syncContactWithSystemDB ");

        // Opened before the try, so the finally block can always close it, even when a sync step
        // throws.
        mRealm = Realm.getDefaultInstance();

        // suppress data change notifications while syncing
        GlobalContactManager.getInstance().setDataChangeNotifyAbility(false);
        try {

        // Starts empty here, so syncWithSystemDatabase skips its loop. In syncWithLocalDatabase,
        // every live, non-app-only local contact then finds no copy and takes the added-contact
        // path.
        HashMap<String, ContactInfo> copyContactInfos = new HashMap<>();
        // Local contacts are read before either step runs, so both passes compare against the
        // store as it was before any deletes they make.
        HashMap<String, ContactInfo> localContactInfos = getAllLocalContacts();

        syncWithSystemDatabase(copyContactInfos);

        syncWithLocalDatabase(localContactInfos, copyContactInfos);

        } finally {
        // Notifications are switched back on even when either sync step throws.
        GlobalContactManager.getInstance().setDataChangeNotifyAbility(true);
        mRealm.close();
        }

        Log.d(TAG, "syncContactWithSystemDB end");
    }

    /**
     * Converts every Realm ContactData row into a ContactInfo keyed by raw contact ID. It returns
     * null, not an empty map, when the store has no rows, and syncWithLocalDatabase accepts that
     * null. If two rows share a raw contact ID, only the later one stays in the map.
     */
    private HashMap<String, ContactInfo> getAllLocalContacts() {
        RealmResults<ContactData> datas = ContactRealmControl.getAllContacts(mRealm);
        HashMap<String, ContactInfo> localContactInfos = null;

        if(datas == null || datas.size() == 0) {
            Log.d(TAG, "syncContactWithSystemDB no any local data");
        } else {
            localContactInfos = new HashMap<>(datas.size());
            for(ContactData data : datas) {
                ContactInfo info = RealmContactObjectSwitcher.getContactInfoFromContactData(data, null, false);
                localContactInfos.put(info.mRawContactID, info);
            }
            Log.d(TAG, "syncContactWithSystemDB local items amount: " + localContactInfos.size());
        }

        return localContactInfos;
    }

    /**
     * For each copied contact, looks up the system contact with the same raw contact ID and
     * decides whether the matching local record must be deleted. A null or empty map does nothing.
     */
    private void syncWithSystemDatabase(HashMap<String, ContactInfo> copyContactInfos) {
        // Lookups use this default instance while the deletes go through mRealm; the instance is
        // closed when the walk ends.
        Realm realm = Realm.getDefaultInstance();
        try {

        if(copyContactInfos != null && copyContactInfos.size() > 0) {
            for(ContactInfo copyInfo : copyContactInfos.values()) {
                Log.d(TAG, "syncContactWithSystemDB sync with system for item: " + copyInfo.mRawContactID);

                ContactInfo systemInfo = SystemContactManager.getInstance().getContactByRawContactId(this, copyInfo.mRawContactID);

                // No system contact: absence counts as a deletion only when the copy is live and
                // the local record is neither app-only nor already marked deleted.
                if(systemInfo == null) {
                    if(copyInfo.mIsDeleted == false) {
                        ContactData localInfo = ContactRealmControl.getContactByRawContactId(realm, copyInfo.mRawContactID);

                        if (localInfo != null && localInfo.isOnlyForApp() == false && localInfo.isDeleted() == false) {
                            Log.d(TAG, "syncContactWithSystemDB sync with system, deleted from system: " + copyInfo.mRawContactID);

                            LocalContactManager.getInstance().deleteContactByRawContactId(this, mRealm, (localInfo.getRawContactId()));
                        }
                    }
                } else {
                    // A system contact that differs from the copy causes the local record to be
                    // deleted rather than updated; the deleted and app-only flags are not checked
                    // on this path.
                    if(ContactCompare.isSame(systemInfo, copyInfo) == false) {
                        ContactData localInfo = ContactRealmControl.getContactByRawContactId(realm, copyInfo.mRawContactID);

                        if(localInfo != null) {
                            Log.d(TAG, "syncContactWithSystemDB sync with system, edited from system: " + copyInfo.mRawContactID);

                            LocalContactManager.getInstance().deleteContactByRawContactId(this, mRealm, (localInfo.getRawContactId()));
                        }
                    }
                }
            }
        }
        } finally {
            realm.close();
        }
    }

    /**
     * First pass: each local contact is matched to the copy with its raw contact ID. A local
     * contact with no copy is deleted and re-added through GlobalContactManager, while a matched
     * pair pushes an edit, star change or deletion to the system. Each matched copy is removed
     * from copyContactInfos, so the second pass sees only copies with no local contact.
     */
    private void syncWithLocalDatabase(HashMap<String, ContactInfo> localContactInfos, HashMap<String, ContactInfo> copyContactInfos) {
        if(localContactInfos != null && localContactInfos.size() > 0) {
            for(ContactInfo localInfo : localContactInfos.values()) {
                ContactInfo copyInfo = null;

                if(copyContactInfos != null) {
                    copyInfo = copyContactInfos.get(localInfo.mRawContactID);
                }

                Log.d(TAG, "syncContactWithSystemDB sync with local for item: " + localInfo.mRawContactID);

                if (copyInfo == null) {
                    if(localInfo.mIsDeleted == false && localInfo.mIsOnlyForApp == false) {
                        Log.d(TAG, "syncContactWithSystemDB sync with local, added contact: " + localInfo.mRawContactID);

                        LocalContactManager.getInstance().deleteContactByRawContactId(this, mRealm, localInfo.mRawContactID);

                        GlobalContactManager.getInstance().addContact(this, mRealm, localInfo, false);
                    }
                } else {
                    GLog.d(TAG, "syncContactWithSystemDB sync with local for item: " + localInfo.mRawContactID + " isDelete:" + localInfo.mIsDeleted + " isOnlyForApp:" + localInfo.mIsOnlyForApp);

                    // A copy already marked deleted triggers nothing here, but it is still removed
                    // from copyContactInfos below.
                    if(copyInfo.mIsDeleted == false) {
                        if (localInfo.mIsDeleted == false && localInfo.mIsOnlyForApp == false) {
                            // ContactCompare ignores mStarred, so a star-only change falls through
                            // to the else-if and updates just the starred state in the system.
                            if (ContactCompare.isSame(copyInfo, localInfo) == false) {
                                // Raw contact IDs that PrimaryIdControl reports as local primary
                                // IDs are skipped for edits and deletions, here and in the later
                                // loops.
                                if(PrimaryIdControl.isLocalPrimaryId(localInfo.mRawContactID) == false) {
                                    Log.d(TAG, "syncContactWithSystemDB sync with local, edited contact: " + localInfo.mRawContactID);

                                    GlobalContactManager.getInstance().editContact(this, mRealm, localInfo, false, false);
                                }
                            } else if (copyInfo.mStarred != localInfo.mStarred) {
                                Log.d(TAG, "syncContactWithSystemDB sync with local, change favorite status: " + localInfo.mRawContactID);

                                SystemContactManager.getInstance().updateContactStarredStatus(this, localInfo);
                            }
                        } else {
                            // The local record is deleted or app-only while the copy is live, so
                            // the system contact is deleted.
                            if (PrimaryIdControl.isLocalPrimaryId(localInfo.mRawContactID) == false) {
                                Log.d(TAG, "syncContactWithSystemDB sync with local, deleted contact: " + localInfo.mRawContactID);

                                SystemContactManager.getInstance().deleteContactByRawContactId(this, localInfo.mRawContactID);
                            }
                        }
                    }

                    // The loop iterates localContactInfos, not this map, so removing here does not
                    // disturb it; copyInfo is non-null only when copyContactInfos is.
                    copyContactInfos.remove(copyInfo.mRawContactID);
                }
            }
        }

        if(copyContactInfos != null && copyContactInfos.size() > 0) {
            for(ContactInfo copyInfo : copyContactInfos.values()) {
                // These copies had no local contact at all; a live, non-app-only copy whose ID is
                // not a local primary ID is deleted from the system.
                if(copyInfo.mIsOnlyForApp == false && copyInfo.mIsDeleted == false && PrimaryIdControl.isLocalPrimaryId(copyInfo.mRawContactID) == false) {
                    Log.d(TAG, "syncContactWithSystemDB sync with local, totally deleted contact: " + copyInfo.mRawContactID);

                    SystemContactManager.getInstance().deleteContactByRawContactId(this, copyInfo.mRawContactID);
                }
            }
        }
    }

    /**
     * Equality rules for the sync. Two contacts match when contact ID, raw contact ID, name,
     * organization and phone numbers all match; flags such as mStarred and mIsDeleted are not
     * compared.
     */
    public static class ContactCompare {
        private static boolean isSame(ContactInfo info1, ContactInfo info2) {
            boolean isEqual = false;

            GLog.d(TAG, "isSame:\n " + info1 + "\n" + info2);
            // The same reference, two nulls included, is equal and one null is not; fields are
            // checked in order and the first mismatch ends the chain.
            if(info1 == info2) {
                isEqual = true;
            } else  if(info1 != null && info2 != null) {
                if(isSame(info1.mContactID, info2.mContactID)) {
                    if(isSame(info1.mRawContactID, info2.mRawContactID)) {
                        if(isSame(info1.getNameInfo(), info2.getNameInfo())) {
                            if(isSame(info1.getOrganizationInfo(), info2.getOrganizationInfo())) {
                                isEqual = isSame(info1.getPhoneList(), info2.getPhoneList());
                            }
                        }
                    }
                }
            }

            return isEqual;
        }

        /**
         * Same reference or two nulls is equal, one null is not; otherwise given, family and
         * middle names must each match exactly, case included.
         */
        private static boolean isSame(ContactInfo.NameInfo info1, ContactInfo.NameInfo info2) {
            boolean isEqual = true;

            if(info1 != info2) {
                if (info1 != null && info2 != null) {
                    if (isSame(info1.mGivenName, info2.mGivenName) == false ||
                            isSame(info1.mFamilyName, info2.mFamilyName) == false ||
                            isSame(info1.mMiddleName, info2.mMiddleName) == false) {

                        isEqual = false;
                    }
                } else {
                    isEqual = false;
                }
            }

            return isEqual;
        }

        /**
         * Same null handling as names; company, title and department must each match exactly.
         */
        private static boolean isSame(ContactInfo.OrganizationInfo info1, ContactInfo.OrganizationInfo info2) {
            boolean isEqual = true;

            if(info1 != info2) {
                if (info1 != null && info2 != null) {
                    if (isSame(info1.mCompany, info2.mCompany) == false ||
                            isSame(info1.mTitle, info2.mTitle) == false ||
                            isSame(info1.mDepartment, info2.mDepartment) == false) {

                        isEqual = false;
                    }
                } else {
                    isEqual = false;
                }
            }

            return isEqual;
        }

        /**
         * Compares phone lists as multisets of mNumber, ignoring order and any other PhoneInfo
         * field. Counts built from info1 are decremented by info2, and a missing number or any
         * non-zero leftover means unequal. Example: [A, A, B] against [A, B, B] counts A:2, B:1,
         * ends at A:1, B:-1, so false.
         */
        private static boolean isSame(ArrayList<ContactInfo.PhoneInfo> info1, ArrayList<ContactInfo.PhoneInfo> info2) {
            boolean isEqual = true;

            if(info1 != info2) {
                if (info1 != null && info2 != null) {
                    if (info1.size() == info2.size()) {
                        HashMap<String, Integer> set = new HashMap<>();
                        for (ContactInfo.PhoneInfo info : info1) {
                            String key = info.mNumber;
                            // A null number is a valid HashMap key, so null numbers are counted
                            // like any other.
                            int amount = set.get(key) == null ? 1 : set.get(key) + 1;

                            set.put(info.mNumber, amount);
                        }

                        for (ContactInfo.PhoneInfo info : info2) {
                            String key = info.mNumber;

                            if (set.containsKey(key) == false) {
                                isEqual = false;
                                break;
                            } else {
                                set.put(key, set.get(key) - 1);
                            }
                        }

                        for (Integer integer : set.values()) {
                            if (integer != 0) {
                                isEqual = false;
                                break;
                            }
                        }

                    } else {
                        isEqual = false;
                    }
                } else {
                    isEqual = false;
                }
            }

            return isEqual;
        }

        /**
         * Exact, case-sensitive match where two nulls are equal and one null is not.
         */
        private static boolean isSame(String info1, String info2) {
            boolean isEqual = false;

            if(info1 == info2) {
                isEqual = true;
            } else if(info1 != null && info2 != null) {
                isEqual = info1.equals(info2);
            }

            return isEqual;
        }
    }
}
