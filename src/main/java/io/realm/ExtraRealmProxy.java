/*
 * Binds the Extra model to one Realm table row: seven nullable string columns and two link lists
 * that point at RealmInt and RealmString rows. Static methods create or check the schema and
 * table, and the validation step returns an ExtraColumnInfo whose column indices every instance
 * accessor then uses. An instance gets its Realm, row and default-value settings from the shared
 * object context when injected, and each getter and setter reaches the row through that
 * ProxyState. The other static methods move data in and out: from JSON objects or streams, by
 * copying objects in, by inserting straight into native tables, and by detaching copies to a
 * bounded depth. List items are handed to the RealmInt and RealmString proxies, which share the
 * same cache.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvitra.voip.db.server.Extra;
import com.melvitra.voip.db.server.RealmInt;
import com.melvitra.voip.db.server.RealmString;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of Extra that keeps its field values in a Realm row rather than in Java fields, and
 * reaches that row through proxyState and columnInfo.
 */
@SuppressWarnings("all")
public class ExtraRealmProxy extends Extra
        implements RealmObjectProxy, ExtraRealmProxyInterface {

    /**
     * Holds the native column index of each of the nine Extra fields, looked up once from the
     * table so that accessors need no lookup by name.
     */
    static final class ExtraColumnInfo extends ColumnInfo
            implements Cloneable {

        /**
         * Each long below is the position of one column in the Extra table as resolved by
         * getValidColumnIndex; accessors pass these values straight to Row and Table calls, so
         * they must match the file that is open.
         */
        public long topup_failedIndex;
        public long topup_hostname_httpsIndex;
        public long topup_cancelledIndex;
        public long topup_domainIndex;
        public long topup_hostnameIndex;
        public long topup_sectionIndex;
        public long topup_successIndex;
        public long topuplistIndex;
        public long topuplistcIndex;

        /**
         * Resolves every column by name through getValidColumnIndex, using the path, the table,
         * the class name "Extra" and the field name. Each result is also put into a name-to-index
         * map sized for the nine fields, so lookups by name and the typed fields agree.
         */
        ExtraColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.topup_failedIndex = getValidColumnIndex(path, table, "Extra", "topup_failed");
            indicesMap.put("topup_failed", this.topup_failedIndex);
            this.topup_hostname_httpsIndex = getValidColumnIndex(path, table, "Extra", "topup_hostname_https");
            indicesMap.put("topup_hostname_https", this.topup_hostname_httpsIndex);
            this.topup_cancelledIndex = getValidColumnIndex(path, table, "Extra", "topup_cancelled");
            indicesMap.put("topup_cancelled", this.topup_cancelledIndex);
            this.topup_domainIndex = getValidColumnIndex(path, table, "Extra", "topup_domain");
            indicesMap.put("topup_domain", this.topup_domainIndex);
            this.topup_hostnameIndex = getValidColumnIndex(path, table, "Extra", "topup_hostname");
            indicesMap.put("topup_hostname", this.topup_hostnameIndex);
            this.topup_sectionIndex = getValidColumnIndex(path, table, "Extra", "topup_section");
            indicesMap.put("topup_section", this.topup_sectionIndex);
            this.topup_successIndex = getValidColumnIndex(path, table, "Extra", "topup_success");
            indicesMap.put("topup_success", this.topup_successIndex);
            this.topuplistIndex = getValidColumnIndex(path, table, "Extra", "topuplist");
            indicesMap.put("topuplist", this.topuplistIndex);
            this.topuplistcIndex = getValidColumnIndex(path, table, "Extra", "topuplistc");
            indicesMap.put("topuplistc", this.topuplistcIndex);

            // Runs last, so the stored map already holds all nine entries.
            setIndicesMap(indicesMap);
        }

        /**
         * Overwrites every index with the value from another instance, which lets an existing info
         * pick up newer indices in place. The cast requires the other info to be an
         * ExtraColumnInfo, or a ClassCastException follows. The indices map is taken over as well,
         * so lookups by name stay in step with the fields.
         */
        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final ExtraColumnInfo otherInfo = (ExtraColumnInfo) other;
            this.topup_failedIndex = otherInfo.topup_failedIndex;
            this.topup_hostname_httpsIndex = otherInfo.topup_hostname_httpsIndex;
            this.topup_cancelledIndex = otherInfo.topup_cancelledIndex;
            this.topup_domainIndex = otherInfo.topup_domainIndex;
            this.topup_hostnameIndex = otherInfo.topup_hostnameIndex;
            this.topup_sectionIndex = otherInfo.topup_sectionIndex;
            this.topup_successIndex = otherInfo.topup_successIndex;
            this.topuplistIndex = otherInfo.topuplistIndex;
            this.topuplistcIndex = otherInfo.topuplistcIndex;

            setIndicesMap(otherInfo.getIndicesMap());
        }

        /**
         * Delegates to the base class clone and narrows the result, so callers get an
         * ExtraColumnInfo without casting.
         */
        @Override
        public final ExtraColumnInfo clone() {
            return (ExtraColumnInfo) super.clone();
        }

    }
    /**
     * Column indices used by every accessor; set in realm$injectObjectContext from the context's
     * column info.
     */
    private ExtraColumnInfo columnInfo;
    /**
     * Realm, row and construction flags for this instance; null until realm$injectObjectContext
     * runs.
     */
    private ProxyState<Extra> proxyState;
    /**
     * Cached list views for the two link columns; each is built on its first get and reused after
     * that.
     */
    private RealmList<RealmInt> topuplistRealmList;
    private RealmList<RealmString> topuplistcRealmList;
    /**
     * Field names in the same order as the columns that initTable creates. The list is wrapped
     * unmodifiable, so callers of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("topup_failed");
        fieldNames.add("topup_hostname_https");
        fieldNames.add("topup_cancelled");
        fieldNames.add("topup_domain");
        fieldNames.add("topup_hostname");
        fieldNames.add("topup_section");
        fieldNames.add("topup_success");
        fieldNames.add("topuplist");
        fieldNames.add("topuplistc");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Marking construction finished switches the setters from their default-value branch to the
     * normal checked write path.
     */
    ExtraRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this instance to its Realm row using the context held in BaseRealm.objectContext. The
     * null check makes the call idempotent: once proxyState exists, a second call changes nothing.
     * The cast of the column info requires that the context was prepared with Extra's column info.
     */
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ExtraColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Extra>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Copied from the context so that setters called during construction know whether default
        // values may be written and which list fields the caller will fill itself.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the topup_failed string from the bound row. checkIfValid runs first, so a read on an
     * invalid Realm instance fails before the row is touched. A null result means the nullable
     * column holds null.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_failed() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_failedIndex);
    }

    /**
     * There are two paths. While the object is under construction, the write is dropped unless
     * default values are accepted; otherwise it goes through the Table with true as the final
     * argument, which marks it as a default value. After construction, the Realm is checked and
     * the row is written directly. Null always maps to setNull because the column is nullable. For
     * example, a field initializer run while acceptDefaultValue is false never reaches the row.
     */
    public void realmSet$topup_failed(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The row is fetched once, so the table, the column and the row index all address the
            // same cell.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_failedIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_failedIndex, row.getIndex(), value, true);
            }
            return;
        }
        // Normal path: the validity check runs before any write to the row.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_failedIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_failedIndex, value);
        }
    }

    /**
     * Same read pattern as topup_failed, for the topup_hostname_https column.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_hostname_https() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_hostname_httpsIndex);
    }

    /**
     * Same two-stage write as realmSet$topup_failed: default-value writes during construction and
     * checked row writes after it; null clears the nullable cell.
     */
    public void realmSet$topup_hostname_https(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_hostname_httpsIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_hostname_httpsIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_hostname_httpsIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_hostname_httpsIndex, value);
        }
    }

    /**
     * Reads topup_cancelled from its column after the validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_cancelled() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_cancelledIndex);
    }

    /**
     * Writes to topup_cancelled follow the same construction and checked-write branches; null
     * becomes setNull on the nullable column.
     */
    public void realmSet$topup_cancelled(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_cancelledIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_cancelledIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_cancelledIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_cancelledIndex, value);
        }
    }

    /**
     * Reads topup_domain and returns null when the cell holds null.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_domain() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_domainIndex);
    }

    /**
     * Writes topup_domain; during construction, when defaults are not accepted, the value is
     * dropped without error.
     */
    public void realmSet$topup_domain(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_domainIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_domainIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_domainIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_domainIndex, value);
        }
    }

    /**
     * Reads topup_hostname through the cached column index.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_hostname() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_hostnameIndex);
    }

    /**
     * Writes topup_hostname; after construction, a write on an invalid Realm fails at checkIfValid
     * before the row changes.
     */
    public void realmSet$topup_hostname(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_hostnameIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_hostnameIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_hostnameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_hostnameIndex, value);
        }
    }

    /**
     * Getter for topup_section, with the same validity check and column lookup.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_section() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_sectionIndex);
    }

    /**
     * Writes topup_section with the default-value flag during construction and with a plain row
     * write otherwise.
     */
    public void realmSet$topup_section(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_sectionIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_sectionIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_sectionIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_sectionIndex, value);
        }
    }

    /**
     * Getter for topup_success, read from the row after the validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$topup_success() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.topup_successIndex);
    }

    /**
     * Writes topup_success; the branching is the same as in the other string setters, and only the
     * column index differs.
     */
    public void realmSet$topup_success(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.topup_successIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.topup_successIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.topup_successIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.topup_successIndex, value);
        }
    }

    /**
     * Returns the same RealmList instance on every call after the first, so a change made through
     * one reference shows through any other. The list is a live view over the row's link list, not
     * a snapshot. The Realm's validity is checked before the cache is consulted.
     */
    public RealmList<RealmInt> realmGet$topuplist() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (topuplistRealmList != null) {
            return topuplistRealmList;
        } else {
            // On first access, wraps the row's LinkView for the topuplist column, with RealmInt as
            // the element class and this proxy's Realm.
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.topuplistIndex);
            topuplistRealmList = new RealmList<RealmInt>(RealmInt.class, linkView, proxyState.getRealm$realm());
            return topuplistRealmList;
        }
    }

    /**
     * Replaces the whole topuplist link list. During construction the call is ignored if default
     * values are rejected, or if the field is on the exclude list that
     * createOrUpdateUsingJsonObject fills for lists it sets itself. An unmanaged input list is
     * rebuilt so that unmanaged RealmInt items are first copied into this Realm with copyToRealm,
     * while null and managed items are kept as they are.
     */
    public void realmSet$topuplist(RealmList<RealmInt> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("topuplist")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmInt> original = value;
                // The caller's list is left unchanged; a new unmanaged RealmList receives the
                // managed items.
                value = new RealmList<RealmInt>();
                for (RealmInt item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Shared by construction-time and later writes: the existing links are always cleared
        // first, so passing null or an empty list leaves the list empty.
        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.topuplistIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Each element must be managed, valid and held by the very same Realm instance, compared
        // by reference. A mismatch throws IllegalArgumentException, and the elements before it
        // stay linked. Links store row indices, so a row from another Realm could not be addressed
        // here.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Appends the link using the target row's index in the RealmInt table.
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Mirrors realmGet$topuplist for the RealmString list column, with its own cached field.
     */
    public RealmList<RealmString> realmGet$topuplistc() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (topuplistcRealmList != null) {
            return topuplistcRealmList;
        } else {
            LinkView linkView = proxyState.getRow$realm().getLinkList(columnInfo.topuplistcIndex);
            topuplistcRealmList = new RealmList<RealmString>(RealmString.class, linkView, proxyState.getRealm$realm());
            return topuplistcRealmList;
        }
    }

    /**
     * Same rules as realmSet$topuplist: it skips during construction when defaults are rejected or
     * "topuplistc" is excluded, copies unmanaged items in, then clears and relinks.
     */
    public void realmSet$topuplistc(RealmList<RealmString> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("topuplistc")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<RealmString> original = value;
                value = new RealmList<RealmString>();
                for (RealmString item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        LinkView links = proxyState.getRow$realm().getLinkList(columnInfo.topuplistcIndex);
        links.clear();
        if (value == null) {
            return;
        }
        // Each element must pass the managed, valid and same-Realm checks before its row index is
        // appended.
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            if (!(RealmObject.isManaged(linkedObject) && RealmObject.isValid(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().getRealm$realm() != proxyState.getRealm$realm()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Adds the "Extra" class to the schema only when it is absent; an existing one is returned
     * unchanged. Seven string properties are declared with no primary key, no index and no
     * required flag, which leaves them nullable. The two list properties need their element class
     * in the schema, so RealmInt and RealmString are created first when missing, giving
     * realmSchema.get a target to pass to each Property.
     */
    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.contains("Extra")) {
            realmObjectSchema = realmSchema.create("Extra");
            realmObjectSchema.add(new Property("topup_failed", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_hostname_https", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_cancelled", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_domain", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_hostname", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_section", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            realmObjectSchema.add(new Property("topup_success", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED));
            // Creating the target schema before the property keeps this correct whichever class is
            // set up first.
            if (!realmSchema.contains("RealmInt")) {
                RealmIntRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("topuplist", RealmFieldType.LIST, realmSchema.get("RealmInt")));
            if (!realmSchema.contains("RealmString")) {
                RealmStringRealmProxy.createRealmObjectSchema(realmSchema);
            }
            realmObjectSchema.add(new Property("topuplistc", RealmFieldType.LIST, realmSchema.get("RealmString")));
        } else {
            realmObjectSchema = realmSchema.get("Extra");
        }
        return realmObjectSchema;
    }

    /**
     * Creates the "class_Extra" table when it is absent, adding the columns in the same order as
     * FIELD_NAMES; an existing table is returned without changes. The trailing true on each
     * addColumn call makes the string column nullable, which matches the nullability checks in
     * validateTable.
     */
    public static Table initTable(SharedRealm sharedRealm) {
        Table table;
        if (!sharedRealm.hasTable("class_Extra")) {
            table = sharedRealm.getTable("class_Extra");
            table.addColumn(RealmFieldType.STRING, "topup_failed", true);
            table.addColumn(RealmFieldType.STRING, "topup_hostname_https", true);
            table.addColumn(RealmFieldType.STRING, "topup_cancelled", true);
            table.addColumn(RealmFieldType.STRING, "topup_domain", true);
            table.addColumn(RealmFieldType.STRING, "topup_hostname", true);
            table.addColumn(RealmFieldType.STRING, "topup_section", true);
            table.addColumn(RealmFieldType.STRING, "topup_success", true);
            // addColumnLink needs its target table, so the RealmInt table is set up first when
            // missing; the same holds for RealmString below.
            if (!sharedRealm.hasTable("class_RealmInt")) {
                RealmIntRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "topuplist", sharedRealm.getTable("class_RealmInt"));
            if (!sharedRealm.hasTable("class_RealmString")) {
                RealmStringRealmProxy.initTable(sharedRealm);
            }
            table.addColumnLink(RealmFieldType.LIST, "topuplistc", sharedRealm.getTable("class_RealmString"));
            table.setPrimaryKey("");
        } else {
            table = sharedRealm.getTable("class_Extra");
        }
        return table;
    }

    /**
     * Checks an existing file against this class and returns the resolved column indices on
     * success; every mismatch throws RealmMigrationNeededException with the Realm's path. The
     * checks run in a fixed order: table present, column count, primary key, then each field's
     * presence, type and nullability, and, for the lists, the target table and its schema.
     */
    public static ExtraColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Extra")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Extra' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Extra");
        final long columnCount = table.getColumnCount();
        // Exactly nine columns are expected. Fewer always fails; more is accepted only with
        // allowExtraColumns, and then is just logged. For example, eleven columns with
        // allowExtraColumns false throws with "expected 9 but was 11".
        if (columnCount != 9) {
            if (columnCount < 9) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 9 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 9 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 9 but was " + columnCount);
            }
        }
        // Name-to-type map of every actual column, so each field check below is a map lookup
        // rather than a scan.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks, because the nullability and link-target checks below need
        // the indices it resolves.
        final ExtraColumnInfo columnInfo = new ExtraColumnInfo(sharedRealm.getPath(), table);

        // Extra declares no primary key, so a table that has one is treated as needing migration.
        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        // Each string field must exist, have type STRING and be nullable; a column that cannot
        // hold null is rejected because the setters write null.
        if (!columnTypes.containsKey("topup_failed")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_failed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_failed") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_failed' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_failedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_failed' is required. Either set @Required to field 'topup_failed' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_hostname_https")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_hostname_https' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_hostname_https") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_hostname_https' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_hostname_httpsIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_hostname_https' is required. Either set @Required to field 'topup_hostname_https' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_cancelled")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_cancelled' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_cancelled") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_cancelled' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_cancelledIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_cancelled' is required. Either set @Required to field 'topup_cancelled' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_domain")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_domain' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_domain") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_domain' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_domainIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_domain' is required. Either set @Required to field 'topup_domain' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_hostname")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_hostname' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_hostname") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_hostname' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_hostnameIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_hostname' is required. Either set @Required to field 'topup_hostname' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_section")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_section' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_section") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_section' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_sectionIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_section' is required. Either set @Required to field 'topup_section' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("topup_success")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topup_success' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("topup_success") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'topup_success' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.topup_successIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'topup_success' is required. Either set @Required to field 'topup_success' or migrate using RealmObjectSchema.setNullable().");
        }

        // Each list field must exist with type LIST, its element table must exist, and the table
        // the column links to must have the same schema as that element table.
        if (!columnTypes.containsKey("topuplist")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topuplist'");
        }
        if (columnTypes.get("topuplist") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'RealmInt' for field 'topuplist'");
        }
        if (!sharedRealm.hasTable("class_RealmInt")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_RealmInt' for field 'topuplist'");
        }
        // table_1 is the expected element table; hasSameSchema compares it with the table that the
        // column actually links to.
        Table table_1 = sharedRealm.getTable("class_RealmInt");
        if (!table.getLinkTarget(columnInfo.topuplistIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'topuplist': '" + table.getLinkTarget(columnInfo.topuplistIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }

        if (!columnTypes.containsKey("topuplistc")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'topuplistc'");
        }
        if (columnTypes.get("topuplistc") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'RealmString' for field 'topuplistc'");
        }
        if (!sharedRealm.hasTable("class_RealmString")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing class 'class_RealmString' for field 'topuplistc'");
        }
        Table table_2 = sharedRealm.getTable("class_RealmString");
        if (!table.getLinkTarget(columnInfo.topuplistcIndex).hasSameSchema(table_2)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid RealmList type for field 'topuplistc': '" + table.getLinkTarget(columnInfo.topuplistcIndex).getName() + "' expected - was '" + table_2.getName() + "'");
        }

        // Reached only when every check has passed; the result serves as the column info for Extra
        // proxies.
        return columnInfo;
    }

    /**
     * Name of the backing table, the class name with the "class_" prefix, as used by initTable and
     * validateTable.
     */
    public static String getTableName() {
        return "class_Extra";
    }

    /**
     * Returns the shared unmodifiable list, whose order matches the column order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed Extra from a JSONObject and accepts default values. A key that is
     * absent leaves the field at its default, a key holding JSON null sets the field to null, and
     * string values are read with getString. The update flag does not affect the Extra row itself,
     * which has no primary key; it is only passed to the RealmInt and RealmString proxies for list
     * items.
     */
    @SuppressWarnings("cast")
    public static Extra createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // List fields present in the JSON are excluded from default-value assignment during
        // creation, so their defaults are never linked before the JSON contents replace them. A
        // capacity of two covers the two list fields.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("topuplist")) {
            excludeFields.add("topuplist");
        }
        if (json.has("topuplistc")) {
            excludeFields.add("topuplistc");
        }
        // The second argument, true, accepts default values set in the Extra constructor for every
        // field not excluded.
        Extra obj = realm.createObjectInternal(Extra.class, true, excludeFields);

        final ExtraRealmProxyInterface objProxy = (ExtraRealmProxyInterface) obj;
        if (json.has("topup_failed")) {
            if (json.isNull("topup_failed")) {
                objProxy.realmSet$topup_failed(null);
            } else {
                objProxy.realmSet$topup_failed((String) json.getString("topup_failed"));
            }
        }
        if (json.has("topup_hostname_https")) {
            if (json.isNull("topup_hostname_https")) {
                objProxy.realmSet$topup_hostname_https(null);
            } else {
                objProxy.realmSet$topup_hostname_https((String) json.getString("topup_hostname_https"));
            }
        }
        if (json.has("topup_cancelled")) {
            if (json.isNull("topup_cancelled")) {
                objProxy.realmSet$topup_cancelled(null);
            } else {
                objProxy.realmSet$topup_cancelled((String) json.getString("topup_cancelled"));
            }
        }
        if (json.has("topup_domain")) {
            if (json.isNull("topup_domain")) {
                objProxy.realmSet$topup_domain(null);
            } else {
                objProxy.realmSet$topup_domain((String) json.getString("topup_domain"));
            }
        }
        if (json.has("topup_hostname")) {
            if (json.isNull("topup_hostname")) {
                objProxy.realmSet$topup_hostname(null);
            } else {
                objProxy.realmSet$topup_hostname((String) json.getString("topup_hostname"));
            }
        }
        if (json.has("topup_section")) {
            if (json.isNull("topup_section")) {
                objProxy.realmSet$topup_section(null);
            } else {
                objProxy.realmSet$topup_section((String) json.getString("topup_section"));
            }
        }
        if (json.has("topup_success")) {
            if (json.isNull("topup_success")) {
                objProxy.realmSet$topup_success(null);
            } else {
                objProxy.realmSet$topup_success((String) json.getString("topup_success"));
            }
        }
        // A JSON array replaces the list: the list is cleared, then each element object is created
        // or updated through RealmIntRealmProxy and appended in array order. For example, an array
        // of two objects yields two links, the first at position 0. Every element must be a JSON
        // object, because getJSONObject throws JSONException otherwise.
        if (json.has("topuplist")) {
            if (json.isNull("topuplist")) {
                objProxy.realmSet$topuplist(null);
            } else {
                // realmGet$topuplist returns the cached list, so calling it on each iteration
                // appends to the same live list.
                objProxy.realmGet$topuplist().clear();
                JSONArray array = json.getJSONArray("topuplist");
                for (int i = 0; i < array.length(); i++) {
                    RealmInt item = RealmIntRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$topuplist().add(item);
                }
            }
        }
        // Same handling for topuplistc, with RealmStringRealmProxy creating each element.
        if (json.has("topuplistc")) {
            if (json.isNull("topuplistc")) {
                objProxy.realmSet$topuplistc(null);
            } else {
                objProxy.realmGet$topuplistc().clear();
                JSONArray array = json.getJSONArray("topuplistc");
                for (int i = 0; i < array.length(); i++) {
                    RealmString item = RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$topuplistc().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged Extra, then copies it into the Realm in one step
     * at the end. Unknown keys are skipped. A key that appears twice is applied twice, so the
     * later value wins. Requires API level 11, where JsonReader is available.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static Extra createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Extra obj = new Extra();
        final ExtraRealmProxyInterface objProxy = (ExtraRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("topup_failed")) {
                // A null token must still be consumed with skipValue before the field is set to
                // null; otherwise the reader stays on the value and the next nextName fails.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_failed(null);
                } else {
                    objProxy.realmSet$topup_failed((String) reader.nextString());
                }
            } else if (name.equals("topup_hostname_https")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_hostname_https(null);
                } else {
                    objProxy.realmSet$topup_hostname_https((String) reader.nextString());
                }
            } else if (name.equals("topup_cancelled")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_cancelled(null);
                } else {
                    objProxy.realmSet$topup_cancelled((String) reader.nextString());
                }
            } else if (name.equals("topup_domain")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_domain(null);
                } else {
                    objProxy.realmSet$topup_domain((String) reader.nextString());
                }
            } else if (name.equals("topup_hostname")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_hostname(null);
                } else {
                    objProxy.realmSet$topup_hostname((String) reader.nextString());
                }
            } else if (name.equals("topup_section")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_section(null);
                } else {
                    objProxy.realmSet$topup_section((String) reader.nextString());
                }
            } else if (name.equals("topup_success")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topup_success(null);
                } else {
                    objProxy.realmSet$topup_success((String) reader.nextString());
                }
            } else if (name.equals("topuplist")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topuplist(null);
                } else {
                    // A new unmanaged list is set first so that realmGet returns it for the
                    // appends below. Each element is read from the same reader, which is left
                    // positioned after that element.
                    objProxy.realmSet$topuplist(new RealmList<RealmInt>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmInt item = RealmIntRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$topuplist().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("topuplistc")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$topuplistc(null);
                } else {
                    objProxy.realmSet$topuplistc(new RealmList<RealmString>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RealmString item = RealmStringRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$topuplistc().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // For a name that is not recognised, its value is consumed, including any nested
                // object or array, so the loop can go on to the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        // copyToRealm turns the unmanaged object and the list items it collected into managed
        // rows, and returns the managed proxy.
        return realm.copyToRealm(obj);
    }

    /**
     * Entry point for copying an Extra into a Realm. An object managed by a Realm on another
     * thread is rejected by comparing threadId. An object already managed by a Realm with the same
     * path is returned as is, without copying. Otherwise the cache, which maps source objects to
     * their managed copies for one copy operation, is consulted so that one source yields one
     * copy; only then does copy run.
     */
    public static Extra copyOrUpdate(Realm realm, Extra object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache lookup keeps shared or cyclic references from producing duplicate rows.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Extra) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row for the source object and copies every field into it, reusing cached
     * copies for list items.
     */
    public static Extra copy(Realm realm, Extra newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Extra) cachedRealmObject;
        } else {
            // rejecting default values
            Extra realmObject = realm.createObjectInternal(Extra.class, false, Collections.<String>emptyList());
            // The new object is cached before any field is copied, so if a list item leads back to
            // this source during recursion, it resolves to this copy instead of recursing again.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ExtraRealmProxyInterface realmObjectSource = (ExtraRealmProxyInterface) newObject;
            ExtraRealmProxyInterface realmObjectCopy = (ExtraRealmProxyInterface) realmObject;

            // Strings are copied through the interface getters, which work on both managed and
            // unmanaged sources.
            realmObjectCopy.realmSet$topup_failed(realmObjectSource.realmGet$topup_failed());
            realmObjectCopy.realmSet$topup_hostname_https(realmObjectSource.realmGet$topup_hostname_https());
            realmObjectCopy.realmSet$topup_cancelled(realmObjectSource.realmGet$topup_cancelled());
            realmObjectCopy.realmSet$topup_domain(realmObjectSource.realmGet$topup_domain());
            realmObjectCopy.realmSet$topup_hostname(realmObjectSource.realmGet$topup_hostname());
            realmObjectCopy.realmSet$topup_section(realmObjectSource.realmGet$topup_section());
            realmObjectCopy.realmSet$topup_success(realmObjectSource.realmGet$topup_success());

            // A null source list leaves the new list empty. Otherwise items are added in order,
            // using the cached copy when the item was already copied in this operation, and the
            // item proxy's copyOrUpdate when it was not. For example, a list that holds the same
            // RealmInt twice yields two links to one new row.
            RealmList<RealmInt> topuplistList = realmObjectSource.realmGet$topuplist();
            if (topuplistList != null) {
                RealmList<RealmInt> topuplistRealmList = realmObjectCopy.realmGet$topuplist();
                for (int i = 0; i < topuplistList.size(); i++) {
                    RealmInt topuplistItem = topuplistList.get(i);
                    RealmInt cachetopuplist = (RealmInt) cache.get(topuplistItem);
                    if (cachetopuplist != null) {
                        topuplistRealmList.add(cachetopuplist);
                    } else {
                        topuplistRealmList.add(RealmIntRealmProxy.copyOrUpdate(realm, topuplistList.get(i), update, cache));
                    }
                }
            }

            RealmList<RealmString> topuplistcList = realmObjectSource.realmGet$topuplistc();
            if (topuplistcList != null) {
                RealmList<RealmString> topuplistcRealmList = realmObjectCopy.realmGet$topuplistc();
                for (int i = 0; i < topuplistcList.size(); i++) {
                    RealmString topuplistcItem = topuplistcList.get(i);
                    RealmString cachetopuplistc = (RealmString) cache.get(topuplistcItem);
                    if (cachetopuplistc != null) {
                        topuplistcRealmList.add(cachetopuplistc);
                    } else {
                        topuplistcRealmList.add(RealmStringRealmProxy.copyOrUpdate(realm, topuplistcList.get(i), update, cache));
                    }
                }
            }
            return realmObject;
        }
    }

    /**
     * Writes one Extra into its table through native calls, without creating proxy objects, and
     * returns the row index. An object already managed by a Realm with the same path just returns
     * its existing row index. The cache maps objects to row indices, so a list item reached more
     * than once is inserted only once.
     */
    public static long insert(Realm realm, Extra object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Extra.class);
        long tableNativePtr = table.getNativeTablePointer();
        ExtraColumnInfo columnInfo = (ExtraColumnInfo) realm.schema.getColumnInfo(Extra.class);
        // Adds one new empty row. Its index is cached before the lists are handled, so references
        // back to this object resolve to this row.
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$topup_failed = ((ExtraRealmProxyInterface)object).realmGet$topup_failed();
        // Null strings are skipped, so the column keeps whatever a new row holds; insertOrUpdate
        // writes null explicitly instead.
        if (realmGet$topup_failed != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, realmGet$topup_failed, false);
        }
        String realmGet$topup_hostname_https = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname_https();
        if (realmGet$topup_hostname_https != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, realmGet$topup_hostname_https, false);
        }
        String realmGet$topup_cancelled = ((ExtraRealmProxyInterface)object).realmGet$topup_cancelled();
        if (realmGet$topup_cancelled != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, realmGet$topup_cancelled, false);
        }
        String realmGet$topup_domain = ((ExtraRealmProxyInterface)object).realmGet$topup_domain();
        if (realmGet$topup_domain != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, realmGet$topup_domain, false);
        }
        String realmGet$topup_hostname = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname();
        if (realmGet$topup_hostname != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, realmGet$topup_hostname, false);
        }
        String realmGet$topup_section = ((ExtraRealmProxyInterface)object).realmGet$topup_section();
        if (realmGet$topup_section != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, realmGet$topup_section, false);
        }
        String realmGet$topup_success = ((ExtraRealmProxyInterface)object).realmGet$topup_success();
        if (realmGet$topup_success != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_successIndex, rowIndex, realmGet$topup_success, false);
        }

        // For each list item, a cached row index is reused; otherwise the item is first inserted
        // through RealmIntRealmProxy.insert and its new index is linked. Links are appended in
        // list order.
        RealmList<RealmInt> topuplistList = ((ExtraRealmProxyInterface)object).realmGet$topuplist();
        if (topuplistList != null) {
            long topuplistNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistIndex, rowIndex);
            for (RealmInt topuplistItem : topuplistList) {
                Long cacheItemIndextopuplist = cache.get(topuplistItem);
                if (cacheItemIndextopuplist == null) {
                    cacheItemIndextopuplist = RealmIntRealmProxy.insert(realm, topuplistItem, cache);
                }
                LinkView.nativeAdd(topuplistNativeLinkViewPtr, cacheItemIndextopuplist);
            }
        }

        RealmList<RealmString> topuplistcList = ((ExtraRealmProxyInterface)object).realmGet$topuplistc();
        if (topuplistcList != null) {
            long topuplistcNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistcIndex, rowIndex);
            for (RealmString topuplistcItem : topuplistcList) {
                Long cacheItemIndextopuplistc = cache.get(topuplistcItem);
                if (cacheItemIndextopuplistc == null) {
                    cacheItemIndextopuplistc = RealmStringRealmProxy.insert(realm, topuplistcItem, cache);
                }
                LinkView.nativeAdd(topuplistcNativeLinkViewPtr, cacheItemIndextopuplistc);
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert for an iterator of Extra objects; the table, native pointer and column
     * info are resolved once for the whole batch. Objects already in the cache are skipped, so a
     * duplicate in the iterator is written once. Objects managed by a Realm with the same path are
     * recorded with their existing row index and not written. The iterator must yield Extra
     * instances, or the cast fails.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Extra.class);
        long tableNativePtr = table.getNativeTablePointer();
        ExtraColumnInfo columnInfo = (ExtraColumnInfo) realm.schema.getColumnInfo(Extra.class);
        Extra object = null;
        while (objects.hasNext()) {
            object = (Extra) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // From here, each object goes through the same steps as the single-object insert.
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$topup_failed = ((ExtraRealmProxyInterface)object).realmGet$topup_failed();
                if (realmGet$topup_failed != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, realmGet$topup_failed, false);
                }
                String realmGet$topup_hostname_https = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname_https();
                if (realmGet$topup_hostname_https != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, realmGet$topup_hostname_https, false);
                }
                String realmGet$topup_cancelled = ((ExtraRealmProxyInterface)object).realmGet$topup_cancelled();
                if (realmGet$topup_cancelled != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, realmGet$topup_cancelled, false);
                }
                String realmGet$topup_domain = ((ExtraRealmProxyInterface)object).realmGet$topup_domain();
                if (realmGet$topup_domain != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, realmGet$topup_domain, false);
                }
                String realmGet$topup_hostname = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname();
                if (realmGet$topup_hostname != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, realmGet$topup_hostname, false);
                }
                String realmGet$topup_section = ((ExtraRealmProxyInterface)object).realmGet$topup_section();
                if (realmGet$topup_section != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, realmGet$topup_section, false);
                }
                String realmGet$topup_success = ((ExtraRealmProxyInterface)object).realmGet$topup_success();
                if (realmGet$topup_success != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_successIndex, rowIndex, realmGet$topup_success, false);
                }

                RealmList<RealmInt> topuplistList = ((ExtraRealmProxyInterface)object).realmGet$topuplist();
                if (topuplistList != null) {
                    long topuplistNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistIndex, rowIndex);
                    for (RealmInt topuplistItem : topuplistList) {
                        Long cacheItemIndextopuplist = cache.get(topuplistItem);
                        if (cacheItemIndextopuplist == null) {
                            cacheItemIndextopuplist = RealmIntRealmProxy.insert(realm, topuplistItem, cache);
                        }
                        LinkView.nativeAdd(topuplistNativeLinkViewPtr, cacheItemIndextopuplist);

                    }
                }

                RealmList<RealmString> topuplistcList = ((ExtraRealmProxyInterface)object).realmGet$topuplistc();
                if (topuplistcList != null) {
                    long topuplistcNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistcIndex, rowIndex);
                    for (RealmString topuplistcItem : topuplistcList) {
                        Long cacheItemIndextopuplistc = cache.get(topuplistcItem);
                        if (cacheItemIndextopuplistc == null) {
                            cacheItemIndextopuplistc = RealmStringRealmProxy.insert(realm, topuplistcItem, cache);
                        }
                        LinkView.nativeAdd(topuplistcNativeLinkViewPtr, cacheItemIndextopuplistc);

                    }
                }
            }
        }
    }

    /**
     * Like insert, but every string column is written, with nulls set explicitly, and each link
     * list is cleared before it is relinked. Extra has no primary key, so no existing row is
     * looked up: an object that is not already managed here always gets a new row. List items go
     * through the item proxies' insertOrUpdate.
     */
    public static long insertOrUpdate(Realm realm, Extra object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Extra.class);
        long tableNativePtr = table.getNativeTablePointer();
        ExtraColumnInfo columnInfo = (ExtraColumnInfo) realm.schema.getColumnInfo(Extra.class);
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$topup_failed = ((ExtraRealmProxyInterface)object).realmGet$topup_failed();
        if (realmGet$topup_failed != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, realmGet$topup_failed, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, false);
        }
        String realmGet$topup_hostname_https = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname_https();
        if (realmGet$topup_hostname_https != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, realmGet$topup_hostname_https, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, false);
        }
        String realmGet$topup_cancelled = ((ExtraRealmProxyInterface)object).realmGet$topup_cancelled();
        if (realmGet$topup_cancelled != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, realmGet$topup_cancelled, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, false);
        }
        String realmGet$topup_domain = ((ExtraRealmProxyInterface)object).realmGet$topup_domain();
        if (realmGet$topup_domain != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, realmGet$topup_domain, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, false);
        }
        String realmGet$topup_hostname = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname();
        if (realmGet$topup_hostname != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, realmGet$topup_hostname, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, false);
        }
        String realmGet$topup_section = ((ExtraRealmProxyInterface)object).realmGet$topup_section();
        if (realmGet$topup_section != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, realmGet$topup_section, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, false);
        }
        String realmGet$topup_success = ((ExtraRealmProxyInterface)object).realmGet$topup_success();
        if (realmGet$topup_success != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.topup_successIndex, rowIndex, realmGet$topup_success, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.topup_successIndex, rowIndex, false);
        }

        // The link view is fetched and cleared even when the source list is null, so a null list
        // ends up empty.
        long topuplistNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistIndex, rowIndex);
        LinkView.nativeClear(topuplistNativeLinkViewPtr);
        RealmList<RealmInt> topuplistList = ((ExtraRealmProxyInterface)object).realmGet$topuplist();
        if (topuplistList != null) {
            for (RealmInt topuplistItem : topuplistList) {
                Long cacheItemIndextopuplist = cache.get(topuplistItem);
                if (cacheItemIndextopuplist == null) {
                    cacheItemIndextopuplist = RealmIntRealmProxy.insertOrUpdate(realm, topuplistItem, cache);
                }
                LinkView.nativeAdd(topuplistNativeLinkViewPtr, cacheItemIndextopuplist);
            }
        }

        long topuplistcNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistcIndex, rowIndex);
        LinkView.nativeClear(topuplistcNativeLinkViewPtr);
        RealmList<RealmString> topuplistcList = ((ExtraRealmProxyInterface)object).realmGet$topuplistc();
        if (topuplistcList != null) {
            for (RealmString topuplistcItem : topuplistcList) {
                Long cacheItemIndextopuplistc = cache.get(topuplistcItem);
                if (cacheItemIndextopuplistc == null) {
                    cacheItemIndextopuplistc = RealmStringRealmProxy.insertOrUpdate(realm, topuplistcItem, cache);
                }
                LinkView.nativeAdd(topuplistcNativeLinkViewPtr, cacheItemIndextopuplistc);
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate. The cache and same-Realm handling match the bulk insert, and
     * each new row is filled as in the single-object insertOrUpdate.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Extra.class);
        long tableNativePtr = table.getNativeTablePointer();
        ExtraColumnInfo columnInfo = (ExtraColumnInfo) realm.schema.getColumnInfo(Extra.class);
        Extra object = null;
        while (objects.hasNext()) {
            object = (Extra) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$topup_failed = ((ExtraRealmProxyInterface)object).realmGet$topup_failed();
                if (realmGet$topup_failed != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, realmGet$topup_failed, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_failedIndex, rowIndex, false);
                }
                String realmGet$topup_hostname_https = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname_https();
                if (realmGet$topup_hostname_https != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, realmGet$topup_hostname_https, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_hostname_httpsIndex, rowIndex, false);
                }
                String realmGet$topup_cancelled = ((ExtraRealmProxyInterface)object).realmGet$topup_cancelled();
                if (realmGet$topup_cancelled != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, realmGet$topup_cancelled, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_cancelledIndex, rowIndex, false);
                }
                String realmGet$topup_domain = ((ExtraRealmProxyInterface)object).realmGet$topup_domain();
                if (realmGet$topup_domain != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, realmGet$topup_domain, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_domainIndex, rowIndex, false);
                }
                String realmGet$topup_hostname = ((ExtraRealmProxyInterface)object).realmGet$topup_hostname();
                if (realmGet$topup_hostname != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, realmGet$topup_hostname, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_hostnameIndex, rowIndex, false);
                }
                String realmGet$topup_section = ((ExtraRealmProxyInterface)object).realmGet$topup_section();
                if (realmGet$topup_section != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, realmGet$topup_section, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_sectionIndex, rowIndex, false);
                }
                String realmGet$topup_success = ((ExtraRealmProxyInterface)object).realmGet$topup_success();
                if (realmGet$topup_success != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.topup_successIndex, rowIndex, realmGet$topup_success, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.topup_successIndex, rowIndex, false);
                }

                long topuplistNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistIndex, rowIndex);
                LinkView.nativeClear(topuplistNativeLinkViewPtr);
                RealmList<RealmInt> topuplistList = ((ExtraRealmProxyInterface)object).realmGet$topuplist();
                if (topuplistList != null) {
                    for (RealmInt topuplistItem : topuplistList) {
                        Long cacheItemIndextopuplist = cache.get(topuplistItem);
                        if (cacheItemIndextopuplist == null) {
                            cacheItemIndextopuplist = RealmIntRealmProxy.insertOrUpdate(realm, topuplistItem, cache);
                        }
                        LinkView.nativeAdd(topuplistNativeLinkViewPtr, cacheItemIndextopuplist);
                    }
                }

                long topuplistcNativeLinkViewPtr = Table.nativeGetLinkView(tableNativePtr, columnInfo.topuplistcIndex, rowIndex);
                LinkView.nativeClear(topuplistcNativeLinkViewPtr);
                RealmList<RealmString> topuplistcList = ((ExtraRealmProxyInterface)object).realmGet$topuplistc();
                if (topuplistcList != null) {
                    for (RealmString topuplistcItem : topuplistcList) {
                        Long cacheItemIndextopuplistc = cache.get(topuplistcItem);
                        if (cacheItemIndextopuplistc == null) {
                            cacheItemIndextopuplistc = RealmStringRealmProxy.insertOrUpdate(realm, topuplistcItem, cache);
                        }
                        LinkView.nativeAdd(topuplistcNativeLinkViewPtr, cacheItemIndextopuplistc);
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed Extra, following links down to maxDepth. Returns null
     * for a null object or once currentDepth exceeds maxDepth. The cache maps each managed object
     * to its copy and the shallowest depth at which it was copied. For example, with maxDepth 1
     * and a call at depth 0, the strings are copied and both lists are filled with item copies
     * made at depth 1.
     */
    public static Extra createDetachedCopy(Extra realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        Extra unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A copy made at the same depth or a shallower one already went at least as deep
                // as this call could, so it is returned unchanged.
                return (Extra)cachedObject.object;
            }
            // The object is reached again at a shallower depth, so the same copy is refilled below
            // and its recorded depth is lowered, letting links that were cut off before be
            // followed further. For example, a copy first made at depth 2 with maxDepth 2 has null
            // lists; reached again at depth 1, its lists get filled.
            unmanagedObject = (Extra)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new Extra();
            // The copy is cached before the lists are walked, so a cycle back to this object
            // returns the copy in progress.
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        ExtraRealmProxyInterface unmanagedCopy = (ExtraRealmProxyInterface) unmanagedObject;
        ExtraRealmProxyInterface realmSource = (ExtraRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$topup_failed(realmSource.realmGet$topup_failed());
        unmanagedCopy.realmSet$topup_hostname_https(realmSource.realmGet$topup_hostname_https());
        unmanagedCopy.realmSet$topup_cancelled(realmSource.realmGet$topup_cancelled());
        unmanagedCopy.realmSet$topup_domain(realmSource.realmGet$topup_domain());
        unmanagedCopy.realmSet$topup_hostname(realmSource.realmGet$topup_hostname());
        unmanagedCopy.realmSet$topup_section(realmSource.realmGet$topup_section());
        unmanagedCopy.realmSet$topup_success(realmSource.realmGet$topup_success());

        // Deep copy of topuplist
        if (currentDepth == maxDepth) {
            // At maxDepth links are not followed, and the list on the copy is left null rather
            // than empty.
            unmanagedCopy.realmSet$topuplist(null);
        } else {
            RealmList<RealmInt> managedtopuplistList = realmSource.realmGet$topuplist();
            RealmList<RealmInt> unmanagedtopuplistList = new RealmList<RealmInt>();
            unmanagedCopy.realmSet$topuplist(unmanagedtopuplistList);
            int nextDepth = currentDepth + 1;
            // The size is read once, and each item is copied one level deeper with the shared
            // cache, so an item that appears under several parents is copied once.
            int size = managedtopuplistList.size();
            for (int i = 0; i < size; i++) {
                RealmInt item = RealmIntRealmProxy.createDetachedCopy(managedtopuplistList.get(i), nextDepth, maxDepth, cache);
                unmanagedtopuplistList.add(item);
            }
        }

        // Deep copy of topuplistc
        if (currentDepth == maxDepth) {
            // Same cut-off rule for topuplistc: null at maxDepth, otherwise filled one level
            // deeper.
            unmanagedCopy.realmSet$topuplistc(null);
        } else {
            RealmList<RealmString> managedtopuplistcList = realmSource.realmGet$topuplistc();
            RealmList<RealmString> unmanagedtopuplistcList = new RealmList<RealmString>();
            unmanagedCopy.realmSet$topuplistc(unmanagedtopuplistcList);
            int nextDepth = currentDepth + 1;
            int size = managedtopuplistcList.size();
            for (int i = 0; i < size; i++) {
                RealmString item = RealmStringRealmProxy.createDetachedCopy(managedtopuplistcList.get(i), nextDepth, maxDepth, cache);
                unmanagedtopuplistcList.add(item);
            }
        }
        return unmanagedObject;
    }

    /**
     * An invalid object prints "Invalid object" instead of reading its fields. Strings print as
     * their value or "null"; lists print only their type and size. For example: "Extra =
     * [{topup_failed:null},…,{topuplist:RealmList<RealmInt>[2]},{topuplistc:RealmList<RealmString>[0]}]".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Extra = [");
        stringBuilder.append("{topup_failed:");
        stringBuilder.append(realmGet$topup_failed() != null ? realmGet$topup_failed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_hostname_https:");
        stringBuilder.append(realmGet$topup_hostname_https() != null ? realmGet$topup_hostname_https() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_cancelled:");
        stringBuilder.append(realmGet$topup_cancelled() != null ? realmGet$topup_cancelled() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_domain:");
        stringBuilder.append(realmGet$topup_domain() != null ? realmGet$topup_domain() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_hostname:");
        stringBuilder.append(realmGet$topup_hostname() != null ? realmGet$topup_hostname() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_section:");
        stringBuilder.append(realmGet$topup_section() != null ? realmGet$topup_section() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_success:");
        stringBuilder.append(realmGet$topup_success() != null ? realmGet$topup_success() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topuplist:");
        // The list getter checks validity and builds the cached view on first use; only the size
        // is printed, not the elements.
        stringBuilder.append("RealmList<RealmInt>[").append(realmGet$topuplist().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topuplistc:");
        stringBuilder.append("RealmList<RealmString>[").append(realmGet$topuplistc().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state through which copy and insert helpers reach this object's Realm and row.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Identity is the Realm path, the table name and the row index, the same three values that
     * equals compares. The hash starts at 17 and folds in each value with a factor of 31; the row
     * index has its high 32 bits folded into the low ones with xor. For example, row index 5
     * contributes 5, since its high half is zero. Two proxies on the same row hash alike.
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
     * Equal only when the other object has exactly this proxy class and points at the same row:
     * the same Realm path, the same table name and the same row index. Field values are not
     * compared. A null path or table name equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtraRealmProxy aExtra = (ExtraRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aExtra.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aExtra.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aExtra.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
