/*
 * Builds CursorLoader instances over the system contacts, profile, data and call log providers,
 * each with a fixed projection from SystemContactManager or CallLogManager. Every method only
 * constructs the loader, and the query runs when the loader is started. Name-sorted queries order
 * by DISPLAY_NAME with COLLATE NOCASE, so case does not affect order. Text filters go either
 * through encoded filter URIs or through bound selection arguments.
 */
package com.melvitra.voip.contact;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

import com.melvitra.voip.utils.GLog;

import java.util.Calendar;

public class CursorLoaderManager {

    /**
     * Reads every data row of the device owner's profile contact by appending the data directory
     * to the profile URI, with no selection or sort.
     */
    public static CursorLoader getMyProfileLoader(Context context){
        Uri uri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        CursorLoader loader = new CursorLoader(context, uri, SystemContactManager.DATA_ROW_PROJECTION,null,null,null);
        return loader;
    }

    public static CursorLoader getContactDataLoader(Context context){
        // All aggregate contacts, sorted by display name regardless of case.
        CursorLoader loader = new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, SystemContactManager.CONTACT_ROW_PROJECTION,null,null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    /**
     * Searches data1 through data10 of every data row with 20 OR-ed LIKE clauses. The first ten
     * bind key+"%", matching values that start with key. The next ten bind "% "+key+"%", matching
     * a word after a space that starts with key. For key "jo", "John" matches the first set and
     * "Mary Jones" the second. A % or _ inside key also acts as a wildcard.
     */
    public static CursorLoader getContactDataLoader(Context context, String key){

        StringBuilder select = new StringBuilder();
        // Slot i-1 holds the argument for the i-th placeholder, so both loops must append clauses
        // in the same order as they fill the array.
        String pattern[] = new String[20];

        String contains = key + "%";
        String startWith = "% " + key + "%";
        int i;
        for(i = 1 ; i<= 10; i++){
            if(i != 1) select.append(" or ");
            select.append("data" + i).append(" LIKE ?");
            pattern[i-1] = contains;
        }

        for(i = 11 ; i<= 20; i++){
            select.append(" or ");
            select.append("data" + (i-10)).append(" LIKE ?");
            pattern[i-1] = startWith;
        }

        GLog.d("", "getContactDataLoader " + select.toString());

        CursorLoader loader = new CursorLoader(context, ContactsContract.Data.CONTENT_URI, SystemContactManager.DATA_ROW_PROJECTION, select.toString(), pattern, null);
        return loader;
    }

    /**
     * The provider matches the text carried in the filter URI; Uri.encode keeps spaces or slashes
     * in the text from splitting the path.
     */
    public static CursorLoader getFilterLoaderByNameOrNumber(Context context, String name){
        CursorLoader loader = new CursorLoader(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(name)), SystemContactManager.CONTACT_ROW_PROJECTION, null,null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    /**
     * Returns every data row of any MIME type whose contact_id equals findId, since no MIMETYPE
     * filter is applied; the StructuredName constant resolves to the common contact_id column.
     */
    public static CursorLoader getContactDataLoaderById(Context context, String findId){

        String select = ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ? ";
        String[] selectionArgs = {findId};

        CursorLoader loader = new CursorLoader(context, SystemContactManager.getDataUri(false), SystemContactManager.DATA_ROW_PROJECTION, select, selectionArgs, null);
        return loader;
    }

    /**
     * Reads only the starred projection of the one aggregate contact with this _ID.
     */
    public static CursorLoader getContactStarredLoaderById(Context context, String findId){

        String select = ContactsContract.Contacts._ID + " = ? ";
        String[] selectionArgs = {String.valueOf(findId)};

        CursorLoader loader = new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, SystemContactManager.CONTACT_STARRED_PROJECTION, select, selectionArgs, null);
        return loader;
    }

    public static CursorLoader getFavoriteContactLoader(Context context){

        // STARRED holds 1 or 0, so the favourite and non-favourite loaders split contacts by
        // binding "1" or "0".
        String select = ContactsContract.Contacts.STARRED + " = ?";
        String[] selectionArgs = { "1" };

        CursorLoader loader = new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, SystemContactManager.CONTACT_ROW_PROJECTION, select, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    /**
     * Combines the filter URI's text match with the starred selection, so only favourites that
     * match key are returned.
     */
    public static CursorLoader getFavoriteContactLoader(Context context, String key){

        String select = ContactsContract.Contacts.STARRED + " = ?";
        String[] selectionArgs = { "1" };
        CursorLoader loader = new CursorLoader(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(key)), SystemContactManager.CONTACT_ROW_PROJECTION, select, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    public static CursorLoader getNonFavoriteContactLoader(Context context){

        String select = ContactsContract.Contacts.STARRED + " = ?";
        String[] selectionArgs = { "0" };

        CursorLoader loader = new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, SystemContactManager.CONTACT_ROW_PROJECTION, select, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    public static CursorLoader getNonFavoriteContactLoader(Context context, String key){

        String select = ContactsContract.Contacts.STARRED + " = ?";
        String[] selectionArgs = { "0" };

        CursorLoader loader = new CursorLoader(context, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(key)), SystemContactManager.CONTACT_ROW_PROJECTION, select, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        return loader;
    }

    public static CursorLoader getPhoneLookupLoader(Context context, String number){

        // PhoneLookup already filters on the encoded number in the URI.
        CursorLoader loader = new CursorLoader(context, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), SystemContactManager.PHONE_LOOKUP_PROJECTION, null, null, null);
        return loader;
    }

    public static CursorLoader getNamePhoneCompanyLoader(Context context){

        // Fetches data rows of four MIME types (structured name, phone, organization and email)
        // with no contact filter and no sort.
        String select = ContactsContract.Data.MIMETYPE + " = ? or "
                + ContactsContract.Data.MIMETYPE + " = ? or "
                + ContactsContract.Data.MIMETYPE + " = ? or "
                + ContactsContract.Data.MIMETYPE + " = ?";


        String[] selectionArgs = { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };

        CursorLoader loader = new CursorLoader(context, ContactsContract.Data.CONTENT_URI, SystemContactManager.DATA_NAME_PHONE_COMPANY_PROJECTION, select, selectionArgs, null);
        return loader;
    }

    public static CursorLoader getCallLogsLoader(Context context){

        // load call logs which were created in 90 days
        final Calendar c = Calendar.getInstance();
        // The negative count moves the calendar 89 days back; DATE is in epoch milliseconds,
        // matching getTimeInMillis, and only calls strictly after that instant pass.
        int generation = -89;
        c.add(Calendar.DATE, generation);

        String select = CallLog.Calls.DATE + " > ?";

        String[] selectionArgs = { String.valueOf(c.getTimeInMillis()) };

        CursorLoader loader = new CursorLoader(   context,
                CallLog.Calls.CONTENT_URI,
                CallLogManager.checkAPIRecentCallsValues(),
                select, selectionArgs,
                String.format("%s", CallLog.Calls.DEFAULT_SORT_ORDER ));
        return loader;
    }

    public static CursorLoader getCallLogsLoaderByNumber(Context context, String number){

        // Exact text match on NUMBER, so the same number stored with different formatting, such as
        // spaces or a country prefix, is not returned.
        String select = CallLog.Calls.NUMBER + " = ? ";
        String[] selectionArgs = { number };

        CursorLoader loader = new CursorLoader(   context,
                CallLog.Calls.CONTENT_URI,
                CallLogManager.checkAPIRecentCallsValues(),
                select, selectionArgs,
                String.format("%s", CallLog.Calls.DEFAULT_SORT_ORDER));
        return loader;
    }
}
