/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on the objects of one class. A field name may go through links and lists
 * ("phoneDetails.dataId" matches when any element matches). Conditions are joined by AND; or()
 * joins the condition before it and the one after it by OR.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm mRealm;
    private final Class<E> mClass;
    /** Each entry is one AND term: the conditions in it are joined by OR. */
    private final List<List<Predicate<Object>>> mTerms = new ArrayList<>();
    private boolean mOr;

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> or() {
        mOr = true;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(mRealm, this, null, null);
    }

    /**
     * Results are computed at once, so they are loaded when returned.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = select();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The stored objects of the class that meet the conditions, in insertion order. */
    @SuppressWarnings("unchecked")
    List<E> select() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : mRealm.mStore.table(mClass)) {
            if (matches(object)) {
                rows.add((E) object);
            }
        }
        return rows;
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> term : mTerms) {
            if (term.stream().noneMatch(condition -> condition.test(object))) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueCondition) {
        String[] path = fieldName.split("\\.");
        RealmStore.field(mClass, path[0]);
        Predicate<Object> condition = object -> matches(object, path, 0, valueCondition);
        if (mOr && !mTerms.isEmpty()) {
            mTerms.get(mTerms.size() - 1).add(condition);
        } else {
            List<Predicate<Object>> term = new ArrayList<>();
            term.add(condition);
            mTerms.add(term);
        }
        mOr = false;
        return this;
    }

    private static boolean matches(Object object, String[] path, int index, Predicate<Object> condition) {
        Object value = RealmStore.get(RealmStore.field(object.getClass(), path[index]), object);
        if (index == path.length - 1) {
            return condition.test(value);
        }
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (element != null && matches(element, path, index + 1, condition)) {
                    return true;
                }
            }
            return false;
        }
        return value != null && matches(value, path, index + 1, condition);
    }
}
