/*
 * Checks CallLogRealmControl on the default Realm. Three outgoing logs are added: now, 10 days ago
 * and 100 days ago. The test then checks the live result's change notices, the newest-first order,
 * the window that hides the oldest log and the query by number. It also checks that purging
 * removes that oldest log and that deleting by id removes one log. One Realm instance is opened
 * before the test and closed after it.
 */
package com.melvitra.voip.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.CallLog;

import com.melvitra.voip.contact.CallLogInfo;
import com.melvitra.voip.db.contact.CallLogRealmControl;
import com.melvitra.voip.db.contact.RecentCallsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;
import io.realm.RealmResults;

/** Recents rest on the call-log store: newest first, a 90-day window, purging and live results. */
@RunWith(RobolectricTestRunner.class)
public class CallLogRealmControlTest {
    private Realm mRealm;

    @Before
    public void setUp() {
        mRealm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        mRealm.close();
    }

    @Test
    public void logsAreReadNewestFirstWithinNinetyDaysAndOlderOnesPurged() {
        long now = System.currentTimeMillis();
        RealmResults<RecentCallsData> logs = CallLogRealmControl.getAllCallLogs(mRealm);
        AtomicInteger changes = new AtomicInteger();
        // Counts how often the live result reports a change.
        logs.addChangeListener(results -> changes.incrementAndGet());

        add("100", now - TimeUnit.DAYS.toMillis(10));
        add("200", now);
        add("300", now - TimeUnit.DAYS.toMillis(100));
        // listeners run on the looper's next pass; the call outside the window leaves the result
        // unchanged, so it notifies nobody
        shadowOf(Looper.getMainLooper()).idle();
        // One notice each for the two logs inside the window.
        assertEquals(2, changes.get());

        // Queried again after the adds; this list is also used for the id deleted below.
        logs = CallLogRealmControl.getAllCallLogs(mRealm);
        assertEquals(2, logs.size());
        assertEquals("200", logs.get(0).getPhoneNumber());
        assertEquals("100", logs.get(1).getPhoneNumber());
        // The query by number returns only the log of "100".
        assertEquals(1, CallLogRealmControl.getAllCallLogs(mRealm, "100").size());

        CallLogRealmControl.deleteOutDatedCallLogs(mRealm);
        // Only two rows remain in the whole store, so the purge removed the log from 100 days ago.
        assertEquals(2, mRealm.where(RecentCallsData.class).findAll().size());
        CallLogRealmControl.deleteCallLog(mRealm, logs.get(0).getId());
        // Deleting "200", the newest, leaves "100" at the head.
        assertEquals("100", CallLogRealmControl.getAllCallLogs(mRealm).get(0).getPhoneNumber());
    }

    private void add(String number, long date) {
        CallLogRealmControl.addCallLog(mRealm, new CallLogInfo(number, null, CallLog.Calls.OUTGOING_TYPE, date, 5));
    }
}
