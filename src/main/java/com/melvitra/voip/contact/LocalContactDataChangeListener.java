/*
 * Realm change listener on the contact-data results that rebuilds the manager's cached names and
 * numbers before notifying the manager's listeners, so they read fresh data.
 */
package com.melvitra.voip.contact;

import com.melvitra.voip.db.contact.ContactData;
import com.melvitra.voip.utils.GLog;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

class LocalContactDataChangeListener implements RealmChangeListener<RealmResults<ContactData>> {
    final LocalContactManager manager;

    LocalContactDataChangeListener(LocalContactManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChange(RealmResults<ContactData> element) {
        GLog.d("LocalContactManager", "loadBasicInfos non-deleted contact data onChange " +
                manager.mIsDataChangeNotifyEnabled);

        manager.cacheNameAndPhoneInfo();

        manager.notifyListener();
    }
}
