/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
