/*
 * Realm object holding a single destination string, linked from CRMObject as its call forwarding
 * entry.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class CallForwardingData extends RealmObject
{
    private String destination;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

}
