/*
 * Realm object grouping a CRM account record with a note, a result string and an integer code.
 */
package com.melvitra.voip.db.server;

import io.realm.RealmObject;

public class AccountData extends RealmObject {
    private CRMObject crm;
    private String note;
    private String result;
    private int code;
}
