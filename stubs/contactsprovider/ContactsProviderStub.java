/*
 * A stand-in for Android's contacts provider (authority com.android.contacts), which the host the
 * app runs on here (Robolectric on the JVM) does not have. It keeps raw contacts and their data
 * rows in SQLite and answers the URIs, columns and selections the app uses: Contacts (list, by id,
 * filter), Data, RawContacts, PhoneLookup, Profile (contact, data, raw contacts), the photo and
 * vCard streams and the display-photo size. Batches run in one transaction, with back references.
 * Each raw contact is its own contact (no aggregation), so a contact id equals its raw contact id.
 *
 * Register it as Android would: Robolectric.setupContentProvider(ContactsProviderStub.class,
 * ContactsContract.AUTHORITY), or a ProviderInfo with that authority.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_FILTER = 3;
    private static final int CONTACTS_PHOTO = 4;
    private static final int CONTACTS_VCARD = 5;
    private static final int CONTACTS_MULTI_VCARD = 6;
    private static final int DATA = 7;
    private static final int RAW_CONTACTS = 8;
    private static final int PHONE_LOOKUP = 9;
    private static final int PROFILE = 10;
    private static final int PROFILE_DATA = 11;
    private static final int PROFILE_RAW_CONTACTS = 12;
    private static final int PHOTO_DIMENSIONS = 13;

    /** Largest side of a display photo, as the provider reports it. */
    private static final int DISPLAY_MAX_DIM = 720;
    private static final int THUMBNAIL_MAX_DIM = 96;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/#/display_photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/as_vcard/*", CONTACTS_VCARD);
        MATCHER.addURI(a, "contacts/as_multi_vcard/*", CONTACTS_MULTI_VCARD);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "profile", PROFILE);
        MATCHER.addURI(a, "profile/data", PROFILE_DATA);
        MATCHER.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(a, "photo_dimensions", PHOTO_DIMENSIONS);
    }

    /** Phone number with its separators taken out, for number matching. */
    private static final String DIGITS = "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(d.data1,"
            + "' ',''),'-',''),'(',''),')',''),'+',''),'.','')";

    /**
     * Display names here come only from a name, phone or e-mail row; Android's provider also takes
     * a nickname or organization row, ranking both above a phone number.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " lookup TEXT, account_type TEXT, account_name TEXT,"
                    + " starred INTEGER NOT NULL DEFAULT 0, is_profile INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT,"
                    + " data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                    + " data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)",
            // display name: the name row, else the first phone number, else the first e-mail
            "CREATE VIEW view_contacts AS SELECT r._id AS _id, r.lookup AS lookup, r.starred AS starred,"
                    + " r.is_profile AS is_profile, COALESCE("
                    + "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + StructuredName.CONTENT_ITEM_TYPE + "'),"
                    + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "' ORDER BY _id LIMIT 1),"
                    + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Email.CONTENT_ITEM_TYPE + "' ORDER BY _id LIMIT 1)) AS display_name,"
                    + " CASE WHEN EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Photo.CONTENT_ITEM_TYPE + "' AND data15 IS NOT NULL) THEN 1 ELSE 0 END AS has_photo,"
                    + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r",
            "CREATE VIEW view_contacts_photo AS SELECT *,"
                    + " CASE has_photo WHEN 1 THEN 'content://com.android.contacts/contacts/' || _id"
                    + " || '/display_photo' END AS photo_uri,"
                    + " CASE has_photo WHEN 1 THEN 'content://com.android.contacts/contacts/' || _id"
                    + " || '/photo' END AS photo_thumb_uri FROM view_contacts",
            "CREATE VIEW view_data AS SELECT d.*, c._id AS contact_id, c.display_name AS display_name,"
                    + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.starred AS starred,"
                    + " c.lookup AS lookup, c.is_profile AS is_profile"
                    + " FROM data d JOIN view_contacts_photo c ON c._id = d.raw_contact_id",
            "CREATE VIEW view_phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name,"
                    + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.starred AS starred,"
                    + " c.lookup AS lookup, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
                    + " " + DIGITS + " AS digits"
                    + " FROM data d JOIN view_contacts_photo c ON c._id = d.raw_contact_id"
                    + " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND c.is_profile = 0",
    };

    /** A name row saved with its parts only gets its display name from them. */
    private static final String FILL_DISPLAY_NAMES = "UPDATE data SET data1 = TRIM(REPLACE("
            + "COALESCE(data2, '') || ' ' || COALESCE(data5, '') || ' ' || COALESCE(data3, ''), '  ', ' '))"
            + " WHERE mimetype = ? AND (data1 IS NULL OR data1 = '')";

    private SQLiteOpenHelper mHelper;
    private boolean mInBatch;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String[] args = selectionArgs;
        switch (match(uri)) {
            case CONTACTS:
                builder.setTables("view_contacts_photo");
                builder.appendWhere("is_profile = 0");
                break;
            case CONTACTS_ID:
                builder.setTables("view_contacts_photo");
                builder.appendWhere("is_profile = 0 AND _id = ?");
                args = prepend(selectionArgs, uri.getLastPathSegment());
                break;
            case CONTACTS_FILTER:
                builder.setTables("view_contacts_photo");
                String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment().trim() : "";
                String digits = filter.replaceAll("[^0-9]", "");
                // name words by prefix, e-mail by prefix, and numbers containing the typed digits
                builder.appendWhere("is_profile = 0 AND _id IN (SELECT raw_contact_id FROM data d WHERE"
                        + " (d.mimetype = ? AND (d.data1 LIKE ? OR d.data1 LIKE ?))"
                        + " OR (d.mimetype = ? AND d.data1 LIKE ?)"
                        + " OR (d.mimetype = ? AND ? <> '' AND " + DIGITS + " LIKE ?))");
                args = prepend(selectionArgs, StructuredName.CONTENT_ITEM_TYPE, filter + "%", "% " + filter + "%",
                        Email.CONTENT_ITEM_TYPE, filter + "%", Phone.CONTENT_ITEM_TYPE, digits, "%" + digits + "%");
                break;
            case DATA:
                builder.setTables("view_data");
                builder.appendWhere("is_profile = 0");
                break;
            case RAW_CONTACTS:
                builder.setTables("raw_contacts");
                builder.appendWhere("is_profile = 0");
                break;
            case PHONE_LOOKUP:
                builder.setTables("view_phone_lookup");
                // same digits, or one number ends with the other and both have 7 digits or more
                String number = uri.getLastPathSegment().replaceAll("[^0-9]", "");
                builder.appendWhere("digits = ? OR (length(digits) >= 7 AND length(?) >= 7 AND"
                        + " (substr(digits, -length(?)) = ? OR substr(?, -length(digits)) = digits))");
                args = prepend(selectionArgs, number, number, number, number, number);
                break;
            case PROFILE:
                builder.setTables("view_contacts_photo");
                builder.appendWhere("is_profile = 1");
                break;
            case PROFILE_DATA:
                builder.setTables("view_data");
                builder.appendWhere("is_profile = 1");
                break;
            case PROFILE_RAW_CONTACTS:
                builder.setTables("raw_contacts");
                builder.appendWhere("is_profile = 1");
                break;
            case PHOTO_DIMENSIONS:
                MatrixCursor dimensions = new MatrixCursor(new String[]{
                        ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM, ContactsContract.DisplayPhoto.THUMBNAIL_MAX_DIM});
                dimensions.addRow(new Object[]{DISPLAY_MAX_DIM, THUMBNAIL_MAX_DIM});
                return dimensions;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        try {
            Cursor cursor = builder.query(mHelper.getReadableDatabase(), projection, selection, args,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
            return cursor;
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri result;
        try {
            switch (match(uri)) {
                case RAW_CONTACTS:
                case PROFILE_RAW_CONTACTS:
                    ContentValues raw = values == null ? new ContentValues() : new ContentValues(values);
                    raw.put("is_profile", match(uri) == PROFILE_RAW_CONTACTS ? 1 : 0);
                    long rawId = db.insertOrThrow("raw_contacts", null, raw);
                    ContentValues keys = new ContentValues();
                    keys.put("contact_id", rawId);
                    keys.put("lookup", "0r" + rawId);
                    db.update("raw_contacts", keys, "_id = ?", new String[]{String.valueOf(rawId)});
                    result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
                    break;
                case DATA:
                case PROFILE_DATA:
                    Long rawContactId = values == null ? null : values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                    if (rawContactId == null || !exists("raw_contacts", rawContactId)) {
                        throw new IllegalArgumentException("No raw contact " + rawContactId + " for " + uri);
                    }
                    long dataId = db.insertOrThrow("data", null, values);
                    result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
                    break;
                default:
                    throw new IllegalArgumentException("Can't insert into " + uri);
            }
            // Only given, middle and family name make up a filled display name here; Android's
            // provider also puts a name prefix and suffix into it.
            db.execSQL(FILL_DISPLAY_NAMES, new Object[]{StructuredName.CONTENT_ITEM_TYPE});
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        try {
            switch (match(uri)) {
                case CONTACTS:
                    // contact columns (starred) live on the contact's raw contact
                    count = db.update("raw_contacts", values, "is_profile = 0 AND _id IN (SELECT _id FROM"
                            + " view_contacts WHERE " + (selection == null ? "1" : selection) + ")", selectionArgs);
                    break;
                case DATA:
                case PROFILE_DATA:
                    String where = ownRows(uri, selection);
                    List<String[]> names = nameRows(db, where, selectionArgs);
                    count = db.update("data", values, where, selectionArgs);
                    displayNamesFollowParts(db, names, values);
                    break;
                default:
                    throw new IllegalArgumentException("Can't update " + uri);
            }
            db.execSQL(FILL_DISPLAY_NAMES, new Object[]{StructuredName.CONTENT_ITEM_TYPE});
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count;
        try {
            switch (match(uri)) {
                case RAW_CONTACTS:
                case PROFILE_RAW_CONTACTS:
                    String where = "is_profile = " + (match(uri) == PROFILE_RAW_CONTACTS ? 1 : 0)
                            + (selection == null ? "" : " AND (" + selection + ")");
                    db.beginTransaction();
                    try {
                        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")",
                                selectionArgs);
                        count = db.delete("raw_contacts", where, selectionArgs);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case DATA:
                case PROFILE_DATA:
                    count = db.delete("data", ownRows(uri, selection), selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Can't delete " + uri);
            }
        } catch (SQLiteException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        notifyChange();
        return count;
    }

    /**
     * Runs the whole batch in one transaction: a failing operation leaves nothing changed.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        mInBatch = true;
        db.beginTransaction();
        try {
            for (int i = 0; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException e) {
            throw new OperationApplicationException(e.getMessage());
        } finally {
            db.endTransaction();
            mInBatch = false;
        }
        notifyChange();
        return results;
    }

    /**
     * Only vCard and photo URIs get a type here; Android's provider also names one for the table
     * URIs, such as Contacts.CONTENT_TYPE for the contact list and Contacts.CONTENT_ITEM_TYPE for
     * one contact.
     */
    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CONTACTS_VCARD:
            case CONTACTS_MULTI_VCARD:
                return ContactsContract.Contacts.CONTENT_VCARD_TYPE;
            case CONTACTS_PHOTO:
                return "image/*";
            default:
                return null;
        }
    }

    /**
     * The vCard of one contact (lookup key) or several (keys joined with ':'), and contact photos.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] bytes;
        switch (match(uri)) {
            case CONTACTS_VCARD:
            case CONTACTS_MULTI_VCARD:
                StringBuilder vcards = new StringBuilder();
                // as Android's provider: keys it does not find are left out, and none found is no file
                for (String lookup : uri.getLastPathSegment().split(":")) {
                    Long id = contactIdForLookup(lookup);
                    if (id != null) {
                        vcards.append(buildVCard(id));
                    }
                }
                if (vcards.length() == 0) {
                    throw new FileNotFoundException("No contact for " + uri);
                }
                bytes = vcards.toString().getBytes(StandardCharsets.UTF_8);
                break;
            case CONTACTS_PHOTO:
                // Both photo and display_photo give the same newest photo row's blob here;
                // Android's provider serves the thumbnail for photo and a separately stored
                // full-size image for display_photo.
                bytes = photoBytes(Long.parseLong(uri.getPathSegments().get(1)));
                if (bytes == null) {
                    throw new FileNotFoundException("No photo for " + uri);
                }
                break;
            default:
                throw new FileNotFoundException("No stream for " + uri);
        }
        try {
            File file = File.createTempFile("contacts", ".bin", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(fd, 0, bytes.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private String buildVCard(long contactId) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        try (Cursor c = mHelper.getReadableDatabase().query("view_data", new String[]{"mimetype", "data1",
                "data2", "data3", "data4", "data5"}, "contact_id = ?", new String[]{String.valueOf(contactId)},
                null, null, "_id")) {
            String displayName = "";
            while (c.moveToNext()) {
                String mimeType = c.getString(0);
                String value = escape(c.getString(1));
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    displayName = value;
                    card.append("N:").append(escape(c.getString(3))).append(';').append(escape(c.getString(2)))
                            .append(';').append(escape(c.getString(5))).append(";;\r\n");
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.append("TEL;TYPE=").append(phoneType(c.getInt(2))).append(':').append(value).append("\r\n");
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.append("EMAIL;TYPE=").append(c.getInt(2) == Email.TYPE_WORK ? "WORK" : "HOME")
                            .append(':').append(value).append("\r\n");
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.append("ORG:").append(value).append("\r\n");
                } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    card.append("NOTE:").append(value).append("\r\n");
                }
            }
            card.append("FN:").append(displayName).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_WORK:
                return "WORK";
            default:
                return "VOICE";
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\n", "\\n");
    }

    /** The id and display name of the name rows a data update is about to change. */
    private static List<String[]> nameRows(SQLiteDatabase db, String where, String[] selectionArgs) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor c = db.query("data", new String[]{"_id", "data1"}, "mimetype = ? AND " + where,
                prepend(selectionArgs, StructuredName.CONTENT_ITEM_TYPE), null, null, null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    /**
     * A name update that changes the given, middle or family name but keeps the display name has
     * the display name rebuilt from the parts.
     */
    private static void displayNamesFollowParts(SQLiteDatabase db, List<String[]> names, ContentValues values) {
        if (!values.containsKey(StructuredName.GIVEN_NAME) && !values.containsKey(StructuredName.MIDDLE_NAME)
                && !values.containsKey(StructuredName.FAMILY_NAME)) {
            return;
        }
        String newName = values.getAsString(StructuredName.DISPLAY_NAME);
        for (String[] row : names) {
            if (newName == null || newName.equals(row[1])) {
                db.execSQL("UPDATE data SET data1 = NULL WHERE _id = ?", new Object[]{row[0]});
            }
        }
    }

    private Long contactIdForLookup(String lookup) {
        try (Cursor c = mHelper.getReadableDatabase().query("raw_contacts", new String[]{"_id"},
                "lookup = ?", new String[]{lookup}, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    private byte[] photoBytes(long contactId) {
        try (Cursor c = mHelper.getReadableDatabase().query("data", new String[]{"data15"},
                "raw_contact_id = ? AND mimetype = ? AND data15 IS NOT NULL",
                new String[]{String.valueOf(contactId), Photo.CONTENT_ITEM_TYPE}, null, null, "_id DESC", "1")) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    private boolean exists(String table, long id) {
        try (Cursor c = mHelper.getReadableDatabase().query(table, new String[]{"_id"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /** The data rows of ordinary contacts, or of the profile, that also match the selection. */
    private String ownRows(Uri uri, String selection) {
        return "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE is_profile = "
                + (match(uri) == PROFILE_DATA ? 1 : 0) + ")" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static int match(Uri uri) {
        return MATCHER.match(uri);
    }

    private static String[] prepend(String[] selectionArgs, String... own) {
        if (selectionArgs == null) {
            return own;
        }
        String[] args = Arrays.copyOf(own, own.length + selectionArgs.length);
        System.arraycopy(selectionArgs, 0, args, own.length, selectionArgs.length);
        return args;
    }

    private void notifyChange() {
        if (!mInBatch) {
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        }
    }
}
