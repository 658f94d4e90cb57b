/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

/**
 * The data of one Realm file, shared by every Realm instance opened on it from any thread. Stored
 * objects are the model instances themselves, one per row; the persisted fields of a model are its
 * non-static, non-transient fields without @Ignore.
 * <p>
 * Change listeners: after each commit every listener whose object or query result changed (deep
 * comparison of the persisted values) is called as in Realm: posted to the Looper of the thread
 * that added it, so it runs after the commit has returned, on that looper's next pass (directly
 * only for a thread without a Looper). Under Robolectric it runs when the main looper is idled.
 */
final class RealmStore {
    private static final Map<String, RealmStore> sStores = new HashMap<>();
    private static final Map<Class<?>, List<Field>> sFields = new ConcurrentHashMap<>();

    final String mPath;
    /** Bumped on every change, so RealmResults know when to query again. */
    volatile int mVersion;
    private final Map<Class<?>, List<RealmObject>> mTables = new ConcurrentHashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /** State at the start of the open transaction, for a rollback. */
    private Map<RealmObject, Object[]> mBackup;
    private Map<Class<?>, List<RealmObject>> mTablesBackup;

    private RealmStore(String path) {
        mPath = path;
    }

    static synchronized RealmStore get(String path) {
        return sStores.computeIfAbsent(path, RealmStore::new);
    }

    List<RealmObject> table(Class<?> clazz) {
        return mTables.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
    }

    boolean isEmpty() {
        for (List<RealmObject> table : mTables.values()) {
            if (!table.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    boolean isInTransaction() {
        return mWriteLock.isLocked();
    }

    /**
     * Waits while another thread writes, like the file lock of a Realm.
     */
    void beginTransaction() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + mPath);
        }
        mWriteLock.lock();
        mBackup = new IdentityHashMap<>();
        mTablesBackup = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : mTables.entrySet()) {
            mTablesBackup.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject object : table.getValue()) {
                mBackup.put(object, read(object));
            }
        }
        mVersion++;
    }

    void commitTransaction() {
        mBackup = null;
        mTablesBackup = null;
        mVersion++;
        mWriteLock.unlock();
        notifyListeners();
    }

    /**
     * Puts every object, list and table back as it was when the transaction began; objects added
     * since are no longer valid.
     */
    void cancelTransaction() {
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject object : table) {
                object.mValid = false;
            }
        }
        mTables.clear();
        for (Map.Entry<Class<?>, List<RealmObject>> table : mTablesBackup.entrySet()) {
            mTables.put(table.getKey(), new CopyOnWriteArrayList<>(table.getValue()));
        }
        for (Map.Entry<RealmObject, Object[]> entry : mBackup.entrySet()) {
            write(entry.getKey(), entry.getValue());
            entry.getKey().mValid = true;
        }
        mBackup = null;
        mTablesBackup = null;
        mVersion++;
        mWriteLock.unlock();
    }

    /**
     * Returns the stored object for object: object itself when stored already, else a new stored
     * copy, or with update the stored object of the same primary key with the values of object
     * (only the fields named in onlyFields when that is not null). Linked objects and list
     * elements are copied the same way.
     */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copy(E object, boolean update, Set<String> onlyFields) {
        RealmObject stored = copy((RealmObject) object, update, onlyFields, new IdentityHashMap<>());
        mVersion++;
        return (E) stored;
    }

    private RealmObject copy(RealmObject source, boolean update, Set<String> onlyFields,
                             Map<RealmObject, RealmObject> copies) {
        if (source.mStore == this) {
            return source;
        }
        RealmObject target = copies.get(source);
        if (target != null) {
            return target;
        }
        Class<?> clazz = source.getClass();
        Field key = primaryKey(clazz);
        if (key != null) {
            Object id = get(key, source);
            target = find(clazz, key, id);
            if (target != null && !update) {
                throw new RealmException("Primary key value already exists: " + id);
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            if (key != null) {
                set(key, target, get(key, source));
            }
            target.mStore = this;
            target.mValid = true;
            table(clazz).add(target);
            onlyFields = null;
        }
        copies.put(source, target);
        for (Field field : fields(clazz)) {
            if (onlyFields != null && !onlyFields.contains(field.getName())) {
                continue;
            }
            Object value = get(field, source);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                List<RealmObject> elements = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        if (element != null) {
                            elements.add(copy((RealmObject) element, update, null, copies));
                        }
                    }
                }
                @SuppressWarnings("unchecked")
                RealmList<RealmModel> list = (RealmList<RealmModel>) get(field, target);
                if (list == null) {
                    list = new RealmList<>();
                    set(field, target, list);
                }
                list.clear();
                list.addAll(elements);
            } else if (value instanceof RealmObject) {
                set(field, target, copy((RealmObject) value, update, null, copies));
            } else {
                set(field, target, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        }
        return target;
    }

    private RealmObject find(Class<?> clazz, Field key, Object id) {
        for (RealmObject object : table(clazz)) {
            if (Objects.equals(get(key, object), id)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Removes object from its table and from every list and link field that refers to it.
     */
    void delete(RealmObject object) {
        if (!object.mValid) {
            return;
        }
        table(object.getClass()).remove(object);
        object.mValid = false;
        for (List<RealmObject> table : mTables.values()) {
            for (RealmObject owner : table) {
                for (Field field : fields(owner.getClass())) {
                    Object value = get(field, owner);
                    if (value == object) {
                        set(field, owner, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
        mVersion++;
    }

    void deleteAll() {
        for (Class<?> clazz : new ArrayList<>(mTables.keySet())) {
            deleteAll(clazz);
        }
    }

    void deleteAll(Class<?> clazz) {
        for (RealmObject object : new ArrayList<>(table(clazz))) {
            delete(object);
        }
    }

    void addListener(Realm realm, Object target, RealmChangeListener<?> listener) {
        mListeners.add(new Listener(realm, target, listener, state(target)));
    }

    void removeListeners(Object target) {
        mListeners.removeIf(listener -> listener.mTarget == target);
    }

    /** Called when realm is closed: its results and objects stop notifying. */
    void removeRealmListeners(Realm realm) {
        mListeners.removeIf(listener -> listener.mRealm == realm);
    }

    private synchronized void notifyListeners() {
        for (final Listener listener : mListeners) {
            Object state = state(listener.mTarget);
            if (state.equals(listener.mState)) {
                continue;
            }
            listener.mState = state;
            if (listener.mLooper == null) {
                listener.mCallback.onChange(listener.mTarget);
            } else {
                new Handler(listener.mLooper).post(() -> {
                    if (mListeners.contains(listener)) {
                        listener.mCallback.onChange(listener.mTarget);
                    }
                });
            }
        }
    }

    private static Object state(Object target) {
        Object value = target instanceof RealmResults ? ((RealmResults<?>) target).evaluate() : target;
        return snapshot(value, new IdentityHashMap<>());
    }

    /**
     * The persisted values reachable from value, as nested lists that compare with equals.
     */
    private static Object snapshot(Object value, Map<Object, Boolean> path) {
        if (value instanceof RealmObject) {
            RealmObject object = (RealmObject) value;
            if (!object.isValid()) {
                return "deleted";
            }
            if (path.put(object, Boolean.TRUE) != null) {
                return "cycle";
            }
            List<Object> values = new ArrayList<>();
            for (Field field : fields(object.getClass())) {
                values.add(snapshot(get(field, object), path));
            }
            path.remove(object);
            return values;
        }
        if (value instanceof List) {
            List<Object> values = new ArrayList<>();
            for (Object element : (List<?>) value) {
                values.add(snapshot(element, path));
            }
            return values;
        }
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    /** The field values of object; for a list field also a copy of its elements, after them. */
    private static Object[] read(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size() * 2];
        for (int i = 0; i < fields.size(); i++) {
            values[i] = get(fields.get(i), object);
            if (values[i] instanceof RealmList) {
                values[fields.size() + i] = new ArrayList<>((RealmList<?>) values[i]);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void write(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        for (int i = 0; i < fields.size(); i++) {
            set(fields.get(i), object, values[i]);
            if (values[i] instanceof RealmList) {
                RealmList<RealmModel> list = (RealmList<RealmModel>) values[i];
                list.clear();
                list.addAll((List<RealmModel>) values[fields.size() + i]);
            }
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = sFields.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sFields.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(field.getName(), e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException(field.getName(), e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create " + clazz.getName(), e);
        }
    }

    private static final class Listener {
        final Realm mRealm;
        final Object mTarget;
        final RealmChangeListener<Object> mCallback;
        final Looper mLooper;
        Object mState;

        @SuppressWarnings("unchecked")
        Listener(Realm realm, Object target, RealmChangeListener<?> callback, Object state) {
            mRealm = realm;
            mTarget = target;
            mCallback = (RealmChangeListener<Object>) callback;
            mLooper = Looper.myLooper();
            mState = state;
        }
    }
}
