/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model. On a stored object it holds stored objects: copying the owner into the
 * store copies the elements, and deleting an element removes it from the list.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> {

    public RealmList() {
    }

    /**
     * Deletes every element from the store, which also empties this list.
     */
    public boolean deleteAllFromRealm() {
        boolean changed = !isEmpty();
        for (E element : new ArrayList<>(this)) {
            ((RealmObject) element).deleteFromRealm();
        }
        return changed;
    }
}
