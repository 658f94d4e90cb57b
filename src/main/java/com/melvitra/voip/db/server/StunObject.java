/*
 * Realm model holding one string value, set only through the one-argument constructor and read
 * back with getVal.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class StunObject extends RealmObject {
    private String val;

    public StunObject() {

    }

    public StunObject(String stunObject) {
        this.val = stunObject;
    }

    public String getVal() {
        return val;
    }

}
