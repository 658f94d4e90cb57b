/*
 * Keeps the signed-in user's session and the app switches in static fields, and mirrors them to
 * two SharedPreferences stores: the private USER_PREFERENCES file holds auth data, and the default
 * preferences hold the switches. setAuthorized fills the auth fields from a login response and
 * calls storePreferences to persist them. At startup, loadPreferences reads both stores back,
 * passes the token to RemoteAPI and reports whether a token exists. logOut clears the file and
 * then reloads it, which returns every auth field to its empty default. Because all state is
 * static, every caller sees the values left by the last load, store or logout.
 */
package com.melvitra.voip.local;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvitra.voip.db.server.ServerDataRealmControl;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.utils.DeviceUuidFactory;
import com.melvitra.voip.utils.GLog;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalPreferences
{

    private static final String  TAG = "LocalPreferences";
    public static final String USER_PREFERENCES = "USER_PREFERENCES";

    public static final String APP_VERSION             = "2.0.1";
    /**
     * Dots in APP_VERSION become underscores, so "2.0.1" adds the suffix "_2_0_1" after the fixed
     * prefix.
     */
    public static final String SIP_USERAGENT           = "MelvitraAPP4Android_" + APP_VERSION.replace(".", "_");
    public static       String mAuthToken              = null;
    public static       String mAuthUserName           = null;
    public static       String mAuthPassword           = null;
    /**
     * -1 marks that there is no account; loadPreferences also falls back to -1 when the key is
     * missing, and getCurrAccountID returns it unchanged.
     */
    public static long   mAuthAccountID    = -1;
    public static int    mLoginVia         = LOGIN_VIA.NOT_AUTHORIZED;
    public static       String  mDeviceId              = null;
    public static JSONObject mAccountData = null;
    public static JSONObject mAuthJsonData = null;

    public static String  PREF_SHOW_PROFILE_SETTING_ALERT = "pref_show_profile_setup_alert";
    private static boolean mDirty                         = true;
    private static boolean mLoaded                        = false;

    public static long USER_REGISTER_WAIT_SECONDS = 5*60*1000;
    public static int  PASSWORD_MINIMUM_LEN       = 8;
    public static boolean UPDATE_APP = false;

    public static boolean APP_INCOMING_CALLS = true;
    public static boolean APP_SHOW_SERVICE_STICKER = false;
    public static boolean APP_SIP_SRTP = true;

    /**
     * Copies of the two SIP switches taken by snapshotSipPrefs; at class load they equal the
     * defaults, so isSIPPrefsModified starts out false.
     */
    public static boolean SNAP_APP_INCOMING_CALLS = APP_INCOMING_CALLS;
    public static boolean SNAP_APP_SIP_SRTP = APP_SIP_SRTP;


    public static boolean APP_DIALER_INTEGRATION = true;
    public static boolean APP_CALL_LOG_INTEGRATION = true;

    public static String FCM_TOKEN = null;

    /**
     * Keys of the USER_PREFERENCES file; storePreferences and loadPreferences must use the same
     * key for each field, or a stored value reads back as its default.
     */
    public static class FIELD
    {
        public static final String AUTH_TOKEN      = "AUTH_TOKEN";
        public static final String AUTH_ACCOUNT_ID = "AUTH_ACCOUNT_ID";
        public static final String AUTH_USERNAME   = "AUTH_USERNAME";
        public static final String AUTH_PASSWORD   = "AUTH_PASSWORD";
        public static final String AUTH_VIA        = "AUTH_VIA";
        public static final String AUTH_DATA        = "AUTH_DATA";
        public static final String PUSH_TOKEN      = "PUSH_TOKEN";
        public static final String NOT_AUTHORIZED  = "NOT_AUTHORIZED";
    }

    /**
     * Codes kept in mLoginVia and stored under AUTH_VIA; 0 is also the fallback when nothing is
     * stored, and logOut checks for FACEBOOK to sign out through LoginManager.
     */
    public static class LOGIN_VIA
    {
        public static final int NOT_AUTHORIZED = 0;
        public static final int USERNAME       = 1;
        public static final int FACEBOOK       = 2;
        public static final int GMAIL          = 3;
        public static final int TWITTER        = 4;
        public static final int VK             = 5;
        public static final int OK             = 6;
        public static final int MAILRU         = 7;
        public static final int YANDEX         = 8;
    }

    /**
     * Takes auth_challenge as the token and account_id as a long; both keys must be present,
     * because Gson's get returns null for a missing key and the chained getter then fails.
     */
    public static void setAuthorized(String auth_username, String auth_password, final int auth_via, final JsonObject auth, Context ctx)
            throws JSONException
    {

        mAuthToken = auth.get("auth_challenge").getAsString();
        mAuthAccountID = auth.get("account_id").getAsLong();
        mAuthUserName = auth_username;
        mAuthPassword = auth_password;
        mLoginVia = auth_via;

        // Gson and org.json types differ, so the response is converted through its JSON text. If
        // parsing fails, the error is only logged, mAuthJsonData keeps its earlier value, and
        // storePreferences still runs.
        try {
            GLog.i(TAG, "pjsip: setAuth : convert auth data to JSONObject ");
            mAuthJsonData = new JSONObject(String.valueOf(auth));
        } catch (JSONException e) {
            GLog.i(TAG, "pjsip: setAuth : convert auth data exception error **** " +
                    "ex -> " + " " + e.getMessage() + " : " + e.getCause());
            e.printStackTrace();
        }

        GLog.i(TAG, "pjsip: setAuth check mAuthJsonData -> "+ (mAuthJsonData != null));

        // Persists right away with a synchronous commit, so the new session survives a restart
        // even if the app stops just after login.
        storePreferences(ctx);

        GLog.d(TAG, "pjsip: loadPreferences: Authorization Set.");

    }

    /**
     * Returns true when the flag was never written, so the alert keeps showing until false is
     * stored.
     */
    public static boolean getShowProfileSettingAlertBoolean(Context ctx){
        SharedPreferences sp_app = ctx.getSharedPreferences(USER_PREFERENCES, Activity.MODE_PRIVATE);

        boolean getBoolean = sp_app.getBoolean(PREF_SHOW_PROFILE_SETTING_ALERT, true);

        GLog.i(TAG, "pjsip: boolean get ?? -> "+getBoolean);

        return getBoolean;
    }

    public static void setShowProfileSettingAlertBoolean(Context ctx, boolean bool){

        SharedPreferences sharedPref = ctx.getSharedPreferences(USER_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        GLog.i(TAG, "psjip: boolean value --> "+bool);
        editor.putBoolean(PREF_SHOW_PROFILE_SETTING_ALERT, bool );
        // apply makes the value visible to readers at once but writes it to disk in the
        // background, unlike the commit used for auth data.
        editor.apply();

    }

    /**
     * mAuthJsonData must be non-null here, because its toString result is stored. Setting loaded
     * makes isLoaded return true after a first login even if no load came first.
     */
    public static void storePreferences(Context ctx)
    {
        SharedPreferences sharedPref = ctx.getSharedPreferences(USER_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(FIELD.AUTH_TOKEN, mAuthToken);
        editor.putLong(FIELD.AUTH_ACCOUNT_ID, mAuthAccountID);
        editor.putString(FIELD.AUTH_USERNAME, mAuthUserName);
        // The password is kept in memory only; nothing reads it back, and the store stays free of it.
        editor.remove(FIELD.AUTH_PASSWORD);
        editor.putInt (FIELD.AUTH_VIA, mLoginVia);
        editor.putString (FIELD.AUTH_DATA, mAuthJsonData.toString());
        editor.commit();

        mDirty = false;
        mLoaded = true;
        loaded = true;
        Log.d(TAG, "storePreferences: Preferences stored.");
    }

    /**
     * Keeps the value even when it is null or empty; those cases are only logged.
     */
    public static void setDeviceID(String deviceID){
        mDeviceId = deviceID;

        if(deviceID == null || deviceID.equals("")){
            GLog.i(TAG, "pjsip: ******************* device id is null ****************************");
        }

        GLog.d(TAG, "pjsip: setDeviceID: "+ deviceID);
    }

    public static void setDeviceID(Context ctx){
        DeviceUuidFactory getDeviceID = new DeviceUuidFactory(ctx);
        UUID DeviceID = getDeviceID.getDeviceUuid();
        GLog.i(TAG, "pjsip: trying to set local device id -> "+ DeviceID);
        setDeviceID(DeviceID.toString());
    }

    public static void setmAccountData(JSONObject accountData){
        mAccountData = accountData;
    }

    public static JSONObject getmAccountData(){
        return mAccountData;
    }

    public static boolean isAccountDataSet(){
        return !(mAccountData == null);
    }

    /**
     * Reads from the default preferences store, not USER_PREFERENCES, so clearPreferences leaves
     * these switches untouched. A missing key falls back to true, except service_sticker, which
     * falls back to false.
     */
    public static void loadAppPreferences(Context ctx){
        SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        APP_INCOMING_CALLS = defPref.getBoolean("incoming_calls_switch", true);
        APP_SIP_SRTP       = defPref.getBoolean("sip_srtp", true);
        APP_SHOW_SERVICE_STICKER  = defPref.getBoolean("service_sticker", false);
        APP_DIALER_INTEGRATION    = defPref.getBoolean("android_dialer_integration", true);
        APP_CALL_LOG_INTEGRATION  = defPref.getBoolean("android_call_log_integration", true);
        Log.d(TAG, String.format("loadAppPreferences: SIP_SRTP: %s Incoming:%s",APP_SIP_SRTP,APP_INCOMING_CALLS));
    }

    /**
     * Reloads the app switches first, then each auth field, replacing missing keys with null, -1
     * or NOT_AUTHORIZED. Stored AUTH_DATA that fails to parse becomes null instead of stopping the
     * load. The token, even a null one, goes to RemoteAPI so that later requests use the restored
     * session.
     */
    public static boolean loadPreferences(Context ctx)
    {
        Log.d(TAG, "pjsip: loadPreferences: top");
        loadAppPreferences(ctx);
        SharedPreferences sharedPref = ctx.getSharedPreferences(USER_PREFERENCES, Activity.MODE_PRIVATE);

        mAuthToken     = sharedPref.getString  (FIELD.AUTH_TOKEN,      null);
        mAuthAccountID = sharedPref.getLong    (FIELD.AUTH_ACCOUNT_ID, -1);
        mAuthUserName  = sharedPref.getString  (FIELD.AUTH_USERNAME,   null);
        mAuthPassword  = sharedPref.getString  (FIELD.AUTH_PASSWORD,   null);
        mLoginVia      = sharedPref.getInt     (FIELD.AUTH_VIA,        LOGIN_VIA.NOT_AUTHORIZED);

        try {

            String data = sharedPref.getString(FIELD.AUTH_DATA, null);
            if(data == null)
                mAuthJsonData = null;
            else
                mAuthJsonData = new JSONObject(data);

        } catch (JSONException e) {
            mAuthJsonData = null;
        }

        RemoteAPI.setSessionToken(mAuthToken);

        Log.d(TAG, "pjsip: loadPreferences: Preferences loaded.");
        loaded = true;

        return isPreviouslyAuthorized();
    }

    public static void setUserAppUpdateStatus(boolean bool){
        UPDATE_APP = bool;
    }

    /**
     * Only the token decides; a stored token with account id -1 still counts as authorized.
     */
    public static boolean isPreviouslyAuthorized()
    {
        return mAuthToken != null ;
    }

    /**
     * Empties only the file; the static fields keep their values until loadPreferences runs, which
     * is why logOut reloads after clearing.
     */
    public static void clearPreferences(Context ctx)
    {
        SharedPreferences sharedPref = ctx.getSharedPreferences(USER_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
        loaded = false;
        Log.d(TAG, "clearPreferences: Preferences cleared.");
    }

    /**
     * Order matters: the store is cleared before loadPreferences, so the reload resets the token
     * to null, the account id to -1 and the login code to NOT_AUTHORIZED, and RemoteAPI receives a
     * null token. The Realm instance passed to updateAccountData with null is closed only after
     * the reload.
     */
    public static void logOut(Context ctx){
        if(mLoginVia == LOGIN_VIA.FACEBOOK)
            LoginManager.getInstance().logOut();

        Realm realm = Realm.getDefaultInstance();
        clearPreferences(ctx);
        mAccountData = null;
        ServerDataRealmControl.updateAccountData(realm, null);
        LocalPreferences.loadPreferences(ctx);
        realm.close();
        Log.d(TAG, "logOut: ");
    }

    public static long getCurrAccountID()
    {
        return mAuthAccountID;
    }

    public static void snapshotSipPrefs(){
        SNAP_APP_INCOMING_CALLS = APP_INCOMING_CALLS;
        SNAP_APP_SIP_SRTP       = APP_SIP_SRTP;
    }

    /**
     * Compares only incoming calls and SRTP with the snapshot. For example, after a snapshot with
     * SRTP true, a reload that reads false makes this return true. Dialer, call log and sticker
     * changes are not tracked.
     */
    public static boolean isSIPPrefsModified(){
        return (((APP_INCOMING_CALLS != SNAP_APP_INCOMING_CALLS )) || (SNAP_APP_SIP_SRTP != APP_SIP_SRTP));
    }

    /**
     * Set true by storePreferences and loadPreferences and false by clearPreferences; it ends true
     * after logOut because the reload follows the clear.
     */
    private static boolean loaded = false;

    public static boolean isLoaded()
    {
        return loaded;
    }
}
