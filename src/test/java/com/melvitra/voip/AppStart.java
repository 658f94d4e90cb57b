package com.melvitra.voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.AccountServer;

/**
 * The start command (README "Start"), not a test of the normal run: starts the stub account
 * server, launches the manifest's launcher activity under Robolectric, follows it to the screen it
 * hands over to, and prints the visible texts of that first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static AccountServer sServer;

    /** Up before the application starts, as the app's start already calls the server. */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AccountServer.start(Integer.getInteger("melvitra.port", 0));
        System.setProperty("melvitra.api.url", "http://127.0.0.1:" + sServer.port() + "/");
        System.out.println("account server at http://127.0.0.1:" + sServer.port() + "/");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
        }
        System.out.println("First screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launching " + type.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            // an activity finishing in onCreate goes straight to onDestroy
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    /** Each visible text in tree order: a text view's text, or an empty field's hint in brackets. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
