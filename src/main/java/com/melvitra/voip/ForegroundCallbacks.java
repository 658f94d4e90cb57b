/*
 * Tracks whether any activity of the app is showing, using activity resume and pause with a short
 * delay. A single instance registers itself with the Application. A resume cancels any pending
 * check, and if the app had been in the background it notifies listeners and may open
 * SecurityCheckActivity. A pause posts a check that runs after CHECK_DELAY and marks the app as in
 * the background only if no activity has resumed by then. It then notifies listeners and finishes
 * the paused activity if that was the security check.
 */
package com.melvitra.voip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.settings.security.SecurityCheckActivity;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "ForegroundCallbacks";
    /**
     * Milliseconds to wait after a pause; moving from one activity to another pauses the first and
     * resumes the second within this window, so the app never counts as in the background.
     */
    public static final long CHECK_DELAY = 500;

    private static ForegroundCallbacks mMe;
    /**
     * Opened once in init and used for PIN lookups on resume; Realm instances are confined to the
     * thread that opened them, so init has to run on the thread that delivers lifecycle callbacks.
     */
    private static Realm mRealm;
    private boolean mIsForeground = false;
    /**
     * Starts true so that a check can only flip the app to background after a pause with no resume
     * following it.
     */
    private boolean mIsPaused = true;
    /**
     * Handler() binds to the looper of the thread that creates the instance, and the delayed
     * checks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Copy-on-write lets a listener add or remove listeners during a notification without a
     * ConcurrentModificationException.
     */
    private List<LifeCycleListener> listeners = new CopyOnWriteArrayList<>();
    private Runnable mCheckRunnable;

    public interface LifeCycleListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    public static ForegroundCallbacks getInstance(Application application) {
        if (mMe == null) {
            init(application);
        }
        return mMe;
    }

    public static ForegroundCallbacks getInstance() {
        if (mMe == null) {
            return getInstance(MelviTraApp.getInstance());
        }
        return mMe;
    }

    /**
     * Creates, registers and opens Realm only on the first call; later calls return the same
     * instance without registering it twice.
     */
    public static ForegroundCallbacks init(Application application) {
        if (mMe == null) {
            mMe = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(mMe);
            mRealm = Realm.getDefaultInstance();
        }
        return mMe;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public boolean isBackground() {
        return !mIsForeground;
    }

    public void addListener(LifeCycleListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * Marking the app as in the foreground ahead of time makes the next resume take the "still in
     * foreground" path, which skips the listeners and the security check.
     */
    public void skipSecurity(Context context) {
        GLog.d(TAG, "skipSecurity " + context);
        mIsForeground = true;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        mIsPaused = false;
        // Read before mIsForeground is overwritten, because this is what detects a return from the
        // background.
        boolean wasBackground = !mIsForeground;
        mIsForeground = true;

        // A resume within CHECK_DELAY of a pause removes that pause's check, so the app stays in
        // the foreground.
        if (mCheckRunnable != null) {
            mHandler.removeCallbacks(mCheckRunnable);
        }

        if (wasBackground){
            Log.d(TAG, "back to foreground " + activity);
            notifyForeground();
            showSecurityCheckIfNeed(activity);
        } else {
            GLog.d(TAG, "still in foreground");
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        mIsPaused = true;

        // Only the latest pause's check may run, so an earlier pending one is dropped before this
        // one is posted.
        if (mCheckRunnable != null){
            mHandler.removeCallbacks(mCheckRunnable);
        }

        // Treat the app as backgrounded only if no activity resumes within CHECK_DELAY
        mCheckRunnable = new Runnable(){
            @Override
            public void run() {
                // Both flags are tested: a pause at 0 ms followed by a resume at 200 ms leaves
                // nothing to run, while a pause with no resume reaches here at 500 ms and turns
                // the app to background.
                if (mIsForeground && mIsPaused) {
                    mIsForeground = false;
                    Log.d(TAG, "go to background " + activity);
                    notifyBackground();
                    // Only the activity from the most recent pause is examined, and it is finished
                    // only if it is the security check screen.
                    clearActivityIfNeed(activity);
                }
                else{
                    Log.d(TAG, "still mIsForeground");
                }
            }
        };

        mHandler.postDelayed(mCheckRunnable, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void notifyForeground(){
        for (LifeCycleListener l : listeners) {
            // Each listener runs in its own try, so one that throws is logged and the rest are
            // still notified.
            try {
                l.onBecameForeground();
            } catch(Exception exc) {
                Log.e(TAG, "LifeCycleListener threw exception!", exc);
            }
        }
    }

    private void notifyBackground(){
        for (LifeCycleListener l : listeners) {
            try {
                l.onBecameBackground();
            } catch(Exception exc) {
                Log.e(TAG, "LifeCycleListener threw exception!", exc);
            }
        }
    }

    private void showSecurityCheckIfNeed(Activity activity) {
        // The check screen opens only when the user was authorized before, the PIN is enabled and
        // used for entering the app, and the current account has a non-empty PIN.
        if (LocalPreferences.isPreviouslyAuthorized() && ApplicationSetting.getPinCodeEnable(activity) &&
                ApplicationSetting.isPinUsedForEnterApp(activity)) {
            String pinCode = LocalContactManager.getInstance().getPinCodeForCurrAccount(mRealm);
            GLog.d(TAG, "PIN CODE EXIST : " + !TextUtils.isEmpty(pinCode));
            if (!TextUtils.isEmpty(pinCode)) {
                Intent intent = new Intent(MelviTraApp.getInstance(), SecurityCheckActivity.class);
                intent.putExtra("arg_mode", 1001);
                activity.startActivity(intent);
            }
        }
    }

    private void clearActivityIfNeed(Activity activity) {
        if (activity instanceof SecurityCheckActivity) {
            activity.finish();
        }
    }
}
