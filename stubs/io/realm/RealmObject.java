/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

/**
 * Base class of the models. A managed object is the instance the store keeps (queries return it
 * again, setters in a transaction change the stored data); an unmanaged one is a plain object.
 * The state below is transient so neither the store nor gson treats it as model data.
 */
public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while unmanaged. */
    transient RealmStore mStore;
    /** False once the object was deleted (or its insert rolled back). */
    transient boolean mValid;

    /**
     * Removes the object from the store and from every list and link that refers to it.
     */
    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        mStore.delete(this);
    }

    /**
     * True for unmanaged objects and for stored objects not deleted.
     */
    public final boolean isValid() {
        return mStore == null || mValid;
    }

    /**
     * The listener gets this object after each commit that changed its data, deletion included.
     */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (mStore == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm.");
        }
        mStore.addListener(Realm.openInstance(mStore), this, listener);
    }

    public final void removeAllChangeListeners() {
        if (mStore != null) {
            mStore.removeListeners(this);
        }
    }
}
