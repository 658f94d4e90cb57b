/*
 * Replacement for Realm (realm-java 3.0.0 API as this app calls it): the native Realm core can not
 * load on the JVM, so an in-memory object store in this package does the work.
 */
package io.realm;

import java.io.File;

/**
 * Names the store a Realm opens: "default.realm" in the files directory of the context given to
 * Realm.init, so every application instance with its own files directory (each Robolectric test)
 * starts from an empty store.
 */
public class RealmConfiguration {
    private final String mPath;

    private RealmConfiguration(String path) {
        mPath = path;
    }

    String getPath() {
        return mPath;
    }

    public static class Builder {
        private static final String DEFAULT_NAME = "default.realm";

        /**
         * The store has no schema versions to migrate, so there is nothing this changes.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.sContext.getFilesDir(), DEFAULT_NAME).getAbsolutePath());
        }
    }
}
