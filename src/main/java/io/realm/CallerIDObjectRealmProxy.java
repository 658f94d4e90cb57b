/*
 * Maps a CallerIDObject, a record of ten nullable string fields, onto rows of the Realm table
 * class_CallerIDObject. Schema and table setup (createRealmObjectSchema, initTable) and
 * validateTable agree on the same ten names. validateTable checks an existing file and yields the
 * column indices that every accessor and insert helper reads. A proxy gets its realm, row and
 * column info from the thread's object context in realm$injectObjectContext, which must run before
 * the constructor body and before any accessor. Static helpers fill rows from JSON, copy unmanaged
 * objects into a realm, bulk-insert rows through native table calls and build detached unmanaged
 * copies.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvitra.voip.db.server.CallerIDObject;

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

/**
 * Managed form of CallerIDObject: each instance stands for one row, and its realmGet$/realmSet$
 * accessors satisfy CallerIDObjectRealmProxyInterface by reading and writing that row through
 * proxyState and the cached column indices rather than through Java fields.
 */
@SuppressWarnings("all")
public class CallerIDObjectRealmProxy extends CallerIDObject
    implements RealmObjectProxy, CallerIDObjectRealmProxyInterface {

    /**
     * Holds the resolved column index of each of the ten fields for one table, plus a
     * name-to-index map registered with the base class, so accessors never look a column up by
     * name at run time.
     */
    static final class CallerIDObjectColumnInfo extends ColumnInfo
        implements Cloneable {

        /**
         * Column positions inside class_CallerIDObject; every accessor and native insert call uses
         * these numbers directly, so they must describe the same table the row belongs to or
         * values land in the wrong column.
         */
        public long mAreaCodeIndex;
        public long mAreaNoteIndex;
        public long mConfirmedIndex;
        public long mCountryCodeIndex;
        public long mCountryNoteIndex;
        public long mFullCodeIndex;
        public long mIdIndex;
        public long mNumberIndex;
        public long mSourceIdIndex;
        public long mSourceTypeIndex;

        /**
         * Resolves each column name against the given table in declaration order, storing the
         * index both in its field and in the map. The map's initial size of 10 is rounded up by
         * HashMap to a capacity of 16 with a resize threshold of 12, so all ten entries fit
         * without rehashing.
         */
        CallerIDObjectColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(10);
            this.mAreaCodeIndex = getValidColumnIndex(path, table, "CallerIDObject", "mAreaCode");
            indicesMap.put("mAreaCode", this.mAreaCodeIndex);

            this.mAreaNoteIndex = getValidColumnIndex(path, table, "CallerIDObject", "mAreaNote");
            indicesMap.put("mAreaNote", this.mAreaNoteIndex);

            this.mConfirmedIndex = getValidColumnIndex(path, table, "CallerIDObject", "mConfirmed");
            indicesMap.put("mConfirmed", this.mConfirmedIndex);

            this.mCountryCodeIndex = getValidColumnIndex(path, table, "CallerIDObject", "mCountryCode");
            indicesMap.put("mCountryCode", this.mCountryCodeIndex);

            this.mCountryNoteIndex = getValidColumnIndex(path, table, "CallerIDObject", "mCountryNote");
            indicesMap.put("mCountryNote", this.mCountryNoteIndex);

            this.mFullCodeIndex = getValidColumnIndex(path, table, "CallerIDObject", "mFullCode");
            indicesMap.put("mFullCode", this.mFullCodeIndex);

            this.mIdIndex = getValidColumnIndex(path, table, "CallerIDObject", "mId");
            indicesMap.put("mId", this.mIdIndex);

            this.mNumberIndex = getValidColumnIndex(path, table, "CallerIDObject", "mNumber");
            indicesMap.put("mNumber", this.mNumberIndex);

            this.mSourceIdIndex = getValidColumnIndex(path, table, "CallerIDObject", "mSourceId");
            indicesMap.put("mSourceId", this.mSourceIdIndex);

            this.mSourceTypeIndex = getValidColumnIndex(path, table, "CallerIDObject", "mSourceType");
            indicesMap.put("mSourceType", this.mSourceTypeIndex);

            // Registering the map only after all ten puts means the base class never sees a
            // partial name-to-index table.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites all ten indices from another column info of the same class and adopts its
         * indices map as well, so both agree after the call; a ColumnInfo of any other class fails
         * the cast with ClassCastException.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final CallerIDObjectColumnInfo otherInfo = (CallerIDObjectColumnInfo) other;
            this.mAreaCodeIndex = otherInfo.mAreaCodeIndex;
            this.mAreaNoteIndex = otherInfo.mAreaNoteIndex;
            this.mConfirmedIndex = otherInfo.mConfirmedIndex;
            this.mCountryCodeIndex = otherInfo.mCountryCodeIndex;
            this.mCountryNoteIndex = otherInfo.mCountryNoteIndex;
            this.mFullCodeIndex = otherInfo.mFullCodeIndex;
            this.mIdIndex = otherInfo.mIdIndex;
            this.mNumberIndex = otherInfo.mNumberIndex;
            this.mSourceIdIndex = otherInfo.mSourceIdIndex;
            this.mSourceTypeIndex = otherInfo.mSourceTypeIndex;

            // The map is taken as returned by getIndicesMap, keeping the name lookups consistent
            // with the ten index fields just copied.
            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Narrows the inherited clone's return type so callers get a typed
         * CallerIDObjectColumnInfo without a cast.
         */
        @Override
        public final CallerIDObjectColumnInfo clone() {
            return (CallerIDObjectColumnInfo) super.clone();
        }

    }
    /**
     * Column indices for the realm this proxy belongs to; stays null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    private CallerIDObjectColumnInfo columnInfo;
    /**
     * Per-proxy link to realm and row; also serves as the marker that injection already happened,
     * because realm$injectObjectContext returns early once it is non-null.
     */
    private ProxyState<CallerIDObject> proxyState;
    /**
     * Field names in the same order as the columns added by initTable and the indices set in
     * CallerIDObjectColumnInfo; wrapped unmodifiable so the shared list returned by getFieldNames
     * cannot be changed by callers.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mAreaCode");
        fieldNames.add("mAreaNote");
        fieldNames.add("mConfirmed");
        fieldNames.add("mCountryCode");
        fieldNames.add("mCountryNote");
        fieldNames.add("mFullCode");
        fieldNames.add("mId");
        fieldNames.add("mNumber");
        fieldNames.add("mSourceId");
        fieldNames.add("mSourceType");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Needs proxyState to be set by realm$injectObjectContext before this body runs; otherwise the
     * call throws NullPointerException. Marking construction finished switches the setters from
     * the construction path to the normal checked write path.
     */
    CallerIDObjectRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Pulls realm, row, column info, the accept-default-value flag and exclude list out of the
     * object context in BaseRealm.objectContext and stores them in a fresh ProxyState. The context
     * has to be filled by whoever creates the proxy before construction, or the proxy ends up
     * pointing at null realm and row.
     */
    @Override
    public void realm$injectObjectContext() {
        // Running only once keeps a second call from replacing the row and realm of an already
        // attached proxy.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (CallerIDObjectColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<CallerIDObject>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks the realm first so a read on an invalid realm fails before the row is touched, then
     * returns the stored string, or null when the nullable column holds null.
     */
    @SuppressWarnings("cast")
    public String realmGet$mAreaCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mAreaCodeIndex);
    }

    /**
     * Has two paths. While the proxy is still under construction, the value is written straight
     * through the table at this row's index, and only when the context accepted default values;
     * otherwise the write is dropped without error. After construction, the realm is checked and
     * the row is written, with null stored as a real null since the column is nullable.
     */
    public void realmSet$mAreaCode(String value) {
        if (proxyState.isUnderConstruction()) {
            // When the context does not accept default values, writes made during construction are
            // ignored, so any value the object assigns to itself while being built never reaches
            // the row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the write goes through row.getTable() with the row's index
            // instead of through the row's own setter, passing the extra true flag that the normal
            // path does not pass.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mAreaCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mAreaCodeIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Outside construction, a write on an invalid realm fails here before any column is
        // changed.
        proxyState.getRealm$realm().checkIfValid();
        // Null takes the separate setNull call because setString is used only for non-null text.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mAreaCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mAreaCodeIndex, value);
    }

    /**
     * Reads mAreaNote the same way as realmGet$mAreaCode, through its own cached column index.
     */
    @SuppressWarnings("cast")
    public String realmGet$mAreaNote() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mAreaNoteIndex);
    }

    /**
     * Same two-path write as realmSet$mAreaCode, aimed at the mAreaNote column.
     */
    public void realmSet$mAreaNote(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mAreaNoteIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mAreaNoteIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mAreaNoteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mAreaNoteIndex, value);
    }

    /**
     * Returns mConfirmed as stored text or null; the column is a nullable string, not a boolean.
     */
    @SuppressWarnings("cast")
    public String realmGet$mConfirmed() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mConfirmedIndex);
    }

    /**
     * Writes mConfirmed as a string, following the construction and checked paths described for
     * realmSet$mAreaCode.
     */
    public void realmSet$mConfirmed(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mConfirmedIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mConfirmedIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mConfirmedIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mConfirmedIndex, value);
    }

    /**
     * Reads the mCountryCode column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mCountryCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCountryCodeIndex);
    }

    /**
     * Writes mCountryCode; null becomes a stored null rather than an empty string.
     */
    public void realmSet$mCountryCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCountryCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mCountryCodeIndex, row.getIndex(), value, true);
            }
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
     * Reads the mCountryNote column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mCountryNote() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mCountryNoteIndex);
    }

    /**
     * Writes mCountryNote through the same construction-time and checked paths as the other
     * setters.
     */
    public void realmSet$mCountryNote(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mCountryNoteIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mCountryNoteIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mCountryNoteIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mCountryNoteIndex, value);
    }

    /**
     * Reads the mFullCode column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mFullCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mFullCodeIndex);
    }

    /**
     * Writes mFullCode; during construction the write is skipped unless default values are
     * accepted.
     */
    public void realmSet$mFullCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mFullCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mFullCodeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mFullCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mFullCodeIndex, value);
    }

    /**
     * Reads mId, which is a plain nullable string column with no key constraint here.
     */
    @SuppressWarnings("cast")
    public String realmGet$mId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mIdIndex);
    }

    /**
     * Writes mId; since nothing marks it as a key, duplicate values across rows are not rejected
     * by this method.
     */
    public void realmSet$mId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mIdIndex, value);
    }

    /**
     * Reads the mNumber column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mNumberIndex);
    }

    /**
     * Writes mNumber through the same paths as every other setter in this class.
     */
    public void realmSet$mNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mNumberIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mNumberIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mNumberIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mNumberIndex, value);
    }

    /**
     * Reads the mSourceId column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mSourceId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mSourceIdIndex);
    }

    /**
     * Writes mSourceId; null is stored as null on both the construction and the normal path.
     */
    public void realmSet$mSourceId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mSourceIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mSourceIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mSourceIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mSourceIdIndex, value);
    }

    /**
     * Reads the mSourceType column of this proxy's row after validating the realm.
     */
    @SuppressWarnings("cast")
    public String realmGet$mSourceType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mSourceTypeIndex);
    }

    /**
     * Writes mSourceType, the last of the ten fields, using the same two write paths.
     */
    public void realmSet$mSourceType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mSourceTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.mSourceTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mSourceTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mSourceTypeIndex, value);
    }

    /**
     * Adds the CallerIDObject class with ten string properties to the schema only when it is not
     * there yet; an existing entry is returned as found, without checking that its properties
     * match.
     */
    @SuppressWarnings("cast")
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("CallerIDObject")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("CallerIDObject");
            realmObjectSchema.add(new Property("mAreaCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mAreaNote", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mConfirmed", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCountryCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mCountryNote", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mFullCode", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mId", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mNumber", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mSourceId", RealmFieldType.STRING, false, false, false));
            realmObjectSchema.add(new Property("mSourceType", RealmFieldType.STRING, false, false, false));
            return realmObjectSchema;
        }
        return realmSchema.get("CallerIDObject");
    }

    /**
     * Creates class_CallerIDObject when the shared realm lacks it, adding ten nullable string
     * columns in FIELD_NAMES order, so on a fresh table the columns sit at positions 0 through 9
     * in that order. An existing table is returned untouched; validateTable is what checks it.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        if (!sharedRealm.hasTable("class_CallerIDObject")) {
            Table table = sharedRealm.getTable("class_CallerIDObject");
            table.addColumn(RealmFieldType.STRING, "mAreaCode", true);
            table.addColumn(RealmFieldType.STRING, "mAreaNote", true);
            table.addColumn(RealmFieldType.STRING, "mConfirmed", true);
            table.addColumn(RealmFieldType.STRING, "mCountryCode", true);
            table.addColumn(RealmFieldType.STRING, "mCountryNote", true);
            table.addColumn(RealmFieldType.STRING, "mFullCode", true);
            table.addColumn(RealmFieldType.STRING, "mId", true);
            table.addColumn(RealmFieldType.STRING, "mNumber", true);
            table.addColumn(RealmFieldType.STRING, "mSourceId", true);
            table.addColumn(RealmFieldType.STRING, "mSourceType", true);
            table.setPrimaryKey("");
            return table;
        }
        return sharedRealm.getTable("class_CallerIDObject");
    }

    /**
     * Checks an existing table against this class, throwing RealmMigrationNeededException at the
     * first mismatch, and returns column indices resolved from the file's actual column names, so
     * the column order in the file does not have to match FIELD_NAMES.
     */
    public static CallerIDObjectColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_CallerIDObject")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'CallerIDObject' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_CallerIDObject");
        long columnCount = table.getColumnCount();
        // Column count is checked first. For example, 9 columns always throws; 12 columns throws
        // unless allowExtraColumns is true, in which case it is only logged at debug level and
        // validation continues with the ten known names.
        if (columnCount != 10) {
            if (columnCount < 10) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 10 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 10 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 10 but was " + columnCount);
            }
        }
        // Records the type of every column, extras included, so each expected field can be checked
        // for presence and type by name below.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Resolving indices by name before the per-field checks lets the nullability tests below
        // use the real column positions.
        final CallerIDObjectColumnInfo columnInfo = new CallerIDObjectColumnInfo(sharedRealm.getPath(), table);

        // Any primary key on the table is rejected, since this class defines none.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        // Each of the ten fields is checked in the same three steps: the column exists, it holds
        // strings, and it is nullable. The first failure stops validation, so later fields are not
        // examined.
        if (!columnTypes.containsKey("mAreaCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAreaCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mAreaCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mAreaCode' in existing Realm file.");
        }
        // Nullability is required because the setters and insert helpers store null into these
        // columns.
        if (!table.isColumnNullable(columnInfo.mAreaCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mAreaCode' is required. Either set @Required to field 'mAreaCode' or migrate using RealmObjectSchema.setNullable().");
        }

        // mAreaNote gets the same presence, type and nullability checks as mAreaCode.
        if (!columnTypes.containsKey("mAreaNote")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mAreaNote' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mAreaNote") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mAreaNote' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mAreaNoteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mAreaNote' is required. Either set @Required to field 'mAreaNote' or migrate using RealmObjectSchema.setNullable().");
        }

        // mConfirmed must be a nullable string column too, despite holding a confirmation value.
        if (!columnTypes.containsKey("mConfirmed")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mConfirmed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mConfirmed") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mConfirmed' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mConfirmedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mConfirmed' is required. Either set @Required to field 'mConfirmed' or migrate using RealmObjectSchema.setNullable().");
        }

        // mCountryCode: presence, string type and nullability, in that order.
        if (!columnTypes.containsKey("mCountryCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCountryCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCountryCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCountryCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCountryCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCountryCode' is required. Either set @Required to field 'mCountryCode' or migrate using RealmObjectSchema.setNullable().");
        }

        // mCountryNote: presence, string type and nullability, in that order.
        if (!columnTypes.containsKey("mCountryNote")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mCountryNote' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mCountryNote") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mCountryNote' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mCountryNoteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mCountryNote' is required. Either set @Required to field 'mCountryNote' or migrate using RealmObjectSchema.setNullable().");
        }

        // mFullCode: presence, string type and nullability, in that order.
        if (!columnTypes.containsKey("mFullCode")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mFullCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mFullCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mFullCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mFullCodeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mFullCode' is required. Either set @Required to field 'mFullCode' or migrate using RealmObjectSchema.setNullable().");
        }

        // mId is validated like any other field; no uniqueness or key property is checked.
        if (!columnTypes.containsKey("mId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mId' is required. Either set @Required to field 'mId' or migrate using RealmObjectSchema.setNullable().");
        }

        // mNumber: presence, string type and nullability, in that order.
        if (!columnTypes.containsKey("mNumber")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mNumber' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mNumber") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mNumber' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mNumberIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mNumber' is required. Either set @Required to field 'mNumber' or migrate using RealmObjectSchema.setNullable().");
        }

        // mSourceId: presence, string type and nullability, in that order.
        if (!columnTypes.containsKey("mSourceId")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mSourceId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mSourceId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mSourceId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mSourceIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mSourceId' is required. Either set @Required to field 'mSourceId' or migrate using RealmObjectSchema.setNullable().");
        }

        // mSourceType is the last check; reaching the return means all ten fields passed.
        if (!columnTypes.containsKey("mSourceType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'mSourceType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mSourceType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'mSourceType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.mSourceTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'mSourceType' is required. Either set @Required to field 'mSourceType' or migrate using RealmObjectSchema.setNullable().");
        }

        // The returned indices are what accessors and insert helpers use for this realm.
        return columnInfo;
    }

    /**
     * Must equal the literal used in initTable and validateTable, since all three address the same
     * table by this name.
     */
    public static String getTableName() {
        return "class_CallerIDObject";
    }

    /**
     * Returns the shared unmodifiable list, not a copy; its order matches the column order created
     * by initTable.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a managed object first and then sets only the keys present in json; missing keys
     * keep whatever the new row starts with, and explicit JSON nulls store null. getString
     * converts non-string values such as numbers to their text, so a numeric mNumber is still
     * stored.
     */
    @SuppressWarnings("cast")
    public static CallerIDObject createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No fields are excluded when the object is created, so every field of the new row is open
        // to the setters below.
        final List<String> excludeFields = Collections.<String> emptyList();
        final CallerIDObject obj = realm.createObjectInternal(CallerIDObject.class, true, excludeFields);
        // has() and isNull() are tested separately so an absent key leaves the field alone while a
        // present null clears it.
        if (json.has("mAreaCode")) {
            if (json.isNull("mAreaCode")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaCode(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaCode((String) json.getString("mAreaCode"));
            }
        }
        // Same present/null/value handling as mAreaCode, for mAreaNote.
        if (json.has("mAreaNote")) {
            if (json.isNull("mAreaNote")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaNote(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaNote((String) json.getString("mAreaNote"));
            }
        }
        // mConfirmed is read as text even when the JSON holds another type, because getString
        // converts it.
        if (json.has("mConfirmed")) {
            if (json.isNull("mConfirmed")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mConfirmed(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mConfirmed((String) json.getString("mConfirmed"));
            }
        }
        // Same present/null/value handling, for mCountryCode.
        if (json.has("mCountryCode")) {
            if (json.isNull("mCountryCode")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryCode(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryCode((String) json.getString("mCountryCode"));
            }
        }
        // Same present/null/value handling, for mCountryNote.
        if (json.has("mCountryNote")) {
            if (json.isNull("mCountryNote")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryNote(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryNote((String) json.getString("mCountryNote"));
            }
        }
        // Same present/null/value handling, for mFullCode.
        if (json.has("mFullCode")) {
            if (json.isNull("mFullCode")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mFullCode(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mFullCode((String) json.getString("mFullCode"));
            }
        }
        // Same present/null/value handling, for mId.
        if (json.has("mId")) {
            if (json.isNull("mId")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mId(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mId((String) json.getString("mId"));
            }
        }
        // Same present/null/value handling, for mNumber.
        if (json.has("mNumber")) {
            if (json.isNull("mNumber")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mNumber(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mNumber((String) json.getString("mNumber"));
            }
        }
        // Same present/null/value handling, for mSourceId.
        if (json.has("mSourceId")) {
            if (json.isNull("mSourceId")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceId(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceId((String) json.getString("mSourceId"));
            }
        }
        // Same present/null/value handling, for mSourceType, the last field filled before the
        // object is returned.
        if (json.has("mSourceType")) {
            if (json.isNull("mSourceType")) {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceType(null);
            } else {
                ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceType((String) json.getString("mSourceType"));
            }
        }
        // The returned object is already managed, since it came from createObjectInternal, not
        // from copyToRealm.
        return obj;
    }

    /**
     * Unlike the JSONObject path, this one fills an unmanaged CallerIDObject while streaming and
     * writes it to the realm only after the whole JSON object has been read, so a parse error
     * leaves the realm unchanged.
     */
    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static CallerIDObject createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final CallerIDObject obj = new CallerIDObject();
        reader.beginObject();
        // Keys may come in any order; each name is matched against the ten field names, and a
        // repeated key simply overwrites the earlier value.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mAreaCode")) {
                // A JSON null has to be consumed with skipValue before the field is cleared;
                // otherwise the reader would still sit on the null and the next nextName call
                // would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaCode(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaCode((String) reader.nextString());
                }
            } else if (name.equals("mAreaNote")) {
                // Same null handling for mAreaNote; nextString also returns a number's text, while
                // a boolean or nested value throws.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaNote(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mAreaNote((String) reader.nextString());
                }
            } else if (name.equals("mConfirmed")) {
                // Same null-or-string handling for mConfirmed.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mConfirmed(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mConfirmed((String) reader.nextString());
                }
            } else if (name.equals("mCountryCode")) {
                // Same null-or-string handling for mCountryCode.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryCode(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryCode((String) reader.nextString());
                }
            } else if (name.equals("mCountryNote")) {
                // Same null-or-string handling for mCountryNote.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryNote(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mCountryNote((String) reader.nextString());
                }
            } else if (name.equals("mFullCode")) {
                // Same null-or-string handling for mFullCode.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mFullCode(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mFullCode((String) reader.nextString());
                }
            } else if (name.equals("mId")) {
                // Same null-or-string handling for mId.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mId(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mId((String) reader.nextString());
                }
            } else if (name.equals("mNumber")) {
                // Same null-or-string handling for mNumber.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mNumber(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mNumber((String) reader.nextString());
                }
            } else if (name.equals("mSourceId")) {
                // Same null-or-string handling for mSourceId.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceId(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceId((String) reader.nextString());
                }
            } else if (name.equals("mSourceType")) {
                // Same null-or-string handling for mSourceType.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceType(null);
                } else {
                    ((CallerIDObjectRealmProxyInterface) obj).realmSet$mSourceType((String) reader.nextString());
                }
            } else {
                // Keys that match no field are skipped, whole values included, so extra data in
                // the input does not stop parsing.
                reader.skipValue();
            }
        }
        // Closing the object must come before copyToRealm so the reader is left just past this
        // object for a caller reading an array or stream.
        reader.endObject();
        // copyToRealm turns the unmanaged instance into a managed one; the returned object, not
        // obj, is the one tied to the realm.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns object itself when it is already managed by a realm at the same path; throws
     * IllegalArgumentException when it belongs to a realm on another thread; otherwise copies it.
     * A realm at a different path on the same thread falls through to copying.
     */
    public static CallerIDObject copyOrUpdate(Realm realm, CallerIDObject object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so an object from another thread
                // is rejected even when it points at the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to managed copies already made in this operation, so the
        // same unmanaged instance appearing twice yields one row, not two.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (CallerIDObject) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Makes a new managed row and copies all ten fields into it through the accessors. The cache
     * entry is added before the fields are copied, so any later lookup of the same source object
     * during this operation gets this row.
     */
    public static CallerIDObject copy(Realm realm, CallerIDObject newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(newObject);
        if (cachedRealmObject != null) {
            return (CallerIDObject) cachedRealmObject;
        }
        // Creates a new row every time it is reached; no existing row is looked up by any field
        // value.
        CallerIDObject realmObject = realm.createObjectInternal(CallerIDObject.class, false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mAreaCode(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mAreaCode());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mAreaNote(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mAreaNote());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mConfirmed(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mConfirmed());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mCountryCode(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mCountryCode());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mCountryNote(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mCountryNote());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mFullCode(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mFullCode());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mId(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mId());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mNumber(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mNumber());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mSourceId(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mSourceId());
        ((CallerIDObjectRealmProxyInterface) realmObject).realmSet$mSourceType(((CallerIDObjectRealmProxyInterface) newObject).realmGet$mSourceType());
        // The result is managed; the source object is not changed or attached.
        return realmObject;
    }

    /**
     * Adds one row for an object and returns its row index without building a proxy. An object
     * already managed by a realm at the same path gets its existing row index back and no row is
     * added. Only non-null fields are written, so null fields keep the new row's initial content.
     */
    public static long insert(Realm realm, CallerIDObject object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
            && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // Table pointer and column info are fetched per call here; the iterator version fetches
        // them once for the whole batch.
        Table table = realm.getTable(CallerIDObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        CallerIDObjectColumnInfo columnInfo = (CallerIDObjectColumnInfo) realm.schema.getColumnInfo(CallerIDObject.class);
        // One empty row is appended and its index recorded in the cache before any field is
        // written, so the mapping exists even for an object whose fields are all null.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$mAreaCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaCode();
        // Skipping null here, instead of calling nativeSetNull, is what separates insert from
        // insertOrUpdate.
        if (realmGet$mAreaCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
        }
        String realmGet$mAreaNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaNote();
        // Each following field repeats the pattern: read through the proxy interface, write only
        // when not null.
        if (realmGet$mAreaNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
        }
        String realmGet$mConfirmed = ((CallerIDObjectRealmProxyInterface) object).realmGet$mConfirmed();
        if (realmGet$mConfirmed != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, realmGet$mConfirmed, false);
        }
        String realmGet$mCountryCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryCode();
        if (realmGet$mCountryCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
        }
        String realmGet$mCountryNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryNote();
        if (realmGet$mCountryNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
        }
        String realmGet$mFullCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mFullCode();
        if (realmGet$mFullCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
        }
        String realmGet$mId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mId();
        if (realmGet$mId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mIdIndex, rowIndex, realmGet$mId, false);
        }
        String realmGet$mNumber = ((CallerIDObjectRealmProxyInterface) object).realmGet$mNumber();
        if (realmGet$mNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNumberIndex, rowIndex, realmGet$mNumber, false);
        }
        String realmGet$mSourceId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceId();
        if (realmGet$mSourceId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, realmGet$mSourceId, false);
        }
        String realmGet$mSourceType = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceType();
        if (realmGet$mSourceType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, realmGet$mSourceType, false);
        }
        // The returned index is the new row's position at insert time.
        return rowIndex;
    }

    /**
     * Bulk form of insert: resolves the table pointer and column info once, then walks the
     * iterator. Every element is cast to CallerIDObject, so an element of another model type
     * throws ClassCastException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(CallerIDObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        CallerIDObjectColumnInfo columnInfo = (CallerIDObjectColumnInfo) realm.schema.getColumnInfo(CallerIDObject.class);
        CallerIDObject object = null;
        while (objects.hasNext()) {
            object = (CallerIDObject) objects.next();
            // Objects already in the cache are skipped, so an instance listed twice produces a
            // single row; the cache also lets related calls share indices.
            if(!cache.containsKey(object)) {
                // An object already managed by a realm at this path is recorded with its existing
                // row index and no new row is added.
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // From here on a new row is appended and only non-null fields are written, exactly
                // as in the single-object insert.
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$mAreaCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaCode();
                if (realmGet$mAreaCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
                }
                String realmGet$mAreaNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaNote();
                if (realmGet$mAreaNote != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
                }
                String realmGet$mConfirmed = ((CallerIDObjectRealmProxyInterface) object).realmGet$mConfirmed();
                if (realmGet$mConfirmed != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, realmGet$mConfirmed, false);
                }
                String realmGet$mCountryCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryCode();
                if (realmGet$mCountryCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
                }
                String realmGet$mCountryNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryNote();
                if (realmGet$mCountryNote != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
                }
                String realmGet$mFullCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mFullCode();
                if (realmGet$mFullCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
                }
                String realmGet$mId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mId();
                if (realmGet$mId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mIdIndex, rowIndex, realmGet$mId, false);
                }
                String realmGet$mNumber = ((CallerIDObjectRealmProxyInterface) object).realmGet$mNumber();
                if (realmGet$mNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mNumberIndex, rowIndex, realmGet$mNumber, false);
                }
                String realmGet$mSourceId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceId();
                if (realmGet$mSourceId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, realmGet$mSourceId, false);
                }
                String realmGet$mSourceType = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceType();
                if (realmGet$mSourceType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, realmGet$mSourceType, false);
                }
            }
        }
    }

    /**
     * Appends a new row and writes all ten fields, storing an explicit null for each null field;
     * no existing row is searched for, since the class has no key to match on. Objects already
     * managed by a realm at this path return their own row index.
     */
    public static long insertOrUpdate(Realm realm, CallerIDObject object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
            && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(CallerIDObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        CallerIDObjectColumnInfo columnInfo = (CallerIDObjectColumnInfo) realm.schema.getColumnInfo(CallerIDObject.class);
        // As in insert, the row exists and is cached before its fields are set.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$mAreaCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaCode();
        if (realmGet$mAreaCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
        } else {
            // Unlike insert, a null value is written as an explicit null instead of leaving the
            // new row's initial content in place.
            Table.nativeSetNull(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, false);
        }
        String realmGet$mAreaNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaNote();
        if (realmGet$mAreaNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, false);
        }
        String realmGet$mConfirmed = ((CallerIDObjectRealmProxyInterface) object).realmGet$mConfirmed();
        if (realmGet$mConfirmed != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, realmGet$mConfirmed, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, false);
        }
        String realmGet$mCountryCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryCode();
        if (realmGet$mCountryCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, false);
        }
        String realmGet$mCountryNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryNote();
        if (realmGet$mCountryNote != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, false);
        }
        String realmGet$mFullCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mFullCode();
        if (realmGet$mFullCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, false);
        }
        String realmGet$mId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mId();
        if (realmGet$mId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mIdIndex, rowIndex, realmGet$mId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mIdIndex, rowIndex, false);
        }
        String realmGet$mNumber = ((CallerIDObjectRealmProxyInterface) object).realmGet$mNumber();
        if (realmGet$mNumber != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mNumberIndex, rowIndex, realmGet$mNumber, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mNumberIndex, rowIndex, false);
        }
        String realmGet$mSourceId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceId();
        if (realmGet$mSourceId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, realmGet$mSourceId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, false);
        }
        String realmGet$mSourceType = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceType();
        if (realmGet$mSourceType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, realmGet$mSourceType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, false);
        }
        // Returns the index of the row just added.
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the same skip rules as bulk insert: cached objects and
     * objects already managed at this path add no row.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(CallerIDObject.class);
        long tableNativePtr = table.getNativeTablePointer();
        CallerIDObjectColumnInfo columnInfo = (CallerIDObjectColumnInfo) realm.schema.getColumnInfo(CallerIDObject.class);
        CallerIDObject object = null;
        while (objects.hasNext()) {
            object = (CallerIDObject) objects.next();
            // An object seen earlier in the cache is skipped, so one instance listed twice yields
            // one row.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null
                    && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // Each fresh object gets its own appended row, with every field written and nulls
                // stored explicitly.
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$mAreaCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaCode();
                if (realmGet$mAreaCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, realmGet$mAreaCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mAreaCodeIndex, rowIndex, false);
                }
                String realmGet$mAreaNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mAreaNote();
                if (realmGet$mAreaNote != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, realmGet$mAreaNote, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mAreaNoteIndex, rowIndex, false);
                }
                String realmGet$mConfirmed = ((CallerIDObjectRealmProxyInterface) object).realmGet$mConfirmed();
                if (realmGet$mConfirmed != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, realmGet$mConfirmed, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mConfirmedIndex, rowIndex, false);
                }
                String realmGet$mCountryCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryCode();
                if (realmGet$mCountryCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, realmGet$mCountryCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mCountryCodeIndex, rowIndex, false);
                }
                String realmGet$mCountryNote = ((CallerIDObjectRealmProxyInterface) object).realmGet$mCountryNote();
                if (realmGet$mCountryNote != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, realmGet$mCountryNote, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mCountryNoteIndex, rowIndex, false);
                }
                String realmGet$mFullCode = ((CallerIDObjectRealmProxyInterface) object).realmGet$mFullCode();
                if (realmGet$mFullCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, realmGet$mFullCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mFullCodeIndex, rowIndex, false);
                }
                String realmGet$mId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mId();
                if (realmGet$mId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mIdIndex, rowIndex, realmGet$mId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mIdIndex, rowIndex, false);
                }
                String realmGet$mNumber = ((CallerIDObjectRealmProxyInterface) object).realmGet$mNumber();
                if (realmGet$mNumber != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mNumberIndex, rowIndex, realmGet$mNumber, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mNumberIndex, rowIndex, false);
                }
                String realmGet$mSourceId = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceId();
                if (realmGet$mSourceId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, realmGet$mSourceId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mSourceIdIndex, rowIndex, false);
                }
                String realmGet$mSourceType = ((CallerIDObjectRealmProxyInterface) object).realmGet$mSourceType();
                if (realmGet$mSourceType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, realmGet$mSourceType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.mSourceTypeIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, returning null for a null input or when
     * currentDepth is past maxDepth. All ten fields are strings, so depth only affects whether a
     * copy is made and how the cache is updated; no nested objects are followed.
     */
    public static CallerIDObject createDetachedCopy(CallerIDObject realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache keys by the managed object. For example, an entry made at depth 2 is returned
        // untouched when the object is reached again at depth 3, but reached at depth 1 the same
        // unmanaged instance is refilled and its minDepth lowered to 1.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        CallerIDObject unmanagedObject;
        if (cachedObject != null) {
            // Reuse the cached object, refilling it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (CallerIDObject)cachedObject.object;
            }
            unmanagedObject = (CallerIDObject)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A new entry records the depth at which the copy was first made, which later calls
            // compare against.
            unmanagedObject = new CallerIDObject();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mAreaCode(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mAreaCode());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mAreaNote(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mAreaNote());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mConfirmed(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mConfirmed());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mCountryCode(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mCountryCode());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mCountryNote(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mCountryNote());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mFullCode(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mFullCode());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mId(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mId());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mNumber(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mNumber());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mSourceId(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mSourceId());
        ((CallerIDObjectRealmProxyInterface) unmanagedObject).realmSet$mSourceType(((CallerIDObjectRealmProxyInterface) realmObject).realmGet$mSourceType());
        // Returns the unmanaged copy whose fields have been filled or refilled.
        return unmanagedObject;
    }

    /**
     * For a valid object this builds text like CallerIDObject =
     * [{mAreaCode:null},{mAreaNote:...},...] covering all ten fields in column order, writing the
     * word null for null values; an invalid object yields just Invalid object.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CallerIDObject = [");
        stringBuilder.append("{mAreaCode:");
        // Each getter is called twice, once for the null test and once for the value, and each
        // call checks the realm again.
        stringBuilder.append(realmGet$mAreaCode() != null ? realmGet$mAreaCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mAreaNote:");
        stringBuilder.append(realmGet$mAreaNote() != null ? realmGet$mAreaNote() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mConfirmed:");
        stringBuilder.append(realmGet$mConfirmed() != null ? realmGet$mConfirmed() : "null");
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
        stringBuilder.append("{mFullCode:");
        stringBuilder.append(realmGet$mFullCode() != null ? realmGet$mFullCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mId:");
        stringBuilder.append(realmGet$mId() != null ? realmGet$mId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mNumber:");
        stringBuilder.append(realmGet$mNumber() != null ? realmGet$mNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mSourceId:");
        stringBuilder.append(realmGet$mSourceId() != null ? realmGet$mSourceId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mSourceType:");
        stringBuilder.append(realmGet$mSourceType() != null ? realmGet$mSourceType() : "null");
        stringBuilder.append("}");
        // The closing bracket ends the list after the tenth field; no trailing comma is written.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes this proxy's state to shared code; returns null until realm$injectObjectContext has
     * run.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes row identity, not field values: realm path, table name and row index, combined with
     * the usual 31 multiplier from a seed of 17. The row index is folded from 64 to 32 bits by XOR
     * with its upper half; for index 5 the upper half is 0, so 5 is added.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same realm path, table
     * name and row index, so separate proxy instances for one row compare equal even though fields
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared rather than instanceof, so a CallerIDObject that is not this
        // proxy class is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        CallerIDObjectRealmProxy aCallerIDObject = (CallerIDObjectRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aCallerIDObject.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely, matching the null handling used by hashCode.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCallerIDObject.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after path and table name, and decides equality for rows
        // of the same table.
        if (proxyState.getRow$realm().getIndex() != aCallerIDObject.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
