/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The live result of a query: it runs the query again once the store changed, so it always holds
 * the objects that meet the conditions now. An iterator walks the objects found when it was made,
 * so deleting while iterating skips nothing.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm mRealm;
    private final RealmQuery<E> mQuery;
    private final String mSortField;
    private final Sort mSortOrder;
    private List<E> mRows;
    private int mVersion;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        mRealm = realm;
        mQuery = query;
        mSortField = sortField;
        mSortOrder = sortOrder;
    }

    List<E> evaluate() {
        RealmStore store = mRealm.mStore;
        int version = store.mVersion;
        if (mRows == null || version != mVersion || store.isInTransaction()) {
            List<E> rows = mQuery.select();
            if (mSortField != null) {
                Collections.sort(rows, comparator());
            }
            mRows = rows;
            mVersion = version;
        }
        return mRows;
    }

    private Comparator<E> comparator() {
        Comparator<E> ascending = (a, b) -> {
            Object x = RealmStore.get(RealmStore.field(a.getClass(), mSortField), a);
            Object y = RealmStore.get(RealmStore.field(b.getClass(), mSortField), b);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            @SuppressWarnings("unchecked")
            Comparable<Object> comparable = (Comparable<Object>) x;
            return comparable.compareTo(y);
        };
        return mSortOrder == Sort.DESCENDING ? Collections.reverseOrder(ascending) : ascending;
    }

    @Override
    public E get(int location) {
        return evaluate().get(location);
    }

    @Override
    public int size() {
        return evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(evaluate()).iterator();
    }

    /**
     * A new live result with the same conditions, ordered by fieldName (null first when ascending).
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(mRealm, mQuery, fieldName, sortOrder);
    }

    public boolean deleteAllFromRealm() {
        List<E> rows = new ArrayList<>(evaluate());
        for (E row : rows) {
            ((RealmObject) row).deleteFromRealm();
        }
        return !rows.isEmpty();
    }

    /**
     * The listener gets these results after each commit that changed them.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        mRealm.mStore.addListener(mRealm, this, listener);
    }

    public void removeAllChangeListeners() {
        mRealm.mStore.removeListeners(this);
    }
}
