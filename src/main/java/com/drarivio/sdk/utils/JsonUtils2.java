package com.drarivio.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {
    /**
     * A null json, a missing field or an unconvertible value all give false, so false cannot tell
     * absence from a stored false.
     */
    public static boolean getBooleanSafe(JSONObject json, String field) {
        boolean result = false;
        try {
            if (json != null && json.has(field)) {
                result = json.getBoolean(field);
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Returns null instead of throwing when json is null, the field is missing or the value is not
     * numeric.
     */
    public static Integer getIntegerSafe(JSONObject json, String field) {
        Integer result = null;
        try {
            if (json != null && json.has(field)) {
                result = json.getInt(field);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getStringSafe(JSONObject json, String field) {
        String result = null;
        try {
            if (json != null && json.has(field)) {
                result = json.getString(field);
            }
        } catch (JSONException e) {
        }
        return result;
    }
}
