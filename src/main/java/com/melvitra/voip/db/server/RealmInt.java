/*
 * Wraps one Integer as a Realm object; val is set only by the constructor and may be null.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class RealmInt extends RealmObject {
    private Integer val;

    public RealmInt() {
    }

    public RealmInt(Integer val) {
        this.val = val;
    }

    public Integer getVal() {
        return val;
    }
}
