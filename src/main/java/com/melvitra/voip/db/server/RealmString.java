package com.melvitra.voip.db.server;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * Wraps a single String, since Realm lists here hold model objects rather than plain strings.
 */
@RealmClass
public class RealmString extends RealmObject {
    private String val;

    public RealmString() {
    }

    public RealmString(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
