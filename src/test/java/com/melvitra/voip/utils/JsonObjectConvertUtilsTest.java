/*
 * Checks that getDidsObjectFromJason reads one priced number from a did_numbers object keyed by
 * country code, and that an empty did_numbers object gives an empty list rather than an error.
 */
package com.melvitra.voip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvitra.voip.lib.NewDIDNumberObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The free-number list is read from the server's "did_numbers" answer. */
@RunWith(RobolectricTestRunner.class)
public class JsonObjectConvertUtilsTest {

    @Test
    public void readsEachFreeNumberAndAnEmptyList() {
        JsonObject body = JsonParser.parseString("{\"result\":true,\"did_numbers\":{\"1\":["
                + "{\"number\":\"12125550100\",\"country_code\":\"1\",\"area_code\":\"212\",\"currency\":\"USD\","
                + "\"setup_cost\":1.5,\"monthly_cost\":2.25}]}}").getAsJsonObject();
        ArrayList<NewDIDNumberObject> dids = JsonObjectConvertUtils.getDidsObjectFromJason(body);
        assertEquals(1, dids.size());
        assertEquals("12125550100", dids.get(0).getmDIDNumber());
        // monthly_cost 2.25 comes back as a float, compared within 0.001.
        assertEquals(2.25f, dids.get(0).getmMonthlyCost(), 0.001f);

        // This answer has no result field either, only the empty did_numbers object.
        JsonObject none = JsonParser.parseString("{\"did_numbers\":{}}").getAsJsonObject();
        assertTrue(JsonObjectConvertUtils.getDidsObjectFromJason(none).isEmpty());
    }
}
