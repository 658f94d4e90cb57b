/*
 * Maps DirectCallDataObject onto a Realm table of eleven nullable string columns, and moves data
 * between plain objects, JSON input and stored rows. A nested ColumnInfo finds each field's column
 * index in a table. Each proxy instance reads those indices through columnInfo, and its proxyState
 * binds it to one Realm and one Row. The static methods build or check the schema, create managed
 * objects from JSON or by copying, insert rows through native table calls, and produce detached
 * copies. realm$injectObjectContext must have set proxyState and columnInfo before the constructor
 * body or any accessor runs, because all of them dereference both.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvitra.voip.db.server.DirectCallDataObject;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectCallDataObjectRealmProxy extends DirectCallDataObject
    implements RealmObjectProxy, DirectCallDataObjectRealmProxyInterface {

    /**
     * Holds the column index of every persisted field for one table. Both validateTable and the
     * proxies read these indices, so this class turns a field name into a column number. Cloneable
     * lets a copy of the index set be taken through clone().
     */
    static final class DirectCallDataObjectColumnInfo extends ColumnInfo
        implements Cloneable {

        /**
         * Each of these eleven longs is a column position in the table, filled by the constructor
         * or by copyColumnInfoFrom. Accessors pass them straight to Row and Table calls, so a
         * stale value would read or write the wrong column.
         */
        public long mDnidIndex;
        public long mCountryCodeIndex;
        public long mCountryNoteIndex;
        public long mAreaCodeIndex;
        public long mFastDirectDialIndex;
        public long mFullCodeIndex;
        public long mCalledNumberIdIndex;
        public long mAreaNoteIndex;
        public long mCallDestinationIndex;
        public long mClidIndex;
        public long mNoteIndex;

        /**
         * Looks up every field's index by name through getValidColumnIndex, passing the Realm
         * path, the table and the class name along with each field name. Each index is stored
         * twice: in its own field for fast accessor use, and in a name-to-index map handed to the
         * base class.
         */
        DirectCallDataObjectColumnInfo(String path, Table table) {
            // The initial capacity of 11 equals the number of fields registered below. If a field
            // is added, this number and the column count checked in validateTable should change
            // with it.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.mDnidIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mDnid");
            indicesMap.put("mDnid", this.mDnidIndex);

            this.mCountryCodeIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mCountryCode");
            indicesMap.put("mCountryCode", this.mCountryCodeIndex);

            this.mCountryNoteIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mCountryNote");
            indicesMap.put("mCountryNote", this.mCountryNoteIndex);

            this.mAreaCodeIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mAreaCode");
            indicesMap.put("mAreaCode", this.mAreaCodeIndex);

            this.mFastDirectDialIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mFastDirectDial");
            indicesMap.put("mFastDirectDial", this.mFastDirectDialIndex);

            this.mFullCodeIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mFullCode");
            indicesMap.put("mFullCode", this.mFullCodeIndex);

            this.mCalledNumberIdIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mCalledNumberId");
            indicesMap.put("mCalledNumberId", this.mCalledNumberIdIndex);

            this.mAreaNoteIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mAreaNote");
            indicesMap.put("mAreaNote", this.mAreaNoteIndex);

            this.mCallDestinationIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mCallDestination");
            indicesMap.put("mCallDestination", this.mCallDestinationIndex);

            this.mClidIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mClid");
            indicesMap.put("mClid", this.mClidIndex);

            this.mNoteIndex = getValidColumnIndex(path, table, "DirectCallDataObject", "mNote");
            indicesMap.put("mNote", this.mNoteIndex);

            // Publishes the name-to-index map to the ColumnInfo base class, after all eleven
            // entries have been added.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites every index with the values held by another instance of the same class. After
         * this, both objects point at the same columns.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            // The unchecked cast means that passing a ColumnInfo of any other model class throws
            // ClassCastException before any field is changed.
            final DirectCallDataObjectColumnInfo otherInfo = (DirectCallDataObjectColumnInfo) other;
            this.mDnidIndex = otherInfo.mDnidIndex;
            this.mCountryCodeIndex = otherInfo.mCountryCodeIndex;
            this.mCountryNoteIndex = otherInfo.mCountryNoteIndex;
            this.mAreaCodeIndex = otherInfo.mAreaCodeIndex;
            this.mFastDirectDialIndex = otherInfo.mFastDirectDialIndex;
            this.mFullCodeIndex = otherInfo.mFullCodeIndex;
            this.mCalledNumberIdIndex = otherInfo.mCalledNumberIdIndex;
            this.mAreaNoteIndex = otherInfo.mAreaNoteIndex;
            this.mCallDestinationIndex = otherInfo.mCallDestinationIndex;
            this.mClidIndex = otherInfo.mClidIndex;
            this.mNoteIndex = otherInfo.mNoteIndex;

            // Takes over the other instance's index map as well, so the per-field longs and the
            // map stay in agreement.
            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Delegates to the base class clone and narrows the result back to this type, so callers
         * get a DirectCallDataObjectColumnInfo without casting.
         */
        @Override
        public final DirectCallDataObjectColumnInfo clone() {
            return (DirectCallDataObjectColumnInfo) super.clone();
        }

    }
    /**
     * Set only in realm$injectObjectContext from the context's column info. Every getter and
     * setter dereferences it, so it must be non-null before first use.
     */
    private DirectCallDataObjectColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm, its Row and the construction flags. It is null until
     * realm$injectObjectContext runs, and that method also uses the null check as its "already
     * injected" test.
     */
    private ProxyState<DirectCallDataObject> proxyState;
    /**
     * Persisted field names in schema order. They are wrapped read-only, so getFieldNames can hand
     * out the same list without callers being able to change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // The order of these eleven names matches the order in which initTable adds columns and
        // createRealmObjectSchema adds properties.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mDnid");
        fieldNames.add("mCountryCode");
        fieldNames.add("mCountryNote");
        fieldNames.add("mAreaCode");
        fieldNames.add("mFastDirectDial");
        fieldNames.add("mFullCode");
        fieldNames.add("mCalledNumberId");
        fieldNames.add("mAreaNote");
        fieldNames.add("mCallDestination");
        fieldNames.add("mClid");
        fieldNames.add("mNote");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private, so proxies are created only from within io.realm. Marking construction
     * finished flips every setter from the construction-time branch to the checked managed branch.
     * proxyState must already be set at this point, or this line throws NullPointerException.
     */
    DirectCallDataObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @SuppressWarnings("cast")
    @Override
    public void realm$injectObjectContext()
    {
        // Makes injection idempotent: a second call leaves the existing Realm, Row and column info
        // in place instead of rebinding the proxy.
        if (this.proxyState != null) {
            return;
        }

        {
            // Reads the pending object context published through BaseRealm.objectContext. The
            // values used below (column info, Realm, Row, default-value flag, excluded fields)
            // come from whatever the creating Realm placed there.
            final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            // Must be assigned before any accessor runs, because every accessor indexes columns
            // through columnInfo.
            this.columnInfo = (DirectCallDataObjectColumnInfo) context.getColumnInfo();
            // Creating ProxyState here is what later makes the null check at the top of this
            // method return early.
            this.proxyState = new ProxyState<DirectCallDataObject>(this);
            proxyState.setRealm$realm(context.getRealm());
            proxyState.setRow$realm(context.getRow());
            // Copies the context's default-value flag. The setters' construction branch checks it
            // to decide whether writes made during construction are kept or dropped.
            proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    /**
     * Reads the string stored in this row's mDnid column. The column is nullable, so null can come
     * back.
     */
    @SuppressWarnings("cast")
    public String realmGet$mDnid() {
        // Checks that the owning Realm can still be used before touching the row. Every getter and
        // the managed branch of every setter repeat this check.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mDnidIndex);
    }

    /**
     * Stores a value in the mDnid column through one of two paths. While the proxy is under
     * construction the write goes through the row's Table with a trailing true flag. Afterwards it
     * goes through the Row after a validity check. A null value is stored as a null cell in both
     * paths.
     */
    public void realmSet$mDnid(String value) {
        // This branch is taken only between injection and the end of the constructor, that is, for
        // assignments that happen while the object is being built.
        if (proxyState.isUnderConstruction()) {
            // When the context did not accept default values, construction-time assignments are
            // discarded and the column keeps what the row already held.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // A null value becomes an explicit null cell rather than a skipped write, which needs
            // the nullable column that initTable creates.
            if (value == null) {
                row.getTable().setNull(columnInfo.mDnidIndex, row.getIndex(), true);
                return;
            }
            // Addresses the cell through the table by column index and row index, passing true as
            // the final argument. The managed branch below writes through Row without that flag.
            row.getTable().setString(columnInfo.mDnidIndex, row.getIndex(), value, true);
            return;
        }

        // Once construction has finished, the Realm's validity is checked first, so a write to a
        // closed or invalid Realm fails here instead of in the row call.
        proxyState.getRealm$realm().checkIfValid();
        // Null again maps to setNull, so clearing a field stores a null cell rather than an empty
        // string.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mDnidIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mDnidIndex, value);
    }

    /**
     * Same lookup as realmGet$mDnid, using the mCountryCode column index.
     */
    @SuppressWarnings("cast")
    public String realmGet$mCountryCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCountryCodeIndex);
    }

    /**
     * Same two-phase write as realmSet$mDnid. For example, a call with null after construction
     * runs checkIfValid and then setNull on the mCountryCode column.
     */
    public void realmSet$mCountryCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCountryCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mCountryCodeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCountryCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCountryCodeIndex, value);
    }

    /**
     * Returns the mCountryNote cell of the bound row, or null for a null cell.
     */
    @SuppressWarnings("cast")
    public String realmGet$mCountryNote() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCountryNoteIndex);
    }

    /**
     * Follows the construction and managed branches described for realmSet$mDnid, against the
     * mCountryNote index.
     */
    public void realmSet$mCountryNote(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCountryNoteIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mCountryNoteIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCountryNoteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCountryNoteIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mAreaCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mAreaCodeIndex);
    }

    /**
     * During construction with default values refused, a call such as realmSet$mAreaCode with "x"
     * returns without writing. After construction the same call stores "x" in the mAreaCode
     * column.
     */
    public void realmSet$mAreaCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mAreaCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mAreaCodeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mAreaCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mAreaCodeIndex, value);
    }

    /**
     * Reads mFastDirectDial from the row after the validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$mFastDirectDial() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mFastDirectDialIndex);
    }

    public void realmSet$mFastDirectDial(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mFastDirectDialIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mFastDirectDialIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mFastDirectDialIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mFastDirectDialIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mFullCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mFullCodeIndex);
    }

    /**
     * The mFullCode setter also stores null as a null cell in both branches.
     */
    public void realmSet$mFullCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mFullCodeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mFullCodeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mFullCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mFullCodeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mCalledNumberId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCalledNumberIdIndex);
    }

    /**
     * The mCalledNumberId setter, with the same branch order: construction flag, then
     * default-value flag, then null handling.
     */
    public void realmSet$mCalledNumberId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCalledNumberIdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mCalledNumberIdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCalledNumberIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCalledNumberIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mAreaNote() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mAreaNoteIndex);
    }

    /**
     * Writes mAreaNote through the Table during construction and through the Row afterwards.
     */
    public void realmSet$mAreaNote(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mAreaNoteIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mAreaNoteIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mAreaNoteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mAreaNoteIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mCallDestination() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCallDestinationIndex);
    }

    /**
     * Same write pattern for the mCallDestination column index.
     */
    public void realmSet$mCallDestination(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCallDestinationIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mCallDestinationIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCallDestinationIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCallDestinationIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mClid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mClidIndex);
    }

    /**
     * Same write pattern for the mClid column index.
     */
    public void realmSet$mClid(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mClidIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mClidIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mClidIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mClidIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$mNote() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mNoteIndex);
    }

    /**
     * Same write pattern for the mNote column, the last of the eleven fields.
     */
    public void realmSet$mNote(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mNoteIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.mNoteIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mNoteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mNoteIndex, value);
    }

    /**
     * Returns the schema entry for DirectCallDataObject and creates it only when it is absent.
     * When the schema already contains the class, its existing properties are returned unchanged,
     * and this method does not compare them with the eleven listed here.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        // The check keeps a second call from defining the class twice. The first call adds all
        // eleven properties as STRING with the same three boolean arguments.
        if (!realmSchema.contains("DirectCallDataObject")) {
            realmObjectSchema = realmSchema.create("DirectCallDataObject");
            realmObjectSchema.add(new Property("mDnid", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCountryCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCountryNote", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mAreaCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mFastDirectDial", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mFullCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCalledNumberId", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mAreaNote", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCallDestination", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mClid", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mNote", RealmFieldType.STRING, false, false, false));
        } else {
            // Existing definitions are returned as they are. validateTable is where mismatches
            // with the expected fields are reported.
            realmObjectSchema = realmSchema.get("DirectCallDataObject");
        }
        return realmObjectSchema;
    }

    /**
     * Builds the backing table on first use: the eleven string columns are added in FIELD_NAMES
     * order only when the table is missing. If the table exists, it is returned without adding
     * columns.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        Table table;
        // Table names are the class name with the "class_" prefix, the same string that
        // getTableName returns and that validateTable looks up.
        if (!sharedRealm.hasTable("class_DirectCallDataObject")) {
            table = sharedRealm.getTable("class_DirectCallDataObject");
            // The trailing true makes the column nullable. validateTable rejects any of these
            // columns that is not nullable, so the two methods agree.
            table.addColumn(RealmFieldType.STRING, "mDnid", true);
            table.addColumn(RealmFieldType.STRING, "mCountryCode", true);
            table.addColumn(RealmFieldType.STRING, "mCountryNote", true);
            table.addColumn(RealmFieldType.STRING, "mAreaCode", true);
            table.addColumn(RealmFieldType.STRING, "mFastDirectDial", true);
            table.addColumn(RealmFieldType.STRING, "mFullCode", true);
            table.addColumn(RealmFieldType.STRING, "mCalledNumberId", true);
            table.addColumn(RealmFieldType.STRING, "mAreaNote", true);
            table.addColumn(RealmFieldType.STRING, "mCallDestination", true);
            table.addColumn(RealmFieldType.STRING, "mClid", true);
            table.addColumn(RealmFieldType.STRING, "mNote", true);
            table.setPrimaryKey("");
        } else {
            table = sharedRealm.getTable("class_DirectCallDataObject");
        }
        return table;
    }

    /**
     * Checks that an existing table matches this class and returns its column indices. Any
     * mismatch throws RealmMigrationNeededException carrying the Realm path. The checks run in
     * order: table present, column count, primary key, then for each field that it exists, is
     * STRING and is nullable.
     */
    public static DirectCallDataObjectColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_DirectCallDataObject")) {
            // A Realm file without the table needs migration before this class can be used, so no
            // ColumnInfo is built.
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'DirectCallDataObject' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_DirectCallDataObject");
        // The expected count is 11, one column per persisted field.
        final long columnCount = table.getColumnCount();
        if (columnCount != 11) {
            // Fewer columns always fails. For example, 10 columns throws "expected 11 but was 10"
            // whatever allowExtraColumns says.
            if (columnCount < 11) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 11 but was " + columnCount);
            }
            // Extra columns are tolerated only when the caller allows them. With 13 columns and
            // allowExtraColumns true, the count is logged at debug level and validation continues.
            // With it false, the same table throws.
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 11 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 11 but was " + columnCount);
            }
        }
        // Builds a name-to-type map of every column present, extra columns included, so the
        // per-field checks below can look fields up by name.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved before the per-field checks. The nullability checks below
        // use these indices to address each column.
        final DirectCallDataObjectColumnInfo columnInfo = new DirectCallDataObjectColumnInfo(sharedRealm.getPath(), table);

        // This class defines no primary key, so a table that has one is reported, naming the key
        // column.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        // From here each of the eleven fields gets three checks in turn, and the first failure
        // ends validation with its own message.
        if (!columnTypes.containsKey("mDnid")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mDnid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // A column with the right name but a type other than STRING fails here, before nullability
        // is checked.
        if (columnTypes.get("mDnid") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mDnid' in existing Realm file.");
        }
        // Every field must be nullable, because the setters store null as a null cell.
        if (!table.isColumnNullable(columnInfo.mDnidIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mDnid' is required. Either set @Required to field 'mDnid' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCountryCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCountryCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCountryCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCountryCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCountryCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCountryCode' is required. Either set @Required to field 'mCountryCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCountryNote")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCountryNote' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCountryNote") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCountryNote' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCountryNoteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCountryNote' is required. Either set @Required to field 'mCountryNote' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mAreaCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAreaCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mAreaCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mAreaCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mAreaCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mAreaCode' is required. Either set @Required to field 'mAreaCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mFastDirectDial")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mFastDirectDial' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mFastDirectDial") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mFastDirectDial' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mFastDirectDialIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mFastDirectDial' is required. Either set @Required to field 'mFastDirectDial' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mFullCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mFullCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mFullCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mFullCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mFullCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mFullCode' is required. Either set @Required to field 'mFullCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCalledNumberId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCalledNumberId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCalledNumberId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCalledNumberId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCalledNumberIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCalledNumberId' is required. Either set @Required to field 'mCalledNumberId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mAreaNote")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAreaNote' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mAreaNote") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mAreaNote' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mAreaNoteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mAreaNote' is required. Either set @Required to field 'mAreaNote' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mCallDestination")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCallDestination' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCallDestination") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCallDestination' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCallDestinationIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCallDestination' is required. Either set @Required to field 'mCallDestination' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mClid")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mClid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mClid") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mClid' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mClidIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mClid' is required. Either set @Required to field 'mClid' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("mNote")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mNote' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mNote") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mNote' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mNoteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mNote' is required. Either set @Required to field 'mNote' or migrate using RealmObjectSchema.setNullable().");
        }
        // Reached only when all eleven fields pass. The returned indices are what proxies later
        // receive as their column info.
        return columnInfo;
    }

    /**
     * The table name used throughout this file: the class name with the "class_" prefix.
     */
    public static String getTableName() {
        return "class_DirectCallDataObject";
    }

    /**
     * Returns the shared read-only list built in the static block, not a fresh copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates one new managed object and fills it from a JSONObject. A key that is absent leaves
     * that column as created. A key present with JSON null sets null. Any other value is read with
     * getString, so a number such as 42 is stored as the string "42". A JSONException from a read
     * propagates to the caller.
     */
    @SuppressWarnings("cast")
    public static DirectCallDataObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No fields are excluded, so every column is eligible for default values when the object
        // is created.
        final List<String> excludeFields = Collections.<String> emptyList();
        // The true argument is passed into object creation before any JSON key is read, so all of
        // the setters below run on a managed proxy.
        DirectCallDataObject obj = realm.createObjectInternal(DirectCallDataObject.class, true, excludeFields);
        // Keys are tested one field at a time. Keys in the JSON that match no field are never read
        // and have no effect.
        if (json.has("mDnid")) {
            // isNull separates an explicit null from a missing key. {"mDnid": null} clears the
            // column, while {} leaves it untouched.
            if (json.isNull("mDnid")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mDnid(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mDnid((String) json.getString("mDnid"));
            }
        }
        if (json.has("mCountryCode")) {
            if (json.isNull("mCountryCode")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryCode(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryCode((String) json.getString("mCountryCode"));
            }
        }
        if (json.has("mCountryNote")) {
            if (json.isNull("mCountryNote")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryNote(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryNote((String) json.getString("mCountryNote"));
            }
        }
        if (json.has("mAreaCode")) {
            if (json.isNull("mAreaCode")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaCode(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaCode((String) json.getString("mAreaCode"));
            }
        }
        if (json.has("mFastDirectDial")) {
            if (json.isNull("mFastDirectDial")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFastDirectDial(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFastDirectDial((String) json.getString("mFastDirectDial"));
            }
        }
        if (json.has("mFullCode")) {
            if (json.isNull("mFullCode")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFullCode(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFullCode((String) json.getString("mFullCode"));
            }
        }
        if (json.has("mCalledNumberId")) {
            if (json.isNull("mCalledNumberId")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCalledNumberId(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCalledNumberId((String) json.getString("mCalledNumberId"));
            }
        }
        if (json.has("mAreaNote")) {
            if (json.isNull("mAreaNote")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaNote(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaNote((String) json.getString("mAreaNote"));
            }
        }
        if (json.has("mCallDestination")) {
            if (json.isNull("mCallDestination")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCallDestination(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCallDestination((String) json.getString("mCallDestination"));
            }
        }
        if (json.has("mClid")) {
            if (json.isNull("mClid")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mClid(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mClid((String) json.getString("mClid"));
            }
        }
        if (json.has("mNote")) {
            if (json.isNull("mNote")) {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mNote(null);
            } else {
                ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mNote((String) json.getString("mNote"));
            }
        }
        // Returns the managed object. Fields whose keys were absent keep the values they had at
        // creation.
        return obj;
    }

    /**
     * Parses one JSON object from a streaming reader into a plain, unmanaged DirectCallDataObject,
     * then copies it into the Realm. JsonReader needs API 11, which is what the TargetApi
     * annotation records. IOException from the reader propagates.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static DirectCallDataObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Values are collected on an unmanaged instance first, so no row exists until the whole
        // object has been read.
        DirectCallDataObject obj = new DirectCallDataObject();
        reader.beginObject();
        // Reads name and value pairs in whatever order the stream gives them. A repeated name
        // overwrites the earlier value, because each occurrence calls the setter again.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mDnid")) {

                // peek looks at the value's token without consuming it, so a null value and a
                // string value can take different branches.
                if (reader.peek() == JsonToken.NULL) {
                    // The null token still has to be consumed, or the next nextName call would
                    // find a value instead of a name.
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mDnid(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mDnid((String) reader.nextString());
                }
            } else if (name.equals("mCountryCode")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryCode(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryCode((String) reader.nextString());
                }
            } else if (name.equals("mCountryNote")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryNote(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCountryNote((String) reader.nextString());
                }
            } else if (name.equals("mAreaCode")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaCode(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaCode((String) reader.nextString());
                }
            } else if (name.equals("mFastDirectDial")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFastDirectDial(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFastDirectDial((String) reader.nextString());
                }
            } else if (name.equals("mFullCode")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFullCode(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mFullCode((String) reader.nextString());
                }
            } else if (name.equals("mCalledNumberId")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCalledNumberId(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCalledNumberId((String) reader.nextString());
                }
            } else if (name.equals("mAreaNote")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaNote(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mAreaNote((String) reader.nextString());
                }
            } else if (name.equals("mCallDestination")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCallDestination(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mCallDestination((String) reader.nextString());
                }
            } else if (name.equals("mClid")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mClid(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mClid((String) reader.nextString());
                }
            } else if (name.equals("mNote")) {

                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mNote(null);
                } else {
                    ((DirectCallDataObjectRealmProxyInterface) obj).realmSet$mNote((String) reader.nextString());
                }
            } else {
                // Unknown names are skipped together with their whole value, including nested
                // objects or arrays, so the loop stays aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace. A stream that ends early or has a malformed object throws
        // here or in the reads above.
        reader.endObject();
        // Only now is a row created, by copying the fully populated plain object into the Realm.
        // The managed copy is what the method returns.
        obj = realm.copyToRealm(obj);
        return obj;
    }

    /**
     * Brings an object into this Realm unless it already lives there. Objects from a Realm on
     * another thread are rejected. Objects already managed by a Realm at the same path are
     * returned as they are. An object already copied during this call chain comes back from the
     * cache. Anything else goes to copy.
     */
    public static DirectCallDataObject copyOrUpdate(Realm realm, DirectCallDataObject object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A managed object whose Realm runs on a different thread id cannot be copied, so this
        // throws IllegalArgumentException instead of reading rows from that thread.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Matching paths mean the object is already stored in this Realm, so it is returned
        // without creating a new row.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps input objects to proxies already made for them, so the same input passed
        // twice yields one managed object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (DirectCallDataObject) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed row and copies all eleven fields into it through the getters and
     * setters. The result is cached under the input before any field is copied.
     */
    public static DirectCallDataObject copy(Realm realm, DirectCallDataObject newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (DirectCallDataObject) cachedRealmObject;
        } else {
            // The false argument to createObjectInternal here differs from the JSON path's true.
            // No fields are excluded.
            DirectCallDataObject realmObject = realm.createObjectInternal(DirectCallDataObject.class, false, Collections.<String>emptyList());
            // Caching before the fields are filled means any lookup of newObject in this cache
            // during the rest of the copy returns the same managed object instead of a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mDnid(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mDnid());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mCountryCode(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mCountryCode());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mCountryNote(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mCountryNote());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mAreaCode(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mAreaCode());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mFastDirectDial(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mFastDirectDial());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mFullCode(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mFullCode());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mCalledNumberId(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mCalledNumberId());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mAreaNote(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mAreaNote());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mCallDestination(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mCallDestination());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mClid(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mClid());
            ((DirectCallDataObjectRealmProxyInterface) realmObject).realmSet$mNote(((DirectCallDataObjectRealmProxyInterface) newObject).realmGet$mNote());
            // Returns the new managed object with all eleven fields set from the source, nulls
            // included.
            return realmObject;
        }
    }

    /**
     * Writes one object as a new row through native table calls and returns the row index. For an
     * object already managed by this Realm, it returns the existing row's index and writes
     * nothing.
     */
    public static long insert(Realm realm, DirectCallDataObject object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // This early return does not add the object to the cache, unlike the iterator version,
            // which records managed objects too.
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // The table pointer and column info are fetched once and reused for each native call on
        // this row.
        Table table = realm.getTable(DirectCallDataObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        DirectCallDataObjectColumnInfo columnInfo = (DirectCallDataObjectColumnInfo) realm.schema.getColumnInfo(DirectCallDataObject.class);
        // Appends exactly one empty row. Its index is the value returned and cached.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        // Records object to row index so callers sharing this cache can find where the object was
        // written.
        cache.put(object, rowIndex);
        String realmGet$mDnid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mDnid();
        // Only non-null values are written. A null field leaves the new row's cell as created,
        // with no explicit null write.
        if (realmGet$mDnid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDnidIndex, rowIndex, realmGet$mDnid, false);
        }
        String realmGet$mCountryCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryCode();
        if (realmGet$mCountryCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
        }
        String realmGet$mCountryNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryNote();
        if (realmGet$mCountryNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
        }
        String realmGet$mAreaCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaCode();
        if (realmGet$mAreaCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
        }
        String realmGet$mFastDirectDial = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFastDirectDial();
        if (realmGet$mFastDirectDial != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, realmGet$mFastDirectDial, false);
        }
        String realmGet$mFullCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFullCode();
        if (realmGet$mFullCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
        }
        String realmGet$mCalledNumberId = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCalledNumberId();
        if (realmGet$mCalledNumberId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, realmGet$mCalledNumberId, false);
        }
        String realmGet$mAreaNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaNote();
        if (realmGet$mAreaNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
        }
        String realmGet$mCallDestination = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCallDestination();
        if (realmGet$mCallDestination != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, realmGet$mCallDestination, false);
        }
        String realmGet$mClid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mClid();
        if (realmGet$mClid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mClidIndex, rowIndex, realmGet$mClid, false);
        }
        String realmGet$mNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mNote();
        if (realmGet$mNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNoteIndex, rowIndex, realmGet$mNote, false);
        }
        // Returns the index of the row created above.
        return rowIndex;
    }

    /**
     * Inserts many objects with the same per-field writes as the single-object insert. Table and
     * column info are looked up once for the whole loop.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DirectCallDataObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        DirectCallDataObjectColumnInfo columnInfo = (DirectCallDataObjectColumnInfo) realm.schema.getColumnInfo(DirectCallDataObject.class);
        // Reused for each element of the iterator. Every element is cast to DirectCallDataObject,
        // so an element of another model type throws ClassCastException.
        DirectCallDataObject object = null;
        while (objects.hasNext()) {
            object = (DirectCallDataObject) objects.next();
            // Objects already present in the cache, including duplicates seen earlier in this
            // iterator, are skipped, so each distinct object gets at most one row.
            if(cache.containsKey(object)) {
                continue;
            }
            // Objects already managed by this Realm add no row. Their existing index is cached
            // instead, so later lookups still resolve.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            // One new row per remaining object. With three unmanaged objects, three rows are
            // appended in iteration order.
            long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
            cache.put(object, rowIndex);
            String realmGet$mDnid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mDnid();
            // Null fields are skipped, as in the single insert.
            if (realmGet$mDnid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mDnidIndex, rowIndex, realmGet$mDnid, false);
            }
            String realmGet$mCountryCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryCode();
            if (realmGet$mCountryCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
            }
            String realmGet$mCountryNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryNote();
            if (realmGet$mCountryNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
            }
            String realmGet$mAreaCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaCode();
            if (realmGet$mAreaCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
            }
            String realmGet$mFastDirectDial = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFastDirectDial();
            if (realmGet$mFastDirectDial != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, realmGet$mFastDirectDial, false);
            }
            String realmGet$mFullCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFullCode();
            if (realmGet$mFullCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
            }
            String realmGet$mCalledNumberId = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCalledNumberId();
            if (realmGet$mCalledNumberId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, realmGet$mCalledNumberId, false);
            }
            String realmGet$mAreaNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaNote();
            if (realmGet$mAreaNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
            }
            String realmGet$mCallDestination = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCallDestination();
            if (realmGet$mCallDestination != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, realmGet$mCallDestination, false);
            }
            String realmGet$mClid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mClid();
            if (realmGet$mClid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mClidIndex, rowIndex, realmGet$mClid, false);
            }
            String realmGet$mNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mNote();
            if (realmGet$mNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mNoteIndex, rowIndex, realmGet$mNote, false);
            }
        }
    }

    /**
     * Like insert, but every field is written explicitly, with null fields set to null. An object
     * already managed by this Realm returns its current row index and writes nothing.
     */
    public static long insertOrUpdate(Realm realm, DirectCallDataObject object, Map<RealmModel,Long> cache) {
        // Same early exit as insert: a managed object in a Realm at the same path keeps its row,
        // and the cache is not updated.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(DirectCallDataObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        DirectCallDataObjectColumnInfo columnInfo = (DirectCallDataObjectColumnInfo) realm.schema.getColumnInfo(DirectCallDataObject.class);
        // Appends a fresh row for the object, as insert does, and caches its index next.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$mDnid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mDnid();
        if (realmGet$mDnid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mDnidIndex, rowIndex, realmGet$mDnid, false);
        } else {
            // Explicitly stores null for a missing value, where insert skips the write.
            Table.nativeSetNull(tableNativePtr, columnInfo.mDnidIndex, rowIndex, false);
        }
        String realmGet$mCountryCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryCode();
        if (realmGet$mCountryCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, false);
        }
        String realmGet$mCountryNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryNote();
        if (realmGet$mCountryNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, false);
        }
        String realmGet$mAreaCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaCode();
        if (realmGet$mAreaCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, false);
        }
        String realmGet$mFastDirectDial = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFastDirectDial();
        if (realmGet$mFastDirectDial != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, realmGet$mFastDirectDial, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, false);
        }
        String realmGet$mFullCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFullCode();
        if (realmGet$mFullCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, false);
        }
        String realmGet$mCalledNumberId = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCalledNumberId();
        if (realmGet$mCalledNumberId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, realmGet$mCalledNumberId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, false);
        }
        String realmGet$mAreaNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaNote();
        if (realmGet$mAreaNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, false);
        }
        String realmGet$mCallDestination = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCallDestination();
        if (realmGet$mCallDestination != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, realmGet$mCallDestination, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, false);
        }
        String realmGet$mClid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mClid();
        if (realmGet$mClid != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mClidIndex, rowIndex, realmGet$mClid, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mClidIndex, rowIndex, false);
        }
        String realmGet$mNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mNote();
        if (realmGet$mNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNoteIndex, rowIndex, realmGet$mNote, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mNoteIndex, rowIndex, false);
        }
        // Returns the index of the row appended above.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: it skips cached objects and records managed objects in the
     * cache as the batch insert does, then writes every field of the rest, storing null where a
     * value is missing.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(DirectCallDataObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        DirectCallDataObjectColumnInfo columnInfo = (DirectCallDataObjectColumnInfo) realm.schema.getColumnInfo(DirectCallDataObject.class);
        DirectCallDataObject object = null;
        while (objects.hasNext()) {
            object = (DirectCallDataObject) objects.next();
            // A duplicate object later in the iterator is skipped, because its first occurrence
            // already cached a row index.
            if(cache.containsKey(object)) {
                continue;
            }
            // Managed objects from this Realm are recorded with their current index and not
            // written again.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
            cache.put(object, rowIndex);
            String realmGet$mDnid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mDnid();
            if (realmGet$mDnid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mDnidIndex, rowIndex, realmGet$mDnid, false);
            } else {
                // The null branch makes each of the eleven cells end up either a string or an
                // explicit null, never left unwritten.
                Table.nativeSetNull(tableNativePtr, columnInfo.mDnidIndex, rowIndex, false);
            }
            String realmGet$mCountryCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryCode();
            if (realmGet$mCountryCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, false);
            }
            String realmGet$mCountryNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCountryNote();
            if (realmGet$mCountryNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, false);
            }
            String realmGet$mAreaCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaCode();
            if (realmGet$mAreaCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, false);
            }
            String realmGet$mFastDirectDial = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFastDirectDial();
            if (realmGet$mFastDirectDial != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, realmGet$mFastDirectDial, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mFastDirectDialIndex, rowIndex, false);
            }
            String realmGet$mFullCode = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mFullCode();
            if (realmGet$mFullCode != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, false);
            }
            String realmGet$mCalledNumberId = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCalledNumberId();
            if (realmGet$mCalledNumberId != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, realmGet$mCalledNumberId, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mCalledNumberIdIndex, rowIndex, false);
            }
            String realmGet$mAreaNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mAreaNote();
            if (realmGet$mAreaNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, false);
            }
            String realmGet$mCallDestination = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mCallDestination();
            if (realmGet$mCallDestination != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, realmGet$mCallDestination, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mCallDestinationIndex, rowIndex, false);
            }
            String realmGet$mClid = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mClid();
            if (realmGet$mClid != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mClidIndex, rowIndex, realmGet$mClid, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mClidIndex, rowIndex, false);
            }
            String realmGet$mNote = ((DirectCallDataObjectRealmProxyInterface)object).realmGet$mNote();
            if (realmGet$mNote != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.mNoteIndex, rowIndex, realmGet$mNote, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.mNoteIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, carrying all eleven string fields. The cache
     * maps each source to its copy and the shallowest depth at which it was copied, so repeated
     * visits reuse one copy. A depth beyond maxDepth or a null source gives null.
     */
    public static DirectCallDataObject createDetachedCopy(DirectCallDataObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // For example, with maxDepth 0 a call at depth 0 copies the object, while a call at depth
        // 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        DirectCallDataObject unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A copy made at depth 2 is returned as it is when met again at depth 2 or 3.
                return (DirectCallDataObject) cachedObject.object;
            } else {
                // Reached when the object is met at a shallower depth than before, for example
                // depth 1 after depth 2. The cached copy is reused and refilled below.
                unmanagedObject = (DirectCallDataObject) cachedObject.object;
                // Lowers the recorded depth, so later visits at that depth or deeper take the
                // reuse path.
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // First visit: a new plain object is created and cached before its fields are filled.
            unmanagedObject = new DirectCallDataObject();
            // Stores the depth of this first visit as the cached copy's minDepth, which later
            // visits compare against.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mDnid(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mDnid());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mCountryCode(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mCountryCode());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mCountryNote(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mCountryNote());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mAreaCode(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mAreaCode());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mFastDirectDial(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mFastDirectDial());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mFullCode(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mFullCode());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mCalledNumberId(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mCalledNumberId());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mAreaNote(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mAreaNote());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mCallDestination(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mCallDestination());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mClid(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mClid());
        ((DirectCallDataObjectRealmProxyInterface) unmanagedObject).realmSet$mNote(((DirectCallDataObjectRealmProxyInterface) realmObject).realmGet$mNote());
        // Returns the unmanaged copy, now holding the source's current field values.
        return unmanagedObject;
    }

    /**
     * Formats all eleven fields in schema order, or "Invalid object" when the proxy is no longer
     * valid.
     */
    @Override
    public String toString() {
        // Checked first, because the getters below would run checkIfValid and throw on a proxy
        // that is no longer valid.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // With every field null, the full result is "DirectCallDataObject =
        // [{mDnid:null},{mCountryCode:null},...,{mNote:null}]", with braces per field and commas
        // between them.
        StringBuilder stringBuilder = new StringBuilder("DirectCallDataObject = [");
        stringBuilder.append("{mDnid:");
        // Null prints as the literal text null. Each getter is called twice here: once for the
        // test and once for the value.
        stringBuilder.append(realmGet$mDnid() != null ? realmGet$mDnid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCountryCode:");
        stringBuilder.append(realmGet$mCountryCode() != null ? realmGet$mCountryCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCountryNote:");
        stringBuilder.append(realmGet$mCountryNote() != null ? realmGet$mCountryNote() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mAreaCode:");
        stringBuilder.append(realmGet$mAreaCode() != null ? realmGet$mAreaCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mFastDirectDial:");
        stringBuilder.append(realmGet$mFastDirectDial() != null ? realmGet$mFastDirectDial() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mFullCode:");
        stringBuilder.append(realmGet$mFullCode() != null ? realmGet$mFullCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCalledNumberId:");
        stringBuilder.append(realmGet$mCalledNumberId() != null ? realmGet$mCalledNumberId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mAreaNote:");
        stringBuilder.append(realmGet$mAreaNote() != null ? realmGet$mAreaNote() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mCallDestination:");
        stringBuilder.append(realmGet$mCallDestination() != null ? realmGet$mCallDestination() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mClid:");
        stringBuilder.append(realmGet$mClid() != null ? realmGet$mClid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mNote:");
        stringBuilder.append(realmGet$mNote() != null ? realmGet$mNote() : "null");
        stringBuilder.append("}");
        // Closes the list after the last field. No comma follows mNote, because only the earlier
        // fields append one.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding to the Realm and row. It is null until realm$injectObjectContext has
     * run.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the Realm path, table name and row index, the same three values that equals compares,
     * so equal proxies get equal hashes.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17 and 31 accumulation. A null path or table name adds 0 instead of throwing.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int. Index 5 contributes 5, while index 4294967297
        // (2^32 + 1) gives high 1 XOR low 1, leaving 0 in the low 32 bits, so it contributes 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: the same Realm path, the same table
     * name and the same row index. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same proxy class, so an unmanaged DirectCallDataObject is never equal
        // to a proxy, even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        DirectCallDataObjectRealmProxy aDirectCallDataObject = (DirectCallDataObjectRealmProxy)o;

        // Compares Realm paths with null treated as a value: two null paths match, but a null and
        // a non-null path do not.
        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aDirectCallDataObject.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        // Table names are compared with the same null-aware rule as the paths.
        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aDirectCallDataObject.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Checked last: same path and table but a different row index means different objects.
        if (proxyState.getRow$realm().getIndex() != aDirectCallDataObject.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }
}
