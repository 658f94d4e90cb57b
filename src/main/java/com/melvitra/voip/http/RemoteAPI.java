/*
 * Every public method gets the service from service(), which builds it lazily and again whenever
 * the base URL setting changes, and returns a Call that has not been started; the caller must
 * execute or enqueue it, and a Call can run only once. getPreRegisterData is the only method that
 * enqueues its own call and acts on the reply, writing it into Realm. The session token, base URL
 * and built service are shared static state. The interceptor reads the token as each request goes
 * out, so setting it after the service is built still affects later requests. Several wrappers
 * send the same request with different fields left null.
 */
package com.melvitra.voip.http;

import android.os.Handler;
import android.os.Looper;

import com.melvitra.voip.db.server.PreRegisterData;
import com.melvitra.voip.utils.GLog;
import com.google.gson.JsonObject;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Static facade over the account server. Every call answers a JSON object whose "result" flag
 * tells success (see JsonDataHandle). The base URL is the system property "melvitra.api.url";
 * the session token set by setSessionToken goes with each request as "Authorization: Bearer".
 * Callbacks of enqueue() run on the main thread, as the callers update views from them.
 */
public class RemoteAPI {
    private static final String TAG = "RemoteAPI";
    /**
     * Used when the system property is unset. Retrofit needs a base URL that ends in "/", so a
     * value set in the property must end with one too.
     */
    private static final String DEFAULT_URL = "http://127.0.0.1:8088/";

    /**
     * Null means no session: the interceptor adds no Authorization header and isAuthorized()
     * returns false.
     */
    private static String mSessionToken;
    /**
     * The URL the cached service was built for, compared on each service() call.
     */
    private static String mBaseUrl;
    private static Service mService;

    interface Service {
        @FormUrlEncoded
        @POST("auth/login")
        Call<JsonObject> login(@Field("username") String username, @Field("password") String password);

        @FormUrlEncoded
        @POST("account/check_username")
        Call<JsonObject> checkUsernameExists(@Field("username") String username);

        @FormUrlEncoded
        @POST("action_code/send")
        Call<JsonObject> sendActionCode(@Field("target") String phoneOrEmail);

        @FormUrlEncoded
        @POST("action_code/validate")
        Call<JsonObject> validateActionCode(@Field("code_id") String codeId, @Field("code") String code);

        /**
         * One endpoint behind four public wrappers, which differ only in which of username, email
         * and fb_token they pass as null.
         */
        @FormUrlEncoded
        @POST("account/register")
        Call<JsonObject> register(@Field("firstname") String firstName, @Field("surname") String lastName,
                                  @Field("action_code") String actionCode, @Field("device_id") String deviceId,
                                  @Field("platform") String platform, @Field("currency") String currency,
                                  @Field("password") String password, @Field("username") String username,
                                  @Field("phone") String phoneNumber, @Field("email") String email,
                                  @Field("fb_token") String fbToken);

        /**
         * Carries no parameters of its own; only the Authorization header added by the interceptor
         * goes with it.
         */
        @GET("account")
        Call<JsonObject> getAccountData();

        @FormUrlEncoded
        @POST("account/update")
        Call<JsonObject> updateAccount(@Field("email") String email, @Field("action_code") String code,
                                       @Field("firstname") String firstName, @Field("surname") String lastName,
                                       @Field("address") String address);

        @FormUrlEncoded
        @POST("account/password/check")
        Call<JsonObject> checkAccountPassword(@Field("password") String password);

        @FormUrlEncoded
        @POST("account/password/change")
        Call<JsonObject> changeAccountPassword(@Field("current_password") String currentPassword,
                                               @Field("new_password") String newPassword);

        @FormUrlEncoded
        @POST("account/password/reset")
        Call<JsonObject> resetPassword(@Field("login") String login, @Field("action_code") String code,
                                       @Field("new_password") String newPassword);

        @GET("account/balance")
        Call<JsonObject> checkBalance();

        @FormUrlEncoded
        @POST("account/phones/add")
        Call<JsonObject> extPhoneAdd(@Field("phone") String phone, @Field("action_code") String code);

        @FormUrlEncoded
        @POST("account/phones/delete")
        Call<JsonObject> extPhoneDelete(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("account/caller_id")
        Call<JsonObject> hideCallerID(@Field("hide") String toggle);

        @FormUrlEncoded
        @POST("account/call_forwarding")
        Call<JsonObject> setCallForwarding(@Field("destination") String destination);

        /**
         * A DELETE with no body, unlike setCallForwarding, which posts the destination to the same
         * path.
         */
        @DELETE("account/call_forwarding")
        Call<JsonObject> deleteCallForwarding();

        /**
         * Retrofit URL-encodes the number and appends it to the query string as number=.
         */
        @GET("rates")
        Call<JsonObject> getRate(@Query("number") String number);

        @GET("dids/free")
        Call<JsonObject> listFreeDIDs();

        @FormUrlEncoded
        @POST("dids/allocate")
        Call<JsonObject> allocateDID(@Field("number") String didNumber);

        @FormUrlEncoded
        @POST("dids/release")
        Call<JsonObject> dIDDeallocate(@Field("number") String didNumber);

        /**
         * The type travels as its own text part next to the file part, which the caller builds.
         */
        @Multipart
        @POST("documents")
        Call<JsonObject> submitDocument(@Part("type") RequestBody type, @Part MultipartBody.Part file);

        @FormUrlEncoded
        @POST("feedback")
        Call<JsonObject> feedback(@Field("subject") String subject, @Field("content") String content);

        @FormUrlEncoded
        @POST("push_tokens")
        Call<JsonObject> updatePushTokens(@Field("token") String token);

        @FormUrlEncoded
        @POST("calls/push_ack")
        Call<JsonObject> incomingPushACK(@Field("call_id") String callId);

        @GET("app/version")
        Call<JsonObject> getAppVersion();

        @GET("pre_register")
        Call<JsonObject> getPreRegisterData();
    }

    /**
     * The service for the current base URL; it is built again when the setting changes.
     */
    private static synchronized Service service() {
        // Read on every call, so changing the property at runtime switches servers on the next
        // request.
        String url = System.getProperty("melvitra.api.url", DEFAULT_URL);
        // First call: mService is null, so the service is built. Later calls reuse it until the
        // property holds a different string than mBaseUrl.
        if (mService == null || !url.equals(mBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // Copied into a local so the null check and the header use the same value,
                        // even if setSessionToken runs at the same time.
                        String token = mSessionToken;
                        if (token != null) {
                            // header() replaces any Authorization header the request already has
                            // rather than adding a second one.
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            // The callback executor posts each callback to the main looper, which is what puts
            // enqueue() callbacks on the main thread.
            mService = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
            // Recorded only after the build succeeds, so if Retrofit rejects the URL, the next
            // call tries again instead of keeping a service built for another URL.
            mBaseUrl = url;
            GLog.d(TAG, "account server at " + url);
        }
        return mService;
    }

    /**
     * Passing null ends the session as far as this class goes: later requests go out without the
     * header.
     */
    public static void setSessionToken(String token) {
        mSessionToken = token;
    }

    public static boolean isAuthorized() {
        return mSessionToken != null;
    }

    /**
     * Answers "auth_challenge" (the session token) and "account_id" among the login data.
     */
    public static Call<JsonObject> login(String username, String password) {
        // The caller reads "auth_challenge" from the reply and hands it to setSessionToken; until
        // then this request goes out without a token.
        return service().login(username, password);
    }

    public static Call<JsonObject> checkUsernameExists(String username) {
        return service().checkUsernameExists(username);
    }

    public static Call<JsonObject> sendActionCode(String phoneOrEmail) {
        return service().sendActionCode(phoneOrEmail);
    }

    public static Call<JsonObject> validateActionCode(String codeId, String code) {
        return service().validateActionCode(codeId, code);
    }

    public static Call<JsonObject> registerUser(String firstName, String lastName, String actionCode, String deviceId,
                                                String platform, String currency, String password, String username,
                                                String phoneNumber, String email) {
        // fb_token is null and so left out of the form.
        return service().register(firstName, lastName, actionCode, deviceId, platform, currency, password,
                username, phoneNumber, email, null);
    }

    public static Call<JsonObject> registerUserShort(String firstName, String lastName, String actionCode, String deviceId,
                                                     String platform, String currency, String password, String phoneNumber) {
        // username, email and fb_token are null and left out, so only the name, code, device,
        // platform, currency, password and phone are sent.
        return service().register(firstName, lastName, actionCode, deviceId, platform, currency, password,
                null, phoneNumber, null, null);
    }

    public static Call<JsonObject> registerUserWithFacebook(String firstName, String lastName, String actionCode,
                                                            String deviceId, String platform, String currency,
                                                            String password, String username, String phoneNumber,
                                                            String email, String fbToken) {
        return service().register(firstName, lastName, actionCode, deviceId, platform, currency, password,
                username, phoneNumber, email, fbToken);
    }

    public static Call<JsonObject> registerUserWithFacebookShort(String firstName, String lastName, String actionCode,
                                                                 String deviceId, String platform, String currency,
                                                                 String password, String phoneNumber, String fbToken) {
        return service().register(firstName, lastName, actionCode, deviceId, platform, currency, password,
                null, phoneNumber, null, fbToken);
    }

    public static Call<JsonObject> getAccountData() {
        return service().getAccountData();
    }

    /**
     * Sets a new e-mail address, proven by the action code sent to it.
     */
    public static Call<JsonObject> updateAccount(String email, String code) {
        // The three name and address fields are null, so only the email and action_code go to
        // account/update.
        return service().updateAccount(email, code, null, null, null);
    }

    public static Call<JsonObject> updateAccount(String firstName, String lastName, String address) {
        // email and action_code are left out here, so this form changes only the name and address.
        return service().updateAccount(null, null, firstName, lastName, address);
    }

    public static Call<JsonObject> updateAccountFullName(String firstName, String lastName) {
        // The address is left out as well, so only the first name and surname are sent.
        return service().updateAccount(null, null, firstName, lastName, null);
    }

    public static Call<JsonObject> checkAccountPassword(String password) {
        return service().checkAccountPassword(password);
    }

    public static Call<JsonObject> changeAccountPassword(String currentPassword, String newPassword) {
        return service().changeAccountPassword(currentPassword, newPassword);
    }

    /**
     * Sets a new password in place of a forgotten one, proven by the action code sent to the
     * login (phone number or e-mail).
     */
    public static Call<JsonObject> resetPassword(String login, String code, String newPassword) {
        return service().resetPassword(login, code, newPassword);
    }

    public static Call<JsonObject> checkBalance() {
        return service().checkBalance();
    }

    public static Call<JsonObject> extPhoneAdd(String phone, String code) {
        return service().extPhoneAdd(phone, code);
    }

    public static Call<JsonObject> extPhoneDelete(String phone) {
        return service().extPhoneDelete(phone);
    }

    public static Call<JsonObject> hideCallerID(String toggle) {
        return service().hideCallerID(toggle);
    }

    public static Call<JsonObject> setCallForwarding(String destination) {
        return service().setCallForwarding(destination);
    }

    public static Call<JsonObject> deleteCallForwarding() {
        return service().deleteCallForwarding();
    }

    public static Call<JsonObject> getRate(String number) {
        return service().getRate(number);
    }

    public static Call<JsonObject> listFreeDIDs() {
        return service().listFreeDIDs();
    }

    public static Call<JsonObject> allocateDID(String didNumber) {
        return service().allocateDID(didNumber);
    }

    public static Call<JsonObject> dIDDeallocate(String didNumber) {
        return service().dIDDeallocate(didNumber);
    }

    public static Call<JsonObject> submitDocument(String type, MultipartBody.Part file) {
        // The type string is wrapped as a text/plain body so it can travel as a multipart part.
        return service().submitDocument(RequestBody.create(MediaType.parse("text/plain"), type), file);
    }

    public static Call<JsonObject> feedback(String subject, String content) {
        return service().feedback(subject, content);
    }

    public static Call<JsonObject> updatePushTokens(String token) {
        return service().updatePushTokens(token);
    }

    public static Call<JsonObject> incomingPushACK(String callerId) {
        // The value passed in is sent as the call_id field.
        return service().incomingPushACK(callerId);
    }

    public static Call<JsonObject> getAppVersion() {
        return service().getAppVersion();
    }

    /**
     * Fetches the languages and currencies offered before registration and stores them as the
     * PreRegisterData row, written directly into the (on first launch empty) Realm.
     */
    public static void getPreRegisterData() {
        // Enqueued here, so onResponse runs on the main thread through the callback executor, and
        // the Realm write below happens on that thread.
        service().getPreRegisterData().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                final JsonObject body = response.body();
                // Retrofit gives a null body for a non-2xx reply, and getResultForJason returns
                // false for null, so the body is never null past this check.
                if (!JsonDataHandle.getResultForJason(body)) {
                    GLog.e(TAG, "getPreRegisterData failed: " + response.code());
                    return;
                }
                // The success flag is dropped so that only the data members reach
                // createObjectFromJson.
                body.remove("result");
                // The instance is opened for this write only and is closed once the transaction
                // has finished.
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Creates a PreRegisterData row from the reply's members on each
                        // successful reply.
                        realm.createObjectFromJson(PreRegisterData.class, body.toString());
                    }
                });
                realm.close();
                GLog.d(TAG, "pre-register data stored");
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Called on network or conversion failure; nothing is stored and the request is
                // not retried.
                GLog.e(TAG, "getPreRegisterData onFailure " + t);
            }
        });
    }
}
