package com.melvitra.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.sipservice.SipService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import io.realm.Realm;
import stubserver.AccountServer;

/**
 * Shared by the tests: the stub account server on a free port, what the app's first start fetched,
 * and bounded waits on the main looper.
 */
public final class TestSupport {

    private static AccountServer sServer;

    private TestSupport() {
    }

    /** Starts the stub server once per test run, points RemoteAPI at it and returns it. */
    public static synchronized AccountServer server() throws Exception {
        if (sServer == null) {
            sServer = AccountServer.start(0);
        }
        System.setProperty("melvitra.api.url", "http://127.0.0.1:" + sServer.port() + "/");
        return sServer;
    }

    /**
     * Forgets the FileProvider roots a previous test's application left in FileProvider's static
     * cache: each test has a cache folder of its own, a real process only one.
     */
    public static void freshFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * What the app's first start fetched, when the store is empty: a new process starts with it,
     * while this JVM may have started the app before the server did.
     */
    public static void firstStartData() {
        Realm realm = Realm.getDefaultInstance();
        if (realm.isEmpty()) {
            RemoteAPI.getPreRegisterData();
            idleUntil(() -> !realm.isEmpty());
        }
        realm.close();
    }

    /** The text fields under view, in layout order. */
    public static List<EditText> editTexts(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Idles the main looper (and the server's replies posted to it) until the condition holds, at most 30 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the SIP service start that the app asked for, so its account is registered before a call is placed. */
    public static ServiceController<SipService> startSip(Application app) {
        Intent[] start = new Intent[1];
        idleUntil(() -> {
            for (Intent i; start[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && SipService.class.getName().equals(i.getComponent().getClassName())) {
                    start[0] = i;
                }
            }
            return start[0] != null;
        });
        ServiceController<SipService> sip = Robolectric.buildService(SipService.class, start[0]).create();
        sip.startCommand(0, 1);
        return sip;
    }
}
