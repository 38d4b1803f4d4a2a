package com.norbelix.mobile.lbs.report.support;

import org.json.JSONObject;

/**
 * JSON reads with defaults and writes that never throw (a failed write is logged and skipped).
 */
public final class JsonUtils2 {

    private JsonUtils2() {
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json != null && json.has(key) ? json.optLong(key, defaultValue) : defaultValue;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json != null && json.has(key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public static void put(JSONObject json, String key, Object value) {
        putSafely(json, key, value);
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Throwable t) {
            Logger2.error("JsonUtils2", key, t);
        }
    }

    /** Puts key into the object under outerKey, making that object when it is missing. */
    public static void putNested(JSONObject json, String outerKey, String key, Object value) {
        try {
            JSONObject inner = json.optJSONObject(outerKey);
            if (inner == null) {
                inner = new JSONObject();
                json.put(outerKey, inner);
            }
            inner.put(key, value);
        } catch (Throwable t) {
            Logger2.error("JsonUtils2", outerKey + "." + key, t);
        }
    }
}
