/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

import io.realm.exceptions.RealmException;

/**
 * A thread's handle on a store. As in Realm, getDefaultInstance returns the thread's open instance
 * again and counts it; the instance closes (and its listeners stop) when every close was made.
 */
public class Realm implements Closeable {
    private static final Gson GSON = new Gson();
    static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> sOpen = ThreadLocal.withInitial(HashMap::new);

    final RealmStore mStore;
    private int mReferences;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        mStore = store;
    }

    /**
     * Records the context whose files directory holds the stores, and makes "default.realm" there
     * the default configuration. Unlike Realm it takes a new context on every call, so each new
     * application (each Robolectric test) works on its own empty store.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = sDefaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> open = sOpen.get();
        Realm realm = open.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(RealmStore.get(configuration.getPath()));
            open.put(configuration.getPath(), realm);
        }
        realm.mReferences++;
        return realm;
    }

    /** The instance open on this thread for store, or null. */
    static Realm openInstance(RealmStore store) {
        return sOpen.get().get(store.mPath);
    }

    @Override
    public void close() {
        if (mReferences > 0 && --mReferences == 0) {
            sOpen.get().remove(mStore.mPath);
            mStore.removeRealmListeners(this);
        }
    }

    public boolean isClosed() {
        return mReferences == 0;
    }

    /** True when the store holds no object of any class. */
    public boolean isEmpty() {
        return mStore.isEmpty();
    }

    /**
     * Runs transaction in a write transaction and commits it; if it throws, every change it made is
     * rolled back and the exception goes on to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        mStore.beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            mStore.cancelTransaction();
            throw e;
        }
        mStore.commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of object (with copies of the objects it links) and returns the stored copy;
     * an object stored already is returned as it is. A primary key already in use is an error.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return mStore.copy(object, false, null);
    }

    /**
     * Like copyToRealm, but an object whose primary key is stored already updates that object.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return mStore.copy(object, true, null);
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        mStore.deleteAll();
    }

    /** Deletes every object of clazz. */
    public void delete(Class<? extends RealmModel> clazz) {
        mStore.deleteAll(clazz);
    }

    /**
     * Stores a new object whose fields (nested objects and lists included) are mapped from the
     * members of json with the same names.
     */
    public <E extends RealmModel> E createObjectFromJson(Class<E> clazz, String json) {
        return mStore.copy(GSON.fromJson(parse(json), clazz), false, null);
    }

    /**
     * Like createObjectFromJson, but when the primary key in json is stored already, only the
     * fields json names are updated on that object.
     */
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        JsonObject object = parse(json);
        return mStore.copy(GSON.fromJson(object, clazz), true, object.keySet());
    }

    private static JsonObject parse(String json) {
        try {
            return GSON.fromJson(json, JsonObject.class);
        } catch (JsonParseException e) {
            throw new RealmException("Could not create Json object from string", e);
        }
    }
}
