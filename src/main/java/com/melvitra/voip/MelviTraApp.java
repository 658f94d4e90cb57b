package com.melvitra.voip;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import com.melvitra.voip.callui.FragmentDialer;
import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.lib.MyDevice;
import com.melvitra.voip.local.ApplicationSetting;
import com.melvitra.voip.local.LocalPreferences;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.utils.GLog;

import io.realm.Realm;

/**
 * The application (manifest android:name): opens the database, watches foreground/background
 * changes, follows the network state while the main screen is shown, and logs out or resets the
 * whole app.
 */
public class MelviTraApp extends Application {
    private static final String TAG = "MelviTraApp";

    private static MelviTraApp sInstance;

    /**
     * Whether a network is connected; kept current by the monitor between
     * networkMonitorSubscriptions and unsubscribeNetworking.
     */
    public volatile boolean isConnectedToNetwork;

    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public static MelviTraApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        isConnectedToNetwork = MyDevice.isInternetConnected(this);
        ServerDataRealmControl.initRealm(this);
        ForegroundCallbacks.init(this);
    }

    public void networkMonitorSubscriptions() {
        if (mNetworkCallback != null) {
            return;
        }
        isConnectedToNetwork = MyDevice.isInternetConnected(this);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                isConnectedToNetwork = true;
                showConnectionStatus();
            }

            @Override
            public void onLost(Network network) {
                isConnectedToNetwork = MyDevice.isInternetConnected(MelviTraApp.this);
                GLog.i(TAG, "network lost, connected: " + isConnectedToNetwork);
                showConnectionStatus();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager().registerNetworkCallback(request, mNetworkCallback);
    }

    /** The dialer's status light and call button follow the network (D7). */
    private void showConnectionStatus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (FragmentDialer.instance != null) {
                    FragmentDialer.instance.updateConnectionStatus();
                }
            }
        });
    }

    public void unsubscribeNetworking() {
        if (mNetworkCallback != null) {
            connectivityManager().unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    /**
     * Stops SIP, wipes the stored login and the account data and shows the login screen in a
     * fresh task.
     */
    public void logoutApplication() {
        GLog.i(TAG, "logoutApplication");
        stopService(new Intent(this, SipService.class));
        LocalPreferences.logOut(this);
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Back to a fresh install: the app settings, the missed-call count and the whole local database
     * go as well as the login, and the pre-register data is fetched again, as on a first start.
     */
    public void resetApplication() {
        GLog.i(TAG, "resetApplication");
        ApplicationSetting.clearMissedCall(this);
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
        realm.close();
        RemoteAPI.getPreRegisterData();
        logoutApplication();
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
