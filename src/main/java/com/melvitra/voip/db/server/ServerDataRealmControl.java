/*
 * Static helpers that set up the default Realm database, write server JSON into it and read values
 * back out. initRealm configures the default Realm and, when the database is empty, starts a fetch
 * of pre-register data through RemoteAPI; initRealmFromService applies the same configuration but
 * only logs when the database is empty. Writers run inside executeTransaction on a Realm the
 * caller passes in, and none of the methods close that Realm. updateAccountData clears the account
 * tables and then calls updateDatabase, which rebuilds the CRM object from the "crm" key and keeps
 * the managed copy in mCRMObject for LocalContactManager.
 */
package com.melvitra.voip.db.server;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.melvitra.voip.contact.LocalContactManager;
import com.melvitra.voip.http.RemoteAPI;
import com.melvitra.voip.sipservice.SipService;
import com.melvitra.voip.utils.GLog;
import com.melvitra.voip.utils.Utilities;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ServerDataRealmControl {
    private static final String TAG = "ServerDataRealmControl";
    private static final String REALM_NAME = "melvitra.realm";
    private static final int REALM_SCHEMA_VERSION = 0;
    private static Extra mExtraObject;
    /**
     * Managed CRMObject returned by the latest copyToRealmOrUpdate in updateCRMObject; as a Realm
     * managed object it is only usable on the thread and Realm instance that wrote it, and only
     * while that instance stays open.
     */
    public static CRMObject mCRMObject;


    public static void initRealm(Context cxt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        // init realm
        Realm.init(cxt);

        // deleteRealmIfMigrationNeeded drops all stored data when the model schema changes instead
        // of migrating it, so the next check below finds the realm empty and pre-register data is
        // fetched again.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        // This instance exists only to check emptiness and is closed before returning, so no
        // instance stays open from this call.
        Realm mRealm = Realm.getDefaultInstance();
        Log.d(TAG,"pjsip: init realms is mRealm empty ?? -> " + mRealm.isEmpty());
        if (mRealm.isEmpty()) {
            // NOTE!!!! First time in
            Log.d(TAG, "pjsip: First time in : call getPreRegisterData");
            // An empty realm is treated as a first run; only the request is started here, and the
            // realm is not filled before this method returns.
            RemoteAPI.getPreRegisterData();
        }
        mRealm.close();
    }

    /**
     * realm instance for sip service
     */
    public static void initRealmFromService(SipService service) {
        // init realm
        Realm.init(service);

        // Same configuration as initRealm, so the service and the app open the same default file;
        // the service does not start a fetch when the realm is empty.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfig);
        Realm mRealm = Realm.getDefaultInstance();
        Log.d(TAG,"pjsip: init realms is mRealm empty ?? -> " + mRealm.isEmpty());
        if (mRealm.isEmpty()) {
            // NOTE!!!! Realm DB is empty
            Log.d(TAG, "pjsip: Sip Service realm instance ********** Realm DB is empty, handle error!");
        }
        mRealm.close();
    }

    // Generates an AES key in the Android keystore and reads it back
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void buildMKeyStore() {
        /********************** for Android M *********************************/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // The key is stored under the alias "key1" with 256 bits; randomized encryption stops
            // callers from supplying their own IV, and the key can only be used within 300 seconds
            // after the user authenticates.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("key1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(300)
                    .build();
            KeyGenerator keyGenerator = null;
            try {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException e) {
                GLog.i(TAG, "pjsip: no such algorithm ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                GLog.i(TAG, "pjsip: no such provider ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            }
            try {
                keyGenerator.init(keySpec);
            } catch (InvalidAlgorithmParameterException e) {
                GLog.i(TAG, "pjsip: invalid algorithm parameter ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            }
            SecretKey key = keyGenerator.generateKey();

            Log.d("TAG", "pjsip: Android M Keystore key generated");

            KeyStore keyStore = null;
            try {
                // Reading back needs a separate AndroidKeyStore handle, and load(null) must run
                // before getEntry can be called on it.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                GLog.i(TAG, "pjsip: KeyStoreException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            }
            try {
                keyStore.load(null);
            } catch (IOException e) {
                GLog.i(TAG, "pjsip: IOException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                GLog.i(TAG, "pjsip: NoSuchAlgorithmException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            } catch (CertificateException e) {
                GLog.i(TAG, "pjsip: CertificateException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            }
            KeyStore.SecretKeyEntry entry = null;
            try {
                // The null protection parameter is used because AndroidKeyStore entries carry no
                // password.
                entry = (KeyStore.SecretKeyEntry) keyStore.getEntry("key1", null);
            } catch (NoSuchAlgorithmException e) {
                GLog.i(TAG, "pjsip: NoSuchAlgorithmException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            } catch (UnrecoverableEntryException e) {
                GLog.i(TAG, "pjsip: UnrecoverableEntryException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            } catch (KeyStoreException e) {
                GLog.i(TAG, "pjsip: KeyStoreException ex -> " + e.getMessage() + " : " + e.getCause());
                e.printStackTrace();
            }
            // The key read back replaces the generated one; the logged text is the key object's
            // string form.
            key = entry.getSecretKey();
            GLog.i(TAG, "pjsip: get secret key foo -> " + key);
        }
    }

    /**
     * Only null and closed are checked, so this can fill an empty realm. createObjectFromJson
     * inserts a new PreRegisterData on each call rather than updating one. A parse error is logged
     * and swallowed inside execute, so executeTransaction still commits instead of cancelling.
     */
    public static void updatePreRegisterData(final Realm realm, final String jsonObj) {
        GLog.i(TAG, "realm: updatePreRegisterData top hit!");
        if (realm != null && !realm.isClosed()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "pjsip: updatePreRegisterData IN  REALM");
                    try {
                       // A null jsonObj throws here and is caught by the same handler.
                       realm.createObjectFromJson(PreRegisterData.class, jsonObj.toString());
                    } catch (Exception e) {
                        GLog.i(TAG, "pjsip: updatePreRegisterData exc-> " + e.getMessage() + " : " + e.getCause());
                    }
                }
            });
        } else {
            Log.d(TAG, "** updatePreRegisterData realm is empty **");
        }
    }

    /**
     * Returns null when the realm is not ready. findAllAsync returns at once and fills the results
     * later, so the size logged here can be 0 until the query has loaded.
     */
    public static RealmResults<Currency> getCurrencyList(Realm realm) {
        RealmResults<Currency> mCurrencyList = null;
        if (realmIsReady(realm)) {
            mCurrencyList = realm.where(Currency.class).findAllAsync();
            Log.d(TAG, "pjsip: updatePreRegisterData mCurrencyList " + mCurrencyList.size());
        } else {
            Log.d(TAG, "** getCurrencyList realm is empty **");
        }
        return mCurrencyList;
    }

    /**
     * createOrUpdateObjectFromJson overwrites the LoginData that has the same primary key instead
     * of adding a row. No try/catch surrounds it, so a parse error makes executeTransaction cancel
     * and rethrow to the caller.
     */
    public static void updateLoginData(Realm realm, final String jsonObj) {
        GLog.i(TAG, "pjsip: updateLoginData hit top");
        if (realm != null && !realm.isClosed()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "pjsip: updateLoginData IN  REALM");
                    realm.createOrUpdateObjectFromJson(LoginData.class, jsonObj);
                }
            });
        } else {
            Log.d(TAG, "** updateLoginData realm is empty **");
        }
    }


    /**
     * Requires a ready realm. The delete and the rebuild run as two separate transactions, so an
     * exception while rebuilding leaves the account tables empty; a null jsonObj clears them and
     * writes nothing.
     */
    public static void updateAccountData(Realm realm, final JsonObject jsonObj) {
        if (realmIsReady(realm)) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(TAG, "pjsip: updateAccountData IN  REALM");
                    // each time delete all obj and update from scratch
                    deleteAllAccountData(realm);
                }
            });
            // This runs after the delete commits. If that emptied the realm, updateDatabase still
            // writes the new data.
            if (jsonObj != null) updateDatabase(realm, jsonObj);
        } else {
            Log.d(TAG, "** updateAccountData realm is empty **");
        }
    }

    /**
     * Must run inside a write transaction. Each call removes every row of these seven classes,
     * whatever links to them; RealmInt and RealmString rows are left for updateCRMObject to clear.
     */
    private static void deleteAllAccountData(Realm realm) {
        realm.delete(AccountData.class);
        realm.delete(CRMObject.class);
        realm.delete(Extra.class);
        realm.delete(DIDsObject.class);
        realm.delete(ServerObject.class);
        realm.delete(SIPObject.class);
        realm.delete(CallForwardingData.class);
    }

    public static void updateDatabase(Realm realm, final JsonObject jsonObj) {

        if (jsonObj == null) {
            GLog.i(TAG, "pjsip: updateDatabase **** json object is null ****");
        } else if (realm != null && !realm.isClosed()) {
            GLog.i(TAG, "pjsip: updateDatabase : json not null -> " + jsonObj.toString());
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // updateCRMObject does its deletes and the upsert inside this one transaction,
                    // so they commit together or not at all.
                    updateCRMObject(realm, jsonObj);
                }
            });
            // Runs after the commit, using the mCRMObject that updateCRMObject set; when
            // Utilities.isJSONNull rejects jsonObj, mCRMObject keeps its previous value.
            LocalContactManager.getInstance().addOrUpdateMyProfile(realm, mCRMObject);
        } else {
            Log.d(TAG, "** updateDatabase realm is empty **");
        }
    }

    /**
     * Must run inside a write transaction. It clears the children of the stored CRM object first
     * and then upserts a fresh copy parsed from jsonObj, so lists from the old data do not mix
     * with the new ones.
     */
    private static void updateCRMObject(Realm realm, JsonObject jsonObj) {

        if (!Utilities.isJSONNull(jsonObj)) {
            if (realm != null && !realm.isClosed()) {
                // Only the first CRMObject is looked at, so a single CRM row is assumed.
                CRMObject crm = realm.where(CRMObject.class).findFirst();
                if (crm != null) {
                    if (crm.getExtra() != null) {
                        // deleteFromRealm on the linked Extra and deleteAllFromRealm on the lists
                        // remove the linked objects themselves, not just the links.
                        crm.getExtra().deleteFromRealm();
                    }
                    crm.getPhones().deleteAllFromRealm();
                    crm.getSip().deleteAllFromRealm();
                    crm.getDids().deleteAllFromRealm();
                    crm.getServers().deleteAllFromRealm();
                    // These three tables are cleared whole, so rows in them that any other object
                    // refers to are removed too.
                    realm.delete(CallForwardingData.class);
                    realm.delete(RealmInt.class);
                    realm.delete(RealmString.class);
                }
                Log.d(TAG, "updateCRMObject every time build");
                JsonObject crmJson = jsonObj.getAsJsonObject("crm");
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // Fields declared on RealmObject itself are skipped so Gson fills
                                // only the model class's own fields.
                                return f.getDeclaringClass().equals(RealmObject.class);
                            }
                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        })
                        .registerTypeAdapter(new TypeToken<RealmList<RealmInt>>(){}.getType(), new TypeAdapter<RealmList<RealmInt>>() {
                            @Override
                            public void write(JsonWriter out, RealmList<RealmInt> value) throws IOException {

                            }

                            @Override
                            public RealmList<RealmInt> read(JsonReader in) throws IOException {
                                RealmList<RealmInt> realmIntArray = new RealmList<>();
                                // An IOException part way through the array is logged, and the
                                // elements read so far are returned; other exceptions are not
                                // caught.
                                try {
                                    in.beginArray();
                                    while (in.hasNext()) {
                                        realmIntArray.add(new RealmInt(in.nextInt()));
                                    }
                                    in.endArray();
                                } catch (IOException e) {
                                    GLog.i(TAG, "pjsip: type adapter e -> " + e.getMessage() + " : " + e.getCause());
                                    e.printStackTrace();
                                }
                                return realmIntArray;
                            }
                        })
                        .registerTypeAdapter(new TypeToken<RealmList<RealmString>>(){}.getType(), new TypeAdapter<RealmList<RealmString>>() {
                            @Override
                            public void write(JsonWriter out, RealmList<RealmString> value) throws IOException {

                            }

                            @Override
                            public RealmList<RealmString> read(JsonReader in) throws IOException {
                                RealmList<RealmString> realmStringArray = new RealmList<>();
                                try {
                                    in.beginArray();
                                    while (in.hasNext()) {
                                        realmStringArray.add(new RealmString(in.nextString()));
                                    }
                                    in.endArray();
                                } catch (IOException e) {
                                    Log.d(TAG,"pjsip: type adapter e -> " + e.getMessage() + " : " + e.getCause());
                                    e.printStackTrace();
                                }
                                return realmStringArray;
                            }
                        })
                        .create();
                Type typeObjects = new TypeToken<CRMObject>(){}.getType();
                CRMObject crmObject = gson.fromJson(crmJson, typeObjects);
                // copyToRealmOrUpdate needs CRMObject to have a primary key; it inserts or
                // replaces the row with that key and returns the managed copy kept in mCRMObject.
                mCRMObject = realm.copyToRealmOrUpdate(crmObject);
            } else {
                Log.d(TAG, "** updateCRMObject realm is empty **");
            }
        }
    }

    /**
     * Returns the destination of the first CallForwardingData row, or null when there is none or
     * the realm is not ready.
     */
    public static String getCallForwarding(Realm realm) {
        String forwarding = null;
        if (realmIsReady(realm)) {
            CallForwardingData forwardingData = realm.where(CallForwardingData.class).findFirst();
            if (forwardingData != null) forwarding = forwardingData.getDestination();
        } else {
            Log.d(TAG, "** getCallForwarding realm is empty **");
        }
        return forwarding;
    }



    /**
     * Returns a managed object tied to the given realm, or null when the realm is not ready or
     * holds no CRM row.
     */
    public static CRMObject getCRMObject(Realm realm) {
        CRMObject crmObject = null;
        if (realmIsReady(realm)) crmObject = realm.where(CRMObject.class).findFirst();
        else Log.d(TAG, "** getCRMObject realm is empty **");
        return crmObject;
    }

    /**
     * Returns 0 both when the realm is not ready and when no CRM row exists, so 0 does not tell
     * missing data apart from a zero balance.
     */
    public static float getBalanceAmount(Realm realm) {
        if (realmIsReady(realm)) {
            CRMObject crmObj = getCRMObject(realm);
            if (crmObj != null) {
                return crmObj.getBalance_amount();
            }
        } else {
            Log.d(TAG, "** getBalanceAmount realm is empty **");
        }
        GLog.i(TAG, "realm: getBalanceAmount end ");
        return 0;
    }

    /**
     * Returns false for a null, closed or empty realm. The readers check this first; the writers
     * that must fill an empty realm (updatePreRegisterData, updateLoginData, updateDatabase) check
     * only null/closed.
     */
    public static boolean realmIsReady(Realm realm) {
        return (realm != null && !realm.isEmpty() && !realm.isClosed());
    }

    /**
     * Requires a ready realm. If no CRM row exists, the transaction changes nothing and no message
     * is logged.
     */
    public static void setBalanceAmount(Realm realm, final float balance) {
        if (realmIsReady(realm)) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    GLog.d(TAG, "setBalanceAmount " + balance);
                    // getCRMObject here runs on the transaction's realm, so the object it returns
                    // can be changed inside this transaction.
                    CRMObject crmObj = getCRMObject(realm);
                    if (crmObj != null) {
                        crmObj.setBalance_amount(balance);
                        realm.copyToRealmOrUpdate(crmObj);
                    }
                }
            });
        } else {
            Log.d(TAG, "** setBalanceAmount realm is empty **");
        }
    }
}
