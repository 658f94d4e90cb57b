/*
 * Logs in against the stub server with a wrong and then a right password, and checks what
 * JsonDataHandle.getResultForJason makes of each answer. Account data is refused with 401 while no
 * session token is set. The token taken from a right login's "auth_challenge" unlocks it.
 */
package com.melvitra.voip.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.melvitra.voip.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import stubserver.AccountServer;

/** The session rules every server call rests on, and how the callers' result check reads the answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAPITest {

    @After
    public void tearDown() {
        // The session token is static, so it is cleared after each test to keep it from reaching
        // later tests.
        RemoteAPI.setSessionToken(null);
    }

    @Test
    public void accountCallsNeedTheSessionOfARightPassword() throws Exception {
        AccountServer server = TestSupport.server();
        server.addAccount("15035550111", "Secret#1");

        JsonObject wrong = RemoteAPI.login("15035550111", "nope").execute().body();
        assertFalse(JsonDataHandle.getResultForJason(wrong));

        // The token is cleared so the account call below goes out with no session.
        RemoteAPI.setSessionToken(null);
        Response<JsonObject> unauthorized = RemoteAPI.getAccountData().execute();
        assertEquals(401, unauthorized.code());
        assertFalse(JsonDataHandle.getResultForJason(unauthorized.body()));

        JsonObject right = RemoteAPI.login("15035550111", "Secret#1").execute().body();
        assertTrue(JsonDataHandle.getResultForJason(right));
        // The session token is the right login's "auth_challenge"; the login call does not set it
        // here.
        RemoteAPI.setSessionToken(right.get("auth_challenge").getAsString());
        assertTrue(RemoteAPI.isAuthorized());
        JsonObject account = RemoteAPI.getAccountData().execute().body();
        assertTrue(JsonDataHandle.getResultForJason(account));
        assertEquals("15035550111", account.getAsJsonObject("crm").getAsJsonArray("phones")
                .get(0).getAsJsonObject().get("number").getAsString());
    }
}
