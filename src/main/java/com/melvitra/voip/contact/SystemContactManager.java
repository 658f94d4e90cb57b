/*
 * Reads and writes the device's system address book through the Android ContactsContract provider,
 * and keeps a process-wide in-memory map of contact summaries keyed by contact id. loadBasicInfos
 * fills that map from two cursor loaders that share one callback, then notifies registered
 * listeners and asks GlobalContactManager to drop app items for vanished contacts. The cache
 * getters and number lookups read that map, and reset discards it. Writes build a list of
 * ContentProviderOperation objects through per-kind row helpers and submit each list in a single
 * applyBatch call. Readers dispatch each Data row on its MIME type to a per-kind parser that fills
 * a ContactInfo.
 */
package com.melvitra.voip.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.voip.db.contact.PrimaryIdControl;
import com.melvitra.voip.utils.ContactPhotoUtils;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.PhoneNumberUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state lives in the single instance that getInstance returns, except the listener list, which
 * is a static field. No field is guarded by a lock or marked volatile, so nothing here coordinates
 * access from several threads.
 */
public class SystemContactManager{
    private static final String TAG = SystemContactManager.class.getSimpleName();

    /**
     * Created lazily by getInstance on the first call. The private constructor ensures no other
     * code can make a second instance.
     */
    private static SystemContactManager mMe;

    //Primary
    public static final int NO_PRIMARY = 0;
    /**
     * Integer flags 0 and 1. These are the same values the phone and email readers copy from the
     * provider's IS_PRIMARY column into mIsPrimary.
     */
    public static final int PRIMARY = 1;

    /**
     * Raised as soon as loadBasicInfos registers its loaders, not when they finish. A second call
     * made while loading therefore returns early. Only reset lowers it again.
     */
    private boolean mIsBasicInfoLoaded = false;
    /**
     * Maps a contact id to its summary ContactInfo. It is null until the first loadBasicInfos and
     * again after reset. Most readers treat null as "no cache" and either query the provider or
     * return null.
     */
    private HashMap<String, ContactInfo> mNameAndPhoneCache;
    /**
     * Starts false, so notifyListener stays silent until setDataChangeNotifyAbility(true) is
     * called.
     */
    private boolean mIsDataChangeNotifyEnabled;

    /**
     * Contacts-table columns used by getContactInfoById. Every reader in this class looks columns
     * up by name with getColumnIndex, so it does not depend on the numbered positions noted beside
     * each entry.
     */
    public static final String[] CONTACT_ROW_PROJECTION = {
            ContactsContract.Contacts._ID,              //0
            ContactsContract.Contacts.DISPLAY_NAME,     //1
            ContactsContract.Contacts.PHOTO_URI,        //2
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,//3
            ContactsContract.Contacts.STARRED,          //4
            ContactsContract.Contacts.LOOKUP_KEY,       //5
    };

    /**
     * Smallest contacts-level projection: id, starred flag and lookup key, with no name or photo
     * columns.
     */
    public static final String[] CONTACT_STARRED_PROJECTION = {
            ContactsContract.Contacts._ID,              //0
            ContactsContract.Contacts.STARRED,          //1
            ContactsContract.Contacts.LOOKUP_KEY,       //2
    };

    /**
     * Projection for the provider query in getPhoneListByContactId. It holds every column
     * getPhoneInfoFromCursor reads (raw contact id, data id, number, type, label and primary
     * flag), so that parser works on this cursor as is.
     */
    public static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
    };

    /**
     * Wide Data-table projection covering every kind updateContactInfoByCursor handles;
     * getContactByRawContactId queries with it. The kind-specific names are aliases over the
     * shared generic data columns, so a value means what its name says only on rows of the
     * matching MIME type. That is why parsing is always chosen by MIMETYPE.
     */
    public static final String[] DATA_ROW_PROJECTION = {
            ContactsContract.Data.CONTACT_ID,                   //0
            ContactsContract.Data.RAW_CONTACT_ID,               //1
            ContactsContract.Data._ID,                          //2
            ContactsContract.Data.MIMETYPE,                     //3
            //NAME
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,   //4
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,     //5
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,    //6
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,    //7
            //PHONE
            ContactsContract.CommonDataKinds.Phone.NUMBER,  //8
            ContactsContract.CommonDataKinds.Phone.TYPE,    //9
            ContactsContract.CommonDataKinds.Phone.LABEL,   //10
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,  //11
            //PHOTO
            ContactsContract.CommonDataKinds.Photo.PHOTO_URI,   //12
            ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI, //13
            //EMAIL
            ContactsContract.CommonDataKinds.Email.DATA,    //14
            ContactsContract.CommonDataKinds.Email.TYPE,    //15
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY,  //16
            //ADDRESS
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,    //17
            ContactsContract.CommonDataKinds.StructuredPostal.STREET,               //18
            ContactsContract.CommonDataKinds.StructuredPostal.CITY,                 //19
            ContactsContract.CommonDataKinds.StructuredPostal.REGION,               //20
            ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,              //21
            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,             //22
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE,                 //23
            //ORG
            ContactsContract.CommonDataKinds.Organization.COMPANY,  //24
            ContactsContract.CommonDataKinds.Organization.TITLE,    //25
            //NOTE
            ContactsContract.CommonDataKinds.Note.NOTE, //26
            //SIP
            ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,    //27
            //WEBSITE
            ContactsContract.CommonDataKinds.Website.URL,           //28
            //IM
            ContactsContract.CommonDataKinds.Im.DATA,               //29
            ContactsContract.CommonDataKinds.Im.PROTOCOL,           //30
            ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,    //31
            //EVENT
            ContactsContract.CommonDataKinds.Event.TYPE,            //32
            ContactsContract.CommonDataKinds.Event.START_DATE,      //33
            ContactsContract.CommonDataKinds.Event.LABEL,           //34
            //RELATION
            ContactsContract.CommonDataKinds.Relation.TYPE,         //35
            ContactsContract.CommonDataKinds.Relation.NAME,         //36
            ContactsContract.CommonDataKinds.Relation.LABEL,        //37
    };


    //Column indexes for projection only to find contactId by number.
    public static final String[] PHONE_LOOKUP_PROJECTION = {
            ContactsContract.PhoneLookup._ID,               //0
            ContactsContract.PhoneLookup.STARRED,           //1
            ContactsContract.PhoneLookup.PHOTO_URI,         //2
            ContactsContract.PhoneLookup.DISPLAY_NAME,      //3
            ContactsContract.PhoneLookup.TYPE,              //4
            ContactsContract.PhoneLookup.NUMBER,            //5
    };

    // projection for loading only name, phone, email and organization information.
    public static final String[] DATA_NAME_PHONE_COMPANY_PROJECTION = {
            ContactsContract.Data.CONTACT_ID,                   //0
            ContactsContract.Data.RAW_CONTACT_ID,               //1
            ContactsContract.Data._ID,                          //2
            ContactsContract.Data.MIMETYPE,                     //3
            //NAME
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,   //4
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,     //5
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,    //6
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,    //7
            //PHONE
            ContactsContract.CommonDataKinds.Phone.NUMBER,  //8
            ContactsContract.CommonDataKinds.Phone.TYPE,    //9
            ContactsContract.CommonDataKinds.Phone.LABEL,   //10
            ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,  //11
            //EMAIL
            ContactsContract.CommonDataKinds.Email.DATA,    //12
            ContactsContract.CommonDataKinds.Email.TYPE,    //13
            ContactsContract.CommonDataKinds.Email.LABEL,   //14
            //ORG
            ContactsContract.CommonDataKinds.Organization.COMPANY,  //15
            ContactsContract.CommonDataKinds.Organization.TITLE,    //16
    };

    // projection for loading raw contacts
    public static final String[] RAW_CONTACT_PROJECTION = {
            ContactsContract.RawContacts.CONTACT_ID,                   //0
            ContactsContract.RawContacts._ID,                          //1
            ContactsContract.RawContacts.ACCOUNT_TYPE,                 //2
            ContactsContract.RawContacts.ACCOUNT_NAME,                 //3

    };

    /**
     * DataChangeNotify
     */
    public static ArrayList<GlobalContactManager.ContactDataChangeListener> mListeners;


    private SystemContactManager(){

    }

    public static SystemContactManager getInstance(){
        // Lazy creation with no locking. The first caller creates the instance and every later
        // call returns that same object.
        if(mMe == null){
            mMe = new SystemContactManager();
        }

        return mMe;
    }


    /**
     * Load and keep system contact basic information into memory.
     * @param activity Activity to start loader.
     */
    public void loadBasicInfos(final AppCompatActivity activity, final Realm realm){
        Log.d(TAG, "loadBasicInfos is already loaded: "+ mIsBasicInfoLoaded);
        // Once the loaders are registered, further calls do nothing until reset clears the flag.
        // This keeps repeated calls from registering the callbacks again.
        if(mIsBasicInfoLoaded){
            return;
        }
        // The flag is set before any data arrives. The cache stays empty until the first loader
        // delivers, and any call made in between still returns here.
        mIsBasicInfoLoaded = true;

        //make cache
        if(mNameAndPhoneCache == null) {
            // Created here, before the callbacks exist, so both loaders put into one shared map.
            // They may finish in either order, and either one can be first to write.
            mNameAndPhoneCache = new HashMap<>();
        }

        // One callback object serves both loaders and tells them apart by id. Loader 0 supplies
        // the starred flag, photo uri and lookup key, and decides which contact ids still exist.
        // Loader 1 supplies Data rows for names, phones, emails and organizations.
        LoaderManager.LoaderCallbacks<Cursor> loader = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Any id other than 0 gets the name/phone/company loader; the code registers only
                // ids 0 and 1.
                if(id == 0){
                    return CursorLoaderManager.getContactDataLoader(activity);
                }else{
                    return CursorLoaderManager.getNamePhoneCompanyLoader(activity);
                }
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                Log.d(TAG, "loadBasicInfos onLadFinished start "+loader.getId()+" "+data+" "+ (data == null ? "null" : String.valueOf(data.getCount()))+" "+mIsDataChangeNotifyEnabled);
                // A null or empty result leaves the cache untouched. No entries are pruned, no
                // listener is notified and GlobalContactManager is not called.
                if(data != null && data.getCount()!= 0){
                    // A LoaderManager can deliver the same cursor object again, already read to
                    // its end, so the cursor is rewound to before its first row before walking it.
                    data.moveToPosition(-1);

                    // Only the loader 1 branch notifies listeners, so starred, photo and
                    // lookup-key updates from loader 0 arrive without a notice. Both branches then
                    // pass the cache to GlobalContactManager.removeDeletedInAppItems with the
                    // Realm given to loadBasicInfos, so that Realm must stay usable for as long as
                    // the loaders can deliver.
                    if(loader.getId() == 0){
                        // Collects every id in this result so that, after the loop, cache entries
                        // missing from it can be dropped. Example: the cache holds ids 4, 7 and 9
                        // and this cursor returns 4 and 9. retainAll on the key-set view then
                        // removes 7, and that also removes its map entry.
                        HashSet<String> loadedIds = new HashSet<>();
                        while (data.moveToNext()){
                            // Loader 0 rows are keyed by the Data._ID column. That value is used
                            // as the map key that loader 1 fills through CONTACT_ID.
                            String contactId = data.getString(data.getColumnIndex(ContactsContract.Data._ID));
                            loadedIds.add(contactId);
                            // Existing entries are updated in place, so names, phones and emails
                            // already filled by loader 1 are kept. Only an id seen for the first
                            // time gets a fresh ContactInfo.
                            ContactInfo contactInfo = mNameAndPhoneCache.get(contactId);
                            if(contactInfo == null){
                                contactInfo = new ContactInfo(contactId, false);
                                mNameAndPhoneCache.put(contactId, contactInfo);
                            }
                            contactInfo.mStarred = data.getInt(data.getColumnIndex(ContactsContract.Data.STARRED));
                            contactInfo.mPhotoUri = data.getString(data.getColumnIndex(ContactsContract.Data.PHOTO_URI));
                            contactInfo.mLookUpKey = data.getString(data.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                        }
                        //drop cached contacts that no longer exist
                        mNameAndPhoneCache.keySet().retainAll(loadedIds);
                    }else{
                        //clear phone and email lists of cached contacts.
                        if(mNameAndPhoneCache != null){
                            // Phones and emails are added one row at a time in the loop below, so
                            // both lists are emptied first and rebuilt from this result alone.
                            // Names and organizations go through setters and are replaced instead.
                            // A ContactInfo whose list is still null keeps it null here.
                            for(ContactInfo contactInfo : mNameAndPhoneCache.values()){
                                if(contactInfo.getPhoneList()!=null){
                                    contactInfo.getPhoneList().clear();
                                }
                                if(contactInfo.getEmailList()!=null){
                                    contactInfo.getEmailList().clear();
                                }
                            }
                        }

                        while (data.moveToNext()){
                            // Loader 1 rows are keyed by CONTACT_ID. If this loader finishes
                            // first, it creates entries that a later loader 0 result prunes when
                            // their ids are absent from it.
                            String contactId = data.getString(data.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                            String mimeType = data.getString(data.getColumnIndex(ContactsContract.Data.MIMETYPE));
                            ContactInfo contactInfo = mNameAndPhoneCache.get(contactId);
                            if(contactInfo == null){
                                contactInfo = new ContactInfo(contactId, false);
                                mNameAndPhoneCache.put(contactId, contactInfo);
                            }
                            // Only name, phone, email and organization rows are read; other MIME
                            // types in the result are skipped. Phone and email parsing gets the
                            // activity so a type code can be turned into a localized label when a
                            // row has no custom label.
                            switch (mimeType){
                                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                                    contactInfo.setNameInfo(getNameInfoFromCursor(data));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                                    contactInfo.addPhone(getPhoneInfoFromCursor(activity, data));
                                    break;
                                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                                    contactInfo.addEmail(getEmailInfoFromCursor(activity, data));
                                    break;
                                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                                    contactInfo.setOrganizationInfo(getOrganizationInfoFromCursor(data));
                                    break;
                            }
                        }

                        //notify contact change
                        notifyListener();
                    }

                    //remove app items whose contacts no longer exist
                    GlobalContactManager.getInstance().removeDeletedInAppItems(realm, mNameAndPhoneCache);

                    Log.d(TAG, "onLadFinished end "+loader.getId()+" "+data.getCount()+" "+mNameAndPhoneCache.size());
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };
        // initLoader reuses a loader already registered under the same id on this activity and
        // attaches this callback to it. If that loader already holds a result, the result is
        // delivered to onLoadFinished.
        activity.getSupportLoaderManager().initLoader(0, null, loader);
        // Registered after id 0, but the order in which the two finish is not fixed. That is why
        // both branches create entries that are missing.
        activity.getSupportLoaderManager().initLoader(1, null, loader);

    }

    /**
     * clear all basic infos.
     */
    public void reset(){
        Log.d(TAG, "reset basic information");
        // Lowering the flag lets the next loadBasicInfos register loaders again.
        mIsBasicInfoLoaded = false;
        if(mNameAndPhoneCache != null){
            //clear each data
            for(ContactInfo contactInfo : mNameAndPhoneCache.values()){
                // clear() runs on every cached ContactInfo. These are the same objects that
                // getContactInfoFromCache and getContactInfoByPhoneNumber hand out, so earlier
                // callers hold these very instances.
                contactInfo.clear();
            }
            //clear map
            mNameAndPhoneCache.clear();
            // The map is set to null, not just emptied. Lookups with a provider path
            // (getPhoneListByContactId, findContactIdByPhoneNumber, getContactInfoById) then query
            // the provider until loadBasicInfos builds a new map.
            mNameAndPhoneCache = null;
        }
    }


    /**
     * DataChangeNotifyApi
     */
    //add Listener
    public void addDataChangeListener(GlobalContactManager.ContactDataChangeListener l){
        // The list is static, so it is shared by every caller, and it is created on first use.
        // Adding the same listener twice registers it twice, and it is then notified twice per
        // change.
        if(mListeners == null){
            mListeners = new ArrayList<GlobalContactManager.ContactDataChangeListener>();
        }

        mListeners.add(l);
    }

    //remove Listener
    public void removeDataChangeListener(GlobalContactManager.ContactDataChangeListener l){
        // Creates the list if missing so remove never runs on null. Removing a listener that was
        // never added does nothing. ArrayList.remove drops only the first of any duplicate
        // registrations.
        if(mListeners == null){
            mListeners = new ArrayList<GlobalContactManager.ContactDataChangeListener>();
        }

        mListeners.remove(l);
    }

    //Notify changed Listener
    public void notifyListener(){
        // Listeners are called in registration order on the caller's thread. Nothing is sent while
        // notification is disabled or before any listener is added. The list is walked with a
        // for-each iterator, so a listener must not add or remove listeners from inside
        // notifyContactDataChange.
        if(mListeners != null && mIsDataChangeNotifyEnabled){
            for(GlobalContactManager.ContactDataChangeListener l : mListeners){
                Log.d(TAG, "notify data changed to "+l);
                l.notifyContactDataChange();
            }
        }
    }

    public void setDataChangeNotifyAbility(boolean isEnable){
        // This only gates notifyListener: the cache keeps updating while notifications are off.
        // Turning it back on does not replay changes made in the meantime.
        this.mIsDataChangeNotifyEnabled = isEnable;
    }

    /**
     * APIs
     */
    public ContactInfo getContactInfoFromCache(String contactId){
        // Returns the live cached object, or null when there is no cache or no entry for the id.
        return mNameAndPhoneCache == null? null :mNameAndPhoneCache.get(contactId);
    }

    public int getStarStatusFromCache(String contactId){
        // Looks the id up twice. An id absent from the map yields 0, the provider's not-starred
        // value.
        return mNameAndPhoneCache.get(contactId)==null? 0: mNameAndPhoneCache.get(contactId).mStarred;
    }

    public static Uri getDataUri(boolean isMyProfile){
        // Profile rows live under Profile.CONTENT_URI, apart from ordinary contacts. Every row
        // helper takes isMyProfile and routes through here to pick the table.
        return isMyProfile ? getMyProfileDataUri(): getContactDataUri();
    }

    public static Uri getContactDataUri(){
        return ContactsContract.Data.CONTENT_URI;
    }

    public static Uri getMyProfileDataUri(){
        // Builds the profile's data directory by appending the Data content directory to
        // Profile.CONTENT_URI.
        return Uri.withAppendedPath(
                ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
    }

    public static Uri getRawContactUri(boolean isMyProfile){
        // Delegates to the no-argument overload below for ordinary contacts, which returns the
        // plain RawContacts uri.
        return isMyProfile ? getMyProfileRawContactUri(): getRawContactUri();
    }

    public static Uri getRawContactUri(){
        return ContactsContract.RawContacts.CONTENT_URI;
    }

    public static Uri getMyProfileRawContactUri(){
        return ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
    }

    /**
     * Add contactInfo.
     * @param context Context
     * @param contactInfo new added contactInfo.
     * @return Whether add is successful.
     */
    public boolean addContact(Context context, ContactInfo contactInfo, boolean isMyProfile){
        Log.d(TAG, "addContact "+contactInfo.toString() +" "+isMyProfile);
        // All inserts go into one batch that applyBatch runs in list order. The raw contact insert
        // must be the first operation, because every data row refers to its result.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //Starred
        int backRefence = operations.size();
        //Insert the contact in the RawContacts table;
        operations.add(ContentProviderOperation.newInsert(getRawContactUri(isMyProfile))
                .withValue(ContactsContract.CommonDataKinds.StructuredName.STARRED, contactInfo.mStarred)
                .build());
        //Name
        ContactInfo.NameInfo nameInfo = contactInfo.getNameInfo();
        // backRefence is 0, the index of the raw contact insert. Each data insert uses
        // withValueBackReference, so at apply time RAW_CONTACT_ID takes the id produced by
        // operation 0. Putting any operation ahead of the raw contact insert would attach every
        // data row to the wrong result.
        if( nameInfo!= null) {
            operations.add(addStructureNameRow(nameInfo, backRefence, isMyProfile));
        }

        //Photo
        ContactInfo.PhotoInfo photoInfo = contactInfo.getPhotoInfo();
        // A photo is queued only when mPhotoUri is non-empty. addPhotoRow then encodes mBitmap if
        // present, or else the image behind that uri.
        if(photoInfo!= null && !TextUtils.isEmpty(photoInfo.mPhotoUri)){
            operations.add(addPhotoRow(context, photoInfo, backRefence, isMyProfile));
        }

        //Phone
        ArrayList<ContactInfo.PhoneInfo> phoneInfoList = contactInfo.getPhoneList();
        // Each list entry becomes its own Data row. Entries are inserted without checking
        // mIsDeleted or mId, so every entry in a list is written.
        if(phoneInfoList != null && phoneInfoList.size() > 0){
            for(ContactInfo.PhoneInfo phoneInfo : phoneInfoList){
                operations.add(addPhoneRow(phoneInfo, backRefence, isMyProfile));
            }
        }

        //Email
        ArrayList<ContactInfo.EmailInfo> emailList = contactInfo.getEmailList();
        if(emailList != null && emailList.size() > 0){
            for(ContactInfo.EmailInfo emailInfo : emailList){
                operations.add(addEmailRow(emailInfo, backRefence, isMyProfile));
            }
        }
        //Address
        ArrayList<ContactInfo.AddressInfo> addressList = contactInfo.getAddressList();
        if(addressList != null && addressList.size() > 0){
            for(ContactInfo.AddressInfo addressInfo : addressList){
                operations.add(addAddressRow(addressInfo, backRefence, isMyProfile));
            }
        }
        //Organization
        ContactInfo.OrganizationInfo orgInfo = contactInfo.getOrganizationInfo();
        // Organization, note and SIP are single objects, so each adds at most one row.
        if(orgInfo != null){
            operations.add(addOrganizationRow(orgInfo, backRefence, isMyProfile));
        }
        //Note
        ContactInfo.NoteInfo noteInfo = contactInfo.getNoteInfo();
        if(noteInfo != null){
            operations.add(addNoteRow(noteInfo, backRefence, isMyProfile));
        }
        //SIP
        ContactInfo.SipAddressInfo sipInfo = contactInfo.getSipAddressInfo();
        if(sipInfo != null){
            operations.add(addSipAddressRow(sipInfo, backRefence, isMyProfile));
        }
        //IM
        ArrayList<ContactInfo.ImInfo> imList = contactInfo.getImList();
        if(imList != null&&imList.size() > 0){
            for(ContactInfo.ImInfo imInfo : imList){
                operations.add(addImRow(imInfo, backRefence, isMyProfile));
            }
        }
        //Website
        ArrayList<ContactInfo.WebsiteInfo> websiteList = contactInfo.getWebsiteList();
        if(websiteList != null&&websiteList.size()>0){
            for(ContactInfo.WebsiteInfo websiteInfo : websiteList){
                operations.add(addWebsiteRow(websiteInfo, backRefence, isMyProfile));
            }
        }
        //Date data
        ArrayList<ContactInfo.EventInfo> dateList = contactInfo.getEventList();
        // Events and relations are appended last. Order among the data rows does not matter; only
        // the raw contact insert at index 0 does.
        if(dateList != null && dateList.size()>0){
            for (ContactInfo.EventInfo eventInfo : dateList){
                operations.add(addEventRow(eventInfo, backRefence, isMyProfile));
            }
        }
        //Relation
        ArrayList<ContactInfo.RelationInfo> relationList = contactInfo.getRelationList();
        if(relationList != null && relationList.size()>0){
            for (ContactInfo.RelationInfo relationInfo : relationList){
                operations.add(addRelationRow(relationInfo, backRefence, isMyProfile));
            }
        }

        //Execute Add
        try {
            // applyBatch returns one result per operation in list order. results[0] therefore
            // belongs to the raw contact insert.
            ContentProviderResult results[] = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            if(results != null && results.length > 0){
                // The new raw contact id is the last path segment of its result uri. For example,
                // a uri ending in /raw_contacts/57 gives "57". It is written back into
                // contactInfo, so a later editContact or deleteContactByRawContactId can target
                // the new raw contact.
                contactInfo.mRawContactID = String.valueOf(results[0].uri.getLastPathSegment());
            }
            Log.d(TAG, "ADD SUCCESS "+results.toString());
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        // Reached only when applyBatch threw one of the two caught exceptions. The stack trace is
        // printed, and contactInfo.mRawContactID keeps its earlier value.
        return false;
    }

    public ArrayList<ContactInfo> getContactInfoList(Cursor cursor){
        Log.d(TAG, "getContactInfoList "+cursor);
        // Maps each row of a contacts-level cursor to a summary ContactInfo, starting from the
        // cursor's current position. A fresh cursor yields all rows, while one already read to the
        // end yields none. A null or empty cursor gives an empty list, never null.
        ArrayList<ContactInfo> dataList = new ArrayList<>();

        if(cursor != null && cursor.getCount() !=0){

            while (cursor.moveToNext()){
                ContactInfo contactInfo = new ContactInfo(false);
                // _ID is fetched with getColumnIndexOrThrow, so a cursor without it fails with
                // IllegalArgumentException. The other columns use getColumnIndex.
                contactInfo.mContactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
                contactInfo.mStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                contactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                contactInfo.mDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactInfo.mLookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                dataList.add(contactInfo);
            }
        }

        return dataList;
    }


    public ConcurrentHashMap<String, ContactInfo> getDataRowsIntoContactMap(Context context, Cursor cursor){
        // A null or empty cursor returns null, not an empty map, so callers must check for null.
        // Otherwise Data rows are grouped by CONTACT_ID, and rows of one contact may appear
        // anywhere in the cursor.
        ConcurrentHashMap<String, ContactInfo> dataMap = null;
        if(cursor != null && cursor.getCount() != 0){
            dataMap = new ConcurrentHashMap<>();
            // Rewinds first so a cursor that was already read is parsed from its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                ContactInfo contactInfo = dataMap.get(contactId);
                // Every data row is applied, so each map entry gathers all kinds of its contact.
                if(contactInfo == null){
                    //create new and put into map
                    contactInfo = new ContactInfo(contactId, false);
                    dataMap.put(contactId, contactInfo);
                }
                // Each row adds to or replaces one field of its contact. Example: rows (5, name),
                // (5, phone), (8, phone), (5, email) give two entries. Entry 5 holds a name, one
                // phone and one email; entry 8 holds one phone.
                updateContactInfoByCursor(context, cursor,contactInfo);
            }
        }

        return dataMap;
    }

    /**
     * Fill a ContactInfo with all data rows of a single contact data cursor.
     * @param contactInfo that need to get the information of the contact detail.
     * @param datacursor is single contact detail data cursor.
     * @return The filled ContactInfo, or the given contactInfo unchanged if it or the cursor is null.
     */
    public ContactInfo getContactDetailInfo(Context context, Cursor datacursor,ContactInfo contactInfo){
        GLog.d(TAG, "getContactDetailInfo");
        // A null contactInfo or cursor returns the argument unchanged, so the result can be null.
        if(contactInfo!= null && datacursor!= null){
            datacursor.moveToPosition(-1);

            while (datacursor.moveToNext()) {
                // Both ids are overwritten on every row, so after the loop they hold the last
                // row's values. When a contact joins several raw contacts, mRawContactID ends up
                // as the raw contact of whichever row came last.
                contactInfo.mContactID = datacursor.getString(datacursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                contactInfo.mRawContactID = datacursor.getString(datacursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                GLog.d(TAG, "getContactDetailInfo contactId: "+contactInfo.mContactID +" rawId: "+contactInfo.mRawContactID);
                updateContactInfoByCursor(context, datacursor, contactInfo);
            }

            Log.d(TAG, "getContactDetailInfo "+contactInfo.toString());
            return contactInfo;
        }

        return contactInfo;
    }

    public void updateContactInfoByCursor(Context context, Cursor cursor, ContactInfo contactInfo){
        // Parses only the row the cursor is on and never moves the cursor. A null cursor is
        // ignored, but contactInfo must not be null.
        if(cursor!=null){
            // The MIME type decides which aliased columns are meaningful for this row. Rows of any
            // type not listed in the switch are skipped.
            String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            GLog.d(TAG, "updateContactInfoByCursor "+mimeType);
            //Different data type for handling.
            switch (mimeType){
                // Name, photo, organization, note and SIP are set, so a later row of the same kind
                // replaces an earlier one. The remaining kinds are added one entry per row.
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    contactInfo.setNameInfo(getNameInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
                    contactInfo.setPhotoInfo(getPhotoInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    contactInfo.addPhone(getPhoneInfoFromCursor(context, cursor));
                    break;
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    contactInfo.addEmail(getEmailInfoFromCursor(context, cursor));
                    break;
                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                    // Phone, email, address, IM, event and relation parsing takes the context so a
                    // type or protocol code can be turned into a localized label when the row has
                    // none.
                    contactInfo.addAddress(getAddressInfoFromCursor(context, cursor));
                    break;
                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                    contactInfo.setOrganizationInfo(getOrganizationInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                    contactInfo.setNoteInfo(getNoteInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                    contactInfo.setSipAddressInfo(getSipInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                    contactInfo.addIm(getImInfoFromCursor(context, cursor));
                    break;
                case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                    contactInfo.addWebsite(getWebsiteInfoFromCursor(cursor));
                    break;
                case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                    contactInfo.addEvent(getEventInfoFromCursor(context, cursor));
                    break;
                case ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE:
                    contactInfo.addRelation(getRelationInfoFromCursor(context, cursor));
                    break;
            }
        }

    }

    /**
     * Delete contact and all data related to it by contactId.
     * @param context Context
     * @param contactId contact id about needing to delete.
     * @return Whether delete is successful.
     */
    public boolean deleteContactByContactId(Context context, String contactId){
        Log.d(TAG, "deleteContactByContactId "+contactId );
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes every raw contact whose CONTACT_ID matches. Only an exception counts as failure,
        // so a contact id with no raw contacts still returns true.
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                        new String[]{contactId})
                .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d(TAG, "delete SUCCESS");
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Delete contact and all data related to it by rawContactId.
     * @param context Context
     * @param rawContactId contact id about needing to delete.
     * @return Whether delete is successful.
     */

    public boolean deleteContactByRawContactId(Context context, String rawContactId){
        Log.d(TAG, "deleteContactByRawContactId "+rawContactId );
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Targets exactly one raw contact by its _ID. Other raw contacts joined into the same
        // contact are left in place.
        operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(ContactsContract.RawContacts._ID + " = ?",
                        new String[]{rawContactId})
                .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d(TAG, "delete SUCCESS");
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Edit added contactInfo, adding, updating or deleting each data item.
     * @param context Context
     * @param contactInfo edited contactInfo.
     * @param isOnlyForData Whether only data rows are edited. If not, the starred status is updated too.
     * @return Whether edit is successful.
     */
    public boolean editContact(Context context, ContactInfo contactInfo, boolean isMyProfile, boolean isOnlyForData){
        Log.d(TAG, "editContact "+contactInfo.toString() +" "+contactInfo.mStarred);
        // Every change goes into one batch, built in this order: starred, name, photo, phone,
        // email, address, organization, note, SIP, IM, website, event, relation. When
        // isOnlyForData is false, the first operation writes STARRED to the Contacts row for
        // mContactID.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        //Starred
        if(!isOnlyForData)
            operations.add(updateStarredStatus(contactInfo.mContactID, contactInfo.mStarred));

        //Name
        ContactInfo.NameInfo nameInfo = contactInfo.getNameInfo();
        if( nameInfo!= null) {
            // The name is never deleted here. A name with INVALID_ID is inserted under
            // mRawContactID; any other name is updated by its data id, without the
            // PrimaryIdControl check the other kinds apply.
            if(nameInfo.mId == ContactInfo.INVALID_ID){
                operations.add(addStructureNameRowWithRawID(nameInfo, contactInfo.mRawContactID, isMyProfile));
            }else{
                operations.add(updateStructureNameRow(nameInfo, isMyProfile));
            }
        }

        //Photo
        ContactInfo.PhotoInfo photoInfo = contactInfo.getPhotoInfo();
        if(photoInfo!= null){
            //photo is deleted
            if(photoInfo.mIsDeleted){
                if(photoInfo.mId != ContactInfo.INVALID_ID){
                    operations.add(deleteRowByDataId(photoInfo.mId, isMyProfile));
                }
            }else{
                // Example: a photo whose mId is "120" and not flagged local becomes an update of
                // Data row 120. The same photo with mId INVALID_ID, or with an id isLocalPrimaryId
                // flags, becomes an insert.
                if(photoInfo.mId != ContactInfo.INVALID_ID && !PrimaryIdControl.isLocalPrimaryId(photoInfo.mId)){
                    operations.add(updatePhotoRow(context, photoInfo, isMyProfile));
                }else{
                    // Inserts rely on contactInfo.mRawContactID naming the raw contact the new row
                    // belongs to. The uri-to-bytes conversion runs now, while the batch is being
                    // built.
                    operations.add(addPhotoRowWithRawId(context, photoInfo, contactInfo.mRawContactID, isMyProfile));
                }
            }

        }

        //Phone
        ArrayList<ContactInfo.PhoneInfo> phoneInfoList = contactInfo.getPhoneList();
        if(phoneInfoList != null && phoneInfoList.size() > 0){
            for(ContactInfo.PhoneInfo phoneInfo : phoneInfoList){
                if(phoneInfo.mIsDeleted){
                    if(phoneInfo.mId!= ContactInfo.INVALID_ID){
                        operations.add(deleteRowByDataId(phoneInfo.mId, isMyProfile));
                        //contains favorite handling - removing deleted phone number.
                        Realm realm = Realm.getDefaultInstance();
                        LocalContactManager.getInstance().removeFavoriteItemByDataId(realm, phoneInfo.mId);
                        realm.close();
                    }
                }else{
                    // An update keeps the row's data id, so no favourite cleanup is done on this
                    // path.
                    if(phoneInfo.mId != ContactInfo.INVALID_ID&& !PrimaryIdControl.isLocalPrimaryId(phoneInfo.mId)){
                        operations.add(updatePhoneRow(phoneInfo, isMyProfile));
                    }else{
                        operations.add(addPhoneRowWitRawId(phoneInfo, contactInfo.mRawContactID, isMyProfile));
                    }
                }

            }
        }

        //Email
        ArrayList<ContactInfo.EmailInfo> emailList = contactInfo.getEmailList();
        if(emailList != null && emailList.size() > 0){
            for(ContactInfo.EmailInfo emailInfo : emailList){
                if(emailInfo.mIsDeleted){
                    if(emailInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(emailInfo.mId, isMyProfile));
                }else{
                    if(emailInfo.mId != ContactInfo.INVALID_ID && !PrimaryIdControl.isLocalPrimaryId(emailInfo.mId)){
                        operations.add(updateEmailRow(emailInfo, isMyProfile));
                    }else{
                        operations.add(addEmailRowWitRawId(emailInfo, contactInfo.mRawContactID, isMyProfile));
                    }
                }
            }
        }

        //Address
        ArrayList<ContactInfo.AddressInfo> addressList = contactInfo.getAddressList();
        if(addressList != null && addressList.size() > 0){
            for(ContactInfo.AddressInfo addressInfo : addressList){
                if(addressInfo.mIsDeleted){
                    if(addressInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(addressInfo.mId, isMyProfile));
                }else {
                    // Address updates write street, city, region, postcode, country and type. The
                    // formatted address that getAddressInfoFromCursor reads is not sent.
                    if(addressInfo.mId != ContactInfo.INVALID_ID && !PrimaryIdControl.isLocalPrimaryId(addressInfo.mId)){
                        operations.add(updateAddressRow(addressInfo, isMyProfile));
                    }else{
                        operations.add(addAddressRowWithRawId(addressInfo, contactInfo.mRawContactID, isMyProfile));
                    }
                }
            }
        }

        //Organization
        ContactInfo.OrganizationInfo orgInfo = contactInfo.getOrganizationInfo();
        if(orgInfo != null){
            if(orgInfo.mIsDeleted){
                if(orgInfo.mId != ContactInfo.INVALID_ID)
                    operations.add(deleteRowByDataId(orgInfo.mId, isMyProfile));
            }else{
                if(orgInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(orgInfo.mId)){
                    operations.add(updateOrganizationRow(orgInfo, isMyProfile));
                }else{
                    operations.add(addOrganizationWithRawId(orgInfo, contactInfo.mRawContactID, isMyProfile));
                }

            }
        }

        //Note
        ContactInfo.NoteInfo noteInfo = contactInfo.getNoteInfo();
        if(noteInfo != null){
            if(noteInfo.mIsDeleted){
                if(noteInfo.mId != ContactInfo.INVALID_ID)
                    operations.add(deleteRowByDataId(noteInfo.mId, isMyProfile));
            }else{
                if(noteInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(noteInfo.mId)){
                    operations.add(updateNoteRow(noteInfo, isMyProfile));
                }else{
                    operations.add(addNoteRowWithRawId(noteInfo, contactInfo.mRawContactID, isMyProfile));
                }

            }
        }

        //SIP
        ContactInfo.SipAddressInfo sipInfo = contactInfo.getSipAddressInfo();
        if(sipInfo != null){
            if(sipInfo.mIsDeleted){
                if(sipInfo.mId != ContactInfo.INVALID_ID)
                    operations.add(deleteRowByDataId(sipInfo.mId, isMyProfile));
            }else{
                if(sipInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(sipInfo.mId)){
                    operations.add(updateSipAddressRow(sipInfo, isMyProfile));
                }else{
                    operations.add(addSipAddressRowWithRawId(sipInfo, contactInfo.mRawContactID, isMyProfile));
                }

            }
        }

        //IM
        ArrayList<ContactInfo.ImInfo> imList = contactInfo.getImList();
        if(imList != null && imList.size() > 0){
            for(ContactInfo.ImInfo imInfo : imList){
                if(imInfo.mIsDeleted){
                    if(imInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(imInfo.mId, isMyProfile));
                }else {
                    if(imInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(imInfo.mId)){
                        operations.add(updateImRow(imInfo, isMyProfile));
                    }else{
                        operations.add(addImRowWithRawId(imInfo, contactInfo.mRawContactID, isMyProfile));
                    }

                }
            }
        }

        //Website
        ArrayList<ContactInfo.WebsiteInfo> websiteInfoList = contactInfo.getWebsiteList();
        if(websiteInfoList != null && websiteInfoList.size()>0){
            for(ContactInfo.WebsiteInfo websiteInfo : websiteInfoList){
                if(websiteInfo.mIsDeleted){
                    if(websiteInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(websiteInfo.mId, isMyProfile));
                }else {
                    if(websiteInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(websiteInfo.mId)){
                        operations.add(updateWebsiteRow(websiteInfo, isMyProfile));
                    }else{
                        operations.add(addWebsiteRowWithRawId(websiteInfo, contactInfo.mRawContactID, isMyProfile));
                    }
                }
            }
        }
        //Event
        ArrayList<ContactInfo.EventInfo> eventInfoList = contactInfo.getEventList();
        if(eventInfoList != null && eventInfoList.size() > 0){
            for(ContactInfo.EventInfo eventInfo : eventInfoList){
                if(eventInfo.mIsDeleted){
                    if(eventInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(eventInfo.mId, isMyProfile));
                }else{
                    if(eventInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(eventInfo.mId)){
                        operations.add(updateEventRow(eventInfo, isMyProfile));
                    }else{
                        operations.add(addEventRowWithRawId(eventInfo, contactInfo.mRawContactID, isMyProfile));
                    }

                }
            }
        }

        //Relation
        ArrayList<ContactInfo.RelationInfo> relationInfoList = contactInfo.getRelationList();
        if(relationInfoList != null && relationInfoList.size() > 0){
            for(ContactInfo.RelationInfo relationInfo : relationInfoList){
                if(relationInfo.mIsDeleted){
                    if(relationInfo.mId != ContactInfo.INVALID_ID)
                        operations.add(deleteRowByDataId(relationInfo.mId, isMyProfile));
                }else{
                    if(relationInfo.mId != ContactInfo.INVALID_ID&&!PrimaryIdControl.isLocalPrimaryId(relationInfo.mId)){
                        operations.add(updateRelationRow(relationInfo, isMyProfile));
                    }else{
                        operations.add(addRelationRowWithRawId(relationInfo, contactInfo.mRawContactID, isMyProfile));
                    }

                }
            }
        }

        //Do Edit
        try {
            // No provider write happens until this call. It returns true when applyBatch returns
            // and false when it throws. With isOnlyForData true and no data objects, the batch is
            // empty, and the method still returns true.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d(TAG, "Edit success");
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean updateContactStarredStatus(Context context, ContactInfo contactInfo){
        Log.d(TAG, "updateContactStarredStatus");
        // Writes only the starred flag, taken from contactInfo.mStarred, for
        // contactInfo.mContactID.
        return setContactStarredStatus(context, contactInfo.mContactID, contactInfo.mStarred);
    }

    public boolean setContactStarredStatus(Context context, String contactId, int isFavorite){
        Log.d(TAG, "setContactStarredStatus "+contactId+" "+isFavorite);
        // A one-operation batch around updateStarredStatus. isFavorite is written as given into
        // STARRED, which the provider keeps as 0 or 1.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //Starred status update.
        operations.add(updateStarredStatus(contactId, isFavorite));

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d(TAG, "update starred SUCCESS");
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Get phone information list by contact id
     * @param context Context
     * @param contactId Contact id
     * @return phone information list with its contact id
     */
    public ArrayList<ContactInfo.PhoneInfo> getPhoneListByContactId(Context context, String contactId){
        // With a cache, an unknown id or a contact with no phone list gives an empty list, and the
        // provider is not asked. Without a cache, the Data table is queried, and a null cursor
        // makes the result null.
        ArrayList<ContactInfo.PhoneInfo> phoneInfoList = new ArrayList<>();
        if(mNameAndPhoneCache != null){
            ContactInfo contactInfo = mNameAndPhoneCache.get(contactId);
            if(contactInfo != null && contactInfo.getPhoneList()!= null){
                for(ContactInfo.PhoneInfo phoneInfo : contactInfo.getPhoneList()){
                    // Each cached PhoneInfo goes through the PhoneInfo(PhoneInfo) constructor, and
                    // the results fill a new list, so the caller never receives the cached list
                    // object itself.
                    ContactInfo.PhoneInfo itemInfo = new ContactInfo.PhoneInfo(phoneInfo);
                    phoneInfoList.add(itemInfo);
                }
            }
        }else{
            // Selects the Phone rows of one contact, ordered by display name. The selection
            // arguments fill the two ? placeholders in order: MIME type first, then contact id.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    PHONE_PROJECTION, ContactsContract.Data.MIMETYPE + " = ? and "+ ContactsContract.Data.CONTACT_ID + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contactId},
                    ContactsContract.Contacts.DISPLAY_NAME);
            if(cursor == null ){
                phoneInfoList = null;
            }else{
                while (cursor.moveToNext()){
                    phoneInfoList.add(getPhoneInfoFromCursor(context, cursor));
                }

                cursor.close();
            }
        }

        return phoneInfoList;
    }

    /*****************************************
     * Using Data table.
     *****************************************/

    //************************Name******************************
    private ContentProviderOperation updateStarredStatus(String contactId, int isFavorite){
        // Updates the aggregate Contacts row selected by contact id, not a raw contact or Data
        // row. It therefore takes no isMyProfile switch.
        return ContentProviderOperation.newUpdate(ContactsContract.Contacts.CONTENT_URI)
                .withSelection(ContactsContract.Contacts._ID + " = ?", new String[]{contactId})
                .withValue(ContactsContract.Contacts.STARRED, isFavorite)
                .build();
    }
    /**
     * Insert for a raw contact created earlier in the same batch. RAW_CONTACT_ID is filled at
     * apply time from the result at rawContactInsertIndex. Null name parts are written as null
     * values.
     */
    private ContentProviderOperation addStructureNameRow(ContactInfo.NameInfo nameInfo, int rawContactInsertIndex, boolean isMyProfile){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                //name
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        nameInfo.mDisPlayName)
                //lastName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        nameInfo.mFamilyName)
                //middleName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                        nameInfo.mMiddleName)
                //firstName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        nameInfo.mGivenName)
                .build();
    }

    /**
     * Same row as addStructureNameRow, for an existing raw contact: rawId is written directly
     * instead of through a back reference.
     */
    private ContentProviderOperation addStructureNameRowWithRawID(ContactInfo.NameInfo nameInfo, String rawId, boolean isMyProfile){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValue(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        rawId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                //name
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        nameInfo.mDisPlayName)
                //lastName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        nameInfo.mFamilyName)
                //middleName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                        nameInfo.mMiddleName)
                //firstName
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        nameInfo.mGivenName)
                .build();
    }

    /**
     * Updates one name row chosen by its Data _ID and leaves RAW_CONTACT_ID and MIMETYPE as
     * stored.
     */
    private ContentProviderOperation updateStructureNameRow(ContactInfo.NameInfo nameInfo, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{nameInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        nameInfo.mDisPlayName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                        nameInfo.mFamilyName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                        nameInfo.mMiddleName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        nameInfo.mGivenName)
                .build();
    }

    /**
     * The cursor must sit on a StructuredName row. These column names alias generic data columns
     * that hold other values on rows of other kinds.
     */
    private ContactInfo.NameInfo getNameInfoFromCursor(Cursor cursor){
        ContactInfo.NameInfo nameInfo = new ContactInfo.NameInfo();
        nameInfo.mRawContactID = cursor.getString(cursor.
                getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        nameInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        nameInfo.mDisPlayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        nameInfo.mGivenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        nameInfo.mMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
        nameInfo.mFamilyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

        return nameInfo;
    }

    //************************Photo*************************
    private ContentProviderOperation addPhotoRow(Context context, ContactInfo.PhotoInfo photoInfo, int rawContactInsertIndex, boolean isMyProfile){
        // Photo bytes come from mBitmap when set, otherwise from the image behind mPhotoUri
        // through ContactPhotoUtils. With neither, PHOTO is written as null. DATA5 stores
        // mLocalPhotoUri, and getPhotoInfoFromCursor reads it back.
        byte[] imageArray = null;
        if(photoInfo.mBitmap != null){
            imageArray = ContactPhotoUtils.getBitmapByteArray(photoInfo.mBitmap);
        }else if(photoInfo.mPhotoUri!= null){
            //Change uri to bytes arrays to add new contact.
            imageArray = ContactPhotoUtils.getImageByteArrayByUri(context, Uri.parse(photoInfo.mPhotoUri));
        }

        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, imageArray)
                .withValue(ContactsContract.Data.DATA5, photoInfo.mLocalPhotoUri)
                .build();
    }

    /**
     * Existing-raw-contact variant of addPhotoRow: the same choice of bytes, with RAW_CONTACT_ID
     * written directly.
     */
    private ContentProviderOperation addPhotoRowWithRawId(Context context, ContactInfo.PhotoInfo photoInfo, String rawContactId, boolean isMyProfiler){
        byte[] imageArray = null;
        if(photoInfo.mBitmap != null){
            imageArray = ContactPhotoUtils.getBitmapByteArray(photoInfo.mBitmap);
        }else if(photoInfo.mPhotoUri!= null){
            //Change uri to bytes arrays to add new contact.
            imageArray = ContactPhotoUtils.getImageByteArrayByUri(context, Uri.parse(photoInfo.mPhotoUri));
        }

        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, imageArray)
                .withValue(ContactsContract.Data.DATA5, photoInfo.mLocalPhotoUri)
                .build();
    }

    /**
     * Replaces the bytes and the DATA5 value of the photo row whose data id is mId. The image is
     * read and encoded while the batch is built, not when it is applied.
     */
    private ContentProviderOperation updatePhotoRow(Context context, ContactInfo.PhotoInfo photoInfo,boolean isMyProfiler){
        byte[] imageArray = null;
        if(photoInfo.mBitmap != null){
            imageArray = ContactPhotoUtils.getBitmapByteArray(photoInfo.mBitmap);
        }else if(photoInfo.mPhotoUri!= null){
            //Change uri to bytes arrays to update the photo.
            imageArray = ContactPhotoUtils.getImageByteArrayByUri(context, Uri.parse(photoInfo.mPhotoUri));
        }

        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{photoInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
                        imageArray)
                .withValue(ContactsContract.Data.DATA5,
                        photoInfo.mLocalPhotoUri)
                .build();
    }

    /**
     * Reads the photo and thumbnail uris by name from the Data cursor. DATA5 yields the
     * mLocalPhotoUri written by the photo insert and update helpers.
     */
    private ContactInfo.PhotoInfo getPhotoInfoFromCursor(Cursor cursor){
        ContactInfo.PhotoInfo photoInfo = new ContactInfo.PhotoInfo();
        photoInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        photoInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        photoInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
        photoInfo.mThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI));
        photoInfo.mLocalPhotoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));

        return photoInfo;
    }

    //************************Phone*************************
    private ContentProviderOperation addPhoneRow(ContactInfo.PhoneInfo phoneInfo, int rawContactInsertIndex, boolean isMyProfile){
        // Writes number, type code and IS_PRIMARY. No LABEL is written by this helper or its two
        // siblings, so mTypeLabel is not stored; only the type code is.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneInfo.mNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        phoneInfo.mType)
                .withValue(ContactsContract.Data.IS_PRIMARY, phoneInfo.mIsPrimary)
                .build();
    }

    /**
     * Existing-raw-contact variant of addPhoneRow, with rawContactId written directly.
     */
    private ContentProviderOperation addPhoneRowWitRawId(ContactInfo.PhoneInfo phoneInfo, String rawContactId , boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        phoneInfo.mNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        phoneInfo.mType)
                .withValue(ContactsContract.Data.IS_PRIMARY, phoneInfo.mIsPrimary)
                .build();
    }

    /**
     * Updates number, type and primary flag of the phone row with data id mId.
     */
    private ContentProviderOperation updatePhoneRow(ContactInfo.PhoneInfo phoneInfo, boolean isMyProfiler){
        GLog.d(TAG, "updatePhoneRow "+phoneInfo.mIsPrimary);
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{phoneInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneInfo.mNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneInfo.mType)
                .withValue(ContactsContract.Data.IS_PRIMARY, phoneInfo.mIsPrimary)
                .build();
    }

    private ContactInfo.PhoneInfo getPhoneInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
        phoneInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        phoneInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        phoneInfo.mNumber = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        phoneInfo.mType = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        // IS_PRIMARY is read as an int, the provider's 0 or 1.
        phoneInfo.mIsPrimary = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY));

        phoneInfo.mTypeLabel = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        // When LABEL is null or empty, the label falls back to the platform's localized text for
        // the type code. Example: a row with no label and TYPE_MOBILE gets the localized Mobile
        // label.
        if(TextUtils.isEmpty(phoneInfo.mTypeLabel)){
            phoneInfo.mTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneInfo.mType, "").toString();
        }

        return phoneInfo;
    }

    //************************Email*************************
    private ContentProviderOperation addEmailRow(ContactInfo.EmailInfo emailInfo, int rawContactInsertIndex, boolean isMyProfile){
        // The address goes into Email.DATA. The primary flag is written from mIsPrimary.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                        emailInfo.mAddress)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                        emailInfo.mType)
                .withValue(ContactsContract.CommonDataKinds.Email.IS_PRIMARY, emailInfo.mIsPrimary)
                .build();
    }

    private ContentProviderOperation addEmailRowWitRawId(ContactInfo.EmailInfo emailInfo, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                        rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                        emailInfo.mAddress)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                        emailInfo.mType)
                .withValue(ContactsContract.CommonDataKinds.Email.IS_PRIMARY, emailInfo.mIsPrimary)
                .build();
    }

    private ContentProviderOperation updateEmailRow(ContactInfo.EmailInfo emailInfo, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{emailInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailInfo.mAddress)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailInfo.mType)
                .withValue(ContactsContract.CommonDataKinds.Email.IS_PRIMARY, emailInfo.mIsPrimary)
                .build();
    }

    /**
     * Mirrors the phone reader: raw contact id, data id, address, type code and primary flag, then
     * a label.
     */
    private ContactInfo.EmailInfo getEmailInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
        emailInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        emailInfo.mId = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data._ID));
        emailInfo.mAddress = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        emailInfo.mType = cursor.
                getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
        emailInfo.mIsPrimary = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.IS_PRIMARY));

        // The label is read through the Phone.LABEL constant, which names the same shared label
        // column as Email.LABEL. When it is empty, Email.getTypeLabel supplies the localized name
        // for the type.
        emailInfo.mTypeLabel = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
        if(TextUtils.isEmpty(emailInfo.mTypeLabel)){
            emailInfo.mTypeLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), emailInfo.mType, "").toString();
        }

        return emailInfo;
    }

    //************************Address*************************
    private ContentProviderOperation addAddressRow(ContactInfo.AddressInfo addressInfo, int rawContactInsertIndex, boolean isMyProfile){
        // mState is stored in REGION and mZipCode in POSTCODE. FORMATTED_ADDRESS is not written by
        // the address helpers.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        addressInfo.mStreet)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        addressInfo.mCity)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        addressInfo.mState)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        addressInfo.mZipCode)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        addressInfo.mCountry)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        addressInfo.mType)
                .build();
    }

    private ContentProviderOperation addAddressRowWithRawId(ContactInfo.AddressInfo addressInfo,String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                        rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        addressInfo.mStreet)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        addressInfo.mCity)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        addressInfo.mState)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        addressInfo.mZipCode)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        addressInfo.mCountry)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        addressInfo.mType)
                .build();
    }

    private ContentProviderOperation updateAddressRow(ContactInfo.AddressInfo addressInfo,boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{addressInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addressInfo.mStreet)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addressInfo.mCity)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addressInfo.mState)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addressInfo.mZipCode)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addressInfo.mCountry)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressInfo.mType)
                .build();
    }

    /**
     * The formatted address goes through setFormatAddress rather than a field. The label falls
     * back to the platform label for the type, as the phone reader does.
     */
    private ContactInfo.AddressInfo getAddressInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.AddressInfo addressInfo = new ContactInfo.AddressInfo();
        addressInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        addressInfo.mId = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data._ID));
        addressInfo.mStreet = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        addressInfo.mCity = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        addressInfo.mState = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        addressInfo.mCountry = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        addressInfo.mZipCode = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        addressInfo.setFormatAddress(cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));

        addressInfo.mType = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

        addressInfo.mTypeLabel = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
        if(TextUtils.isEmpty(addressInfo.mTypeLabel)){
            addressInfo.mTypeLabel = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), addressInfo.mType, "").toString();
        }

        return addressInfo;
    }

    //************************Organization*************************
    private ContentProviderOperation addOrganizationRow(ContactInfo.OrganizationInfo organizationInfo,
                                                        int rawContactInsertIndex, boolean isMyProfile){
        // Writes company, title and department; any null field is stored as a null value.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                        organizationInfo.mCompany)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                        organizationInfo.mTitle)
                .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                        organizationInfo.mDepartment)
                .build();
    }

    private ContentProviderOperation addOrganizationWithRawId(ContactInfo.OrganizationInfo organizationInfo, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                        organizationInfo.mCompany)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE,
                        organizationInfo.mTitle)
                .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                        organizationInfo.mDepartment)
                .build();
    }

    private ContentProviderOperation updateOrganizationRow(ContactInfo.OrganizationInfo organizationInfo, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{organizationInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organizationInfo.mCompany)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, organizationInfo.mTitle)
                .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, organizationInfo.mDepartment)
                .build();
    }

    /**
     * Reads company, title and department from an Organization row by column name.
     */
    private ContactInfo.OrganizationInfo getOrganizationInfoFromCursor(Cursor cursor){
        ContactInfo.OrganizationInfo organizationInfo = new ContactInfo.OrganizationInfo();
        organizationInfo.mRawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        organizationInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        organizationInfo.mCompany = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
        organizationInfo.mTitle = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
        organizationInfo.mDepartment = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));

        return organizationInfo;
    }

    //************************Notes*************************
    public ContentProviderOperation addNoteRow(ContactInfo.NoteInfo noteInfo, int rawContactInsertIndex, boolean isMyProfile){
        // Public, unlike the other insert helpers; addContact calls it with the back-reference
        // index of the raw contact insert.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, noteInfo.mNote)
                .build();
    }

    private ContentProviderOperation addNoteRowWithRawId(ContactInfo.NoteInfo noteInfo, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, noteInfo.mNote)
                .build();
    }

    private ContentProviderOperation updateNoteRow(ContactInfo.NoteInfo noteInfo, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{noteInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, noteInfo.mNote)
                .build();
    }

    /**
     * Reads raw contact id, data id and note text from a Note row.
     */
    private ContactInfo.NoteInfo getNoteInfoFromCursor(Cursor cursor){
        ContactInfo.NoteInfo noteInfo = new ContactInfo.NoteInfo();
        noteInfo.mRawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        noteInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        noteInfo.mNote = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));

        return noteInfo;
    }

    //************************SIP*************************
    private ContentProviderOperation addSipAddressRow(ContactInfo.SipAddressInfo addressInfo, int rawContactInsertIndex, boolean isMyProfile){
        // A single SIP address row, attached through the back reference like the other addContact
        // helpers.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, addressInfo.mSipAddress)
                .build();
    }

    private ContentProviderOperation addSipAddressRowWithRawId(ContactInfo.SipAddressInfo addressInfo, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, addressInfo.mSipAddress)
                .build();
    }

    private ContentProviderOperation updateSipAddressRow(ContactInfo.SipAddressInfo sipAddressInfo, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?", new String[]{sipAddressInfo.mId})
                .withValue(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, sipAddressInfo.mSipAddress)
                .build();
    }

    private ContactInfo.SipAddressInfo getSipInfoFromCursor(Cursor cursor){
        ContactInfo.SipAddressInfo sipAddressInfo = new ContactInfo.SipAddressInfo();
        sipAddressInfo.mRawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        sipAddressInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        sipAddressInfo.mSipAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));

        return sipAddressInfo;
    }

    //************************IM*************************

    private ContentProviderOperation addImRow(ContactInfo.ImInfo info, int rawContactInsertIndex, boolean isMyProfile){
        // Stores the protocol code, the handle and mCustomLabel, with mCustomLabel in
        // CUSTOM_PROTOCOL. When reading, CUSTOM_PROTOCOL goes into mProtocolLabel instead, so the
        // two fields share that one column.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, info.mProtocol)
                .withValue(ContactsContract.CommonDataKinds.Im.DATA, info.mData)
                .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, info.mCustomLabel)
                .build();
    }

    private ContentProviderOperation addImRowWithRawId(ContactInfo.ImInfo info, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, info.mProtocol)
                .withValue(ContactsContract.CommonDataKinds.Im.DATA, info.mData)
                .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, info.mCustomLabel)
                .build();
    }

    private ContentProviderOperation updateImRow(ContactInfo.ImInfo info, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{info.mId})
                .withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, info.mProtocol)
                .withValue(ContactsContract.CommonDataKinds.Im.DATA, info.mData)
                .withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, info.mCustomLabel)
                .build();
    }

    /**
     * mProtocolLabel holds the custom protocol name when present. Otherwise it holds the
     * platform's localized name for the protocol code.
     */
    private ContactInfo.ImInfo getImInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.ImInfo info = new ContactInfo.ImInfo();
        info.mRawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        info.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        info.mProtocol = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL));
        info.mData = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));

        info.mProtocolLabel = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL));
        if(TextUtils.isEmpty(info.mProtocolLabel)){
            info.mProtocolLabel = ContactsContract.CommonDataKinds.Im.getProtocolLabel(context.getResources(), info.mProtocol, "").toString();
        }

        return info;
    }

    //************************Webiste*************************

    private ContentProviderOperation addWebsiteRow(ContactInfo.WebsiteInfo info, int rawContactInsertIndex, boolean isMyProfile){
        // A single URL per row, attached through the back reference.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, info.mUrl)
                .build();
    }

    private ContentProviderOperation addWebsiteRowWithRawId(ContactInfo.WebsiteInfo info,String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, info.mUrl)
                .build();
    }

    private ContentProviderOperation updateWebsiteRow(ContactInfo.WebsiteInfo info, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{info.mId})
                .withValue(ContactsContract.CommonDataKinds.Website.URL, info.mUrl)
                .build();
    }

    private ContactInfo.WebsiteInfo getWebsiteInfoFromCursor(Cursor cursor){
        ContactInfo.WebsiteInfo websiteInfo = new ContactInfo.WebsiteInfo();
        websiteInfo.mRawContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        websiteInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        websiteInfo.mUrl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));

        return websiteInfo;
    }

    //************************Event*************************

    private ContentProviderOperation addEventRow(ContactInfo.EventInfo info, int rawContactInsertIndex, boolean isMyProfile){
        // START_DATE is stored exactly as the string in mDate, without parsing, and TYPE as the
        // event code.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, info.mDate)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, info.mType)
                .build();
    }

    private ContentProviderOperation addEventRowWithRawId(ContactInfo.EventInfo info, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, info.mDate)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, info.mType)
                .build();
    }

    private ContentProviderOperation updateEventRow(ContactInfo.EventInfo info,boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{info.mId})
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, info.mDate)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, info.mType)
                .build();
    }

    private ContactInfo.EventInfo getEventInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.EventInfo eventInfo = new ContactInfo.EventInfo();
        eventInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        eventInfo.mId = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data._ID));
        eventInfo.mDate = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
        eventInfo.mType = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
        // The custom label is read through the Email.LABEL constant, the same shared label column.
        // When it is empty, the label is the string resource that Event.getTypeResource returns
        // for the type code.
        eventInfo.mLabel = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
        //not custom
        if(TextUtils.isEmpty(eventInfo.mLabel)){
            eventInfo.mLabel = context.getResources().getString(ContactsContract.CommonDataKinds.Event.getTypeResource(eventInfo.mType));
        }

        return eventInfo;
    }

    //************************Relation*************************

    private ContentProviderOperation addRelationRow(ContactInfo.RelationInfo info, int rawContactInsertIndex, boolean isMyProfile){
        // Writes name and type code only; no custom label is stored.
        return ContentProviderOperation.newInsert(getDataUri(isMyProfile))
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Relation.NAME, info.mName)
                .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, info.mType)
                .build();
    }

    private ContentProviderOperation addRelationRowWithRawId(ContactInfo.RelationInfo info, String rawContactId, boolean isMyProfiler){
        return ContentProviderOperation.newInsert(getDataUri(isMyProfiler))
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Relation.NAME, info.mName)
                .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, info.mType)
                .build();
    }

    private ContentProviderOperation updateRelationRow(ContactInfo.RelationInfo info, boolean isMyProfiler){
        return ContentProviderOperation.newUpdate(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{info.mId})
                .withValue(ContactsContract.CommonDataKinds.Relation.NAME, info.mName)
                .withValue(ContactsContract.CommonDataKinds.Relation.TYPE, info.mType)
                .build();
    }

    private ContactInfo.RelationInfo getRelationInfoFromCursor(Context context, Cursor cursor){
        ContactInfo.RelationInfo relationInfo = new ContactInfo.RelationInfo();
        relationInfo.mRawContactID = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        relationInfo.mId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
        relationInfo.mName = cursor.getString(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
        relationInfo.mType = cursor.getInt(cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
        // The label is read straight from DATA3, the column Relation.LABEL also names. When it is
        // empty, Relation.getTypeLabel supplies the platform label for the type.
        relationInfo.mLabel = cursor.getString(cursor
                .getColumnIndex(ContactsContract.Data.DATA3));
        if(TextUtils.isEmpty(relationInfo.mLabel)){
            relationInfo.mLabel = ContactsContract.CommonDataKinds.Relation.getTypeLabel(context.getResources(), relationInfo.mType, "").toString();
        }

        return relationInfo;
    }


    //************************Common Methods*************************
    public ContentProviderOperation deleteRowByDataId(String id, boolean isMyProfiler){
        // Deletes one Data row by its _ID, and editContact uses it for every deleted item. The raw
        // contact the row belonged to is not touched.
        return ContentProviderOperation.newDelete(getDataUri(isMyProfiler))
                .withSelection(ContactsContract.Data._ID+"=?",
                        new String[]{id})
                .build();
    }


    public ContactInfo getContactInfoByPhoneNumber(String number){
        // Searches the cache only and returns null when there is no cache or no match, without a
        // provider query. Numbers are compared with PhoneNumberUtils.isSamePhoneNumber rather than
        // string equality. HashMap iteration order is unspecified, so when two contacts share a
        // number, either one may be returned.
        if(mNameAndPhoneCache != null ){
            for(ContactInfo info : mNameAndPhoneCache.values()){
                if(info.getPhoneList()!=null){
                    for(ContactInfo.PhoneInfo phone : info.getPhoneList()){
                        if(PhoneNumberUtils.isSamePhoneNumber(phone.mNumber, number)){
                            return info;
                        }
                    }
                }
            }
        }

        return null;
    }


    public String findContactIdByPhoneNumber(Context context, String number, boolean isCachedInfoWork){
        String contactId = null;
        // With a cache and isCachedInfoWork true, the answer comes from the cache alone and uses
        // exact string equality. A number stored with spaces does not match the same digits typed
        // without them. A miss returns null without asking the provider.
        if(mNameAndPhoneCache != null && isCachedInfoWork){
            for(ContactInfo info : mNameAndPhoneCache.values()){
                if(info.getPhoneList()!=null){
                    for(ContactInfo.PhoneInfo phone : info.getPhoneList()){
                        if(phone.mNumber.equals(number)){
                            contactId = info.mContactID;
                            return contactId;
                        }
                    }
                }
            }
            return contactId;
        }
        // The number is both encoded into the PhoneLookup filter uri and passed as a NUMBER = ?
        // selection argument.
        String selection = ContactsContract.PhoneLookup.NUMBER+" = ? ";
        String[] args = new String[]{number};
        // Run query
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, selection, args, null);
        // A null or empty cursor gives null, and every branch that holds a cursor closes it.
        if(cursor==null || cursor.getCount() == 0){
            if(cursor!=null){
                cursor.close();
            }
            contactId = null;
        }else{
            cursor.moveToFirst();
            // Only the first row is used. PhoneLookup._ID is the id of the matching contact.
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            cursor.close();
        }
        return contactId;
    }

    public ContactInfo getContactInfoById(Context context, String contactId, boolean isCachedInfoWork){
        ContactInfo contactInfo = null;
        // With a cache and isCachedInfoWork true, this returns whatever the map holds, null for an
        // unknown id, with no provider fallback.
        if(mNameAndPhoneCache != null && isCachedInfoWork){
            contactInfo = mNameAndPhoneCache.get(contactId);
        }else{
            String selection = ContactsContract.Contacts._ID+" = ? ";
            String[] args = new String[]{contactId};
            // Run query
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, CONTACT_ROW_PROJECTION, selection, args, null);
            if(cursor==null || cursor.getCount() == 0){
                if(cursor!=null){
                    cursor.close();
                }
                contactInfo = null;
            }else{
                // The query fills only starred flag, photo uri and display name. Phones and other
                // Data rows are not loaded on this path.
                contactInfo = new ContactInfo(contactId);
                cursor.moveToFirst();
                contactInfo.mStarred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                contactInfo.mPhotoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                contactInfo.mDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                cursor.close();
            }
        }

        return contactInfo;
    }

    public ContactInfo getContactByRawContactId(Context context, String rawId){
        ContactInfo contactInfo = null;
        // Loads every Data row of one raw contact with DATA_ROW_PROJECTION, and returns null when
        // the raw contact has no rows.
        String selection = ContactsContract.Data.RAW_CONTACT_ID+" = ? ";
        String[] args = new String[]{rawId};
        // Run query
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, DATA_ROW_PROJECTION, selection, args, null);
        if(cursor==null || cursor.getCount() == 0){
            if(cursor!=null){
                cursor.close();
            }
        }else{
            contactInfo = new ContactInfo(false);
            contactInfo.mRawContactID = rawId;
            // The contact id comes from the first row. The starred flag comes from the cache, not
            // this query, so it is 0 when the contact is not cached. Row 0 is parsed before the
            // loop and moveToNext walks the rest, so every row is parsed exactly once, in whatever
            // order the provider returns the MIME types.
            cursor.moveToFirst();
            contactInfo.mContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            contactInfo.mStarred = getStarStatusFromCache(contactInfo.mContactID);
            //This part is needed to look over whole cursor in case of receiving mime item out of order.
            updateContactInfoByCursor(context, cursor, contactInfo);
            while(cursor.moveToNext()){
                updateContactInfoByCursor(context, cursor, contactInfo);
            }
            GLog.d(TAG, "getContactByRawContactId "+contactInfo.toString());
            cursor.close();
        }

        return contactInfo;
    }

    public String getRawContactIdByContactId(Context context, String contactId){
        // Returns the id of the first raw contact under this contact whose ACCOUNT_TYPE equals the
        // fixed account type string below. It returns null when the query finds nothing or no raw
        // contact belongs to that account type.
        String selection = ContactsContract.RawContacts.CONTACT_ID+" = ? ";
        String[] args = new String[]{contactId};
        String rawId = null;
        // Run query
        Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, RAW_CONTACT_PROJECTION, selection, args, null);
        if(cursor==null || cursor.getCount() == 0){
            if(cursor!=null){
                cursor.close();
            }
        }else{
            while (cursor.moveToNext()){
                String accountType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                // ACCOUNT_TYPE can be null for raw contacts stored without an account, so it is
                // checked before equals is called.
                if(accountType != null && accountType.equals("com.obie")){
                    rawId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
                    break;
                }
            }
            cursor.close();
        }

        return rawId;
    }
}
