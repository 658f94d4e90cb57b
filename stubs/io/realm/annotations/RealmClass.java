/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}
