/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm.internal;

/**
 * Implemented by the generated proxies of a native Realm build; nothing implements it here, the
 * models' constructors only test for it.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
