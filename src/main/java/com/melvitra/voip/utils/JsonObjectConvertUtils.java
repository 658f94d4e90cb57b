/*
 * Turns a Gson response object into a list of NewDIDNumberObject entries, one per element of the
 * array stored under key "1" inside its "did_numbers" object. A null input yields null, while a
 * missing key "1" yields an empty list, so callers can tell the two cases apart.
 */
package com.melvitra.voip.utils;

import android.util.Log;

import com.melvitra.voip.lib.NewDIDNumberObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class JsonObjectConvertUtils {
    private static final String TAG = "JsonObjectConvertUtils";

    public static ArrayList<NewDIDNumberObject> getDidsObjectFromJason(JsonObject obj) {
        if (obj==null) return null;
        ArrayList<NewDIDNumberObject> didObjects = new ArrayList<>();


        // The object must hold a "did_numbers" object; only its "1" array is read.
        if (!obj.getAsJsonObject("did_numbers").has("1")) {
            Log.d(TAG, "getDidsObjectFromJason: No DID numbers loaded.");
            return didObjects;
        }

        JsonArray jsonArray = obj.getAsJsonObject("did_numbers").getAsJsonArray("1");


        for (JsonElement e: jsonArray) {
            JsonObject didObj = e.getAsJsonObject();

            if (didObj==null || didObj.isJsonNull()) continue;

            // Every element must carry all six fields read here, and they are passed to the
            // constructor in the order it expects.
            String didNumber = didObj.get("number").getAsString();
            String country_code = didObj.get("country_code").getAsString();
            String area_code = didObj.get("area_code").getAsString();
            String currency = didObj.get("currency").getAsString();
            float setup_cost = didObj.get("setup_cost").getAsFloat();
            float monthly_cost = didObj.get("monthly_cost").getAsFloat();
            // Each entry gets "Required" here; nothing in the payload is read for it.
            String document = "Required";

            NewDIDNumberObject didObject = new NewDIDNumberObject(didNumber, country_code, area_code, setup_cost, monthly_cost, currency, document);
            didObjects.add(didObject);

        }

        Log.d(TAG, "GET DID OBJECTS SIZE: " + didObjects.size());

        return didObjects;
    }

}
