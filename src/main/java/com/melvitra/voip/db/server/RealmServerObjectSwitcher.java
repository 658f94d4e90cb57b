/*
 * Converts DIDsObject rows from Realm into NewDIDNumberObject and MyDIDNumberObject instances,
 * singly or as whole result lists. The list methods call the single-object methods once per row,
 * in the RealmResults order, so a change to one mapping applies to its list too. The My variant
 * copies the same seven values as the New variant and then adds status and status note.
 */
package com.melvitra.voip.db.server;

import android.support.annotation.NonNull;

import com.melvitra.voip.lib.MyDIDNumberObject;
import com.melvitra.voip.lib.NewDIDNumberObject;

import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmServerObjectSwitcher {

    public static NewDIDNumberObject getDIDNumberObjFromRealmObj(@NonNull DIDsObject obj) {
        // The seven getter values are passed positionally and must match the constructor's
        // parameter order; only those values, not the Realm row, reach the result.
        NewDIDNumberObject result = new NewDIDNumberObject(obj.getNumber(),
                obj.getCountry_code(),
                obj.getArea_code(),
                obj.getCost_activation(),
                obj.getCost_monthly(),
                obj.getCurrency_shortname(),
                obj.getDocuments_status_note());
        return result;
    }

    public static ArrayList<NewDIDNumberObject> getDIDNumberListFromRealmList(@NonNull RealmResults<DIDsObject> objs) {
        // Capacity is sized from objs.size(); an empty result gives an empty list.
        ArrayList<NewDIDNumberObject> results = new ArrayList<>(objs.size());
        for (DIDsObject obj : objs) {
            NewDIDNumberObject didNumberObject = getDIDNumberObjFromRealmObj(obj);
            results.add(didNumberObject);
        }
        return results;
    }

    public static MyDIDNumberObject getMyDIDNumberObjFromRealmObj(@NonNull DIDsObject obj) {
        MyDIDNumberObject result = new MyDIDNumberObject(obj.getNumber(),
                obj.getCountry_code(),
                obj.getArea_code(),
                obj.getCost_activation(),
                obj.getCost_monthly(),
                obj.getCurrency_shortname(),
                obj.getDocuments_status_note());

        result.setmStatus(obj.getStatus());
        result.setmStatusNote(obj.getStatus_note());

        return result;
    }

    public static ArrayList<MyDIDNumberObject> getMyDIDNumberListFromRealmList(@NonNull RealmResults<DIDsObject> objs) {
        ArrayList<MyDIDNumberObject> results = new ArrayList<>(objs.size());
        for (DIDsObject obj : objs) {
            MyDIDNumberObject didNumberObject = getMyDIDNumberObjFromRealmObj(obj);
            results.add(didNumberObject);
        }
        return results;
    }
}
