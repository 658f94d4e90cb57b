/*
 * Holds a single long field for Realm; the constructor lets a Realm proxy subclass attach its
 * object context, and the realmGet$/realmSet$ pair reads and writes the value directly.
 */
package com.melvitra.voip.db.contact;

import io.realm.BasicDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class BasicData extends RealmObject implements BasicDataRealmProxyInterface{
    private long dataIdh;

    public BasicData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    public long realmGet$dataIdh() {
        return dataIdh;
    }

    public void realmSet$dataIdh(long dataIdh) {
        this.dataIdh = dataIdh;
    }
}
