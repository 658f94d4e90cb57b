package com.melvitra.voip.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the account server's JSON replies.
 */
public class JsonDataHandle {

    /**
     * True only for a reply whose "result" member is true; a null body, a missing or JSON-null
     * member and anything else count as failure.
     */
    public static boolean getResultForJason(JsonObject obj) {
        if (obj == null || !obj.has("result")) {
            return false;
        }
        JsonElement result = obj.get("result");
        return result.isJsonPrimitive() && result.getAsBoolean();
    }

    /**
     * The member's text, or null when the reply or the member is missing or JSON null.
     */
    public static String getStringFromJson(JsonObject obj, String key) {
        if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) {
            return null;
        }
        return obj.get(key).getAsString();
    }
}
