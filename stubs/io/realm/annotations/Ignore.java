/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is not persisted: copies into and out of the store leave it at its default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
