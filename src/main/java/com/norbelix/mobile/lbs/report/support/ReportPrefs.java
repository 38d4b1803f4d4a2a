/*
 * Read-through cache in front of ReportState's store. String and long values are kept in two
 * static maps keyed by an optional prefix plus the key; writes update both map and store, and
 * reads go to the store only on a cache miss. Extra header tags are plain strings under numbered
 * keys. clear empties only the caches and leaves the stored values in place.
 */
package com.norbelix.mobile.lbs.report.support;

import android.content.Context;

import com.norbelix.mobile.lbs.report.QHStatAgent;

import java.util.HashMap;

public final class ReportPrefs {
    private static HashMap<String, Long> longCache = new HashMap();
    private static HashMap<String, String> stringCache = new HashMap();

    /**
     * A null prefix leaves the key unchanged. Scoped and unscoped entries can therefore collide:
     * prefix "a" with key "b" and key "ab" map to the same cache entry.
     */
    private static String prefixKey(String prefix, String key) {
        if (prefix == null)
            return key;
        return prefix + key;
    }

    public static void putScopedString(String prefix, Context context, String key, String value, boolean flag) {
        String cacheKey = prefixKey(prefix, key);
        stringCache.put(cacheKey, value);
        ReportState.putValue(prefix, AppContext.getStore(context), key, (Object) value, flag);
    }

    public static void putString(Context context, String key, String value) {
        putScopedString(null, context, key, value, true);
    }

    public static String getScopedString(String prefix, Context context, String key, String defaultValue, boolean flag) {
        String cacheKey = prefixKey(prefix, key);
        if (stringCache.containsKey(cacheKey))
            return stringCache.get(cacheKey);
        String value = ReportState.getString(prefix, AppContext.getStore(context), key, defaultValue, flag);
        // This is a reference comparison, so a result that is the very defaultValue object is not
        // cached and the store is read again next time.
        if (value != defaultValue)
            stringCache.put(cacheKey, value);
        return value;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getScopedString(null, context, key, defaultValue, true);
    }

    public static void clear() {
        longCache.clear();
        stringCache.clear();
    }

    private static String headerExtTagKey(int extTagIndex) {
        // Ordinal 0 maps to "header_ext_tag1", so the keys run from 1 to 10.
        return "header_ext_tag" + (extTagIndex + 1);
    }

    public static void putExtraTag(Context context, String value, QHStatAgent.ExtraTagIndex extraTagIndex) {
        putString(context, headerExtTagKey(extraTagIndex.ordinal()), value);
    }

    public static String[] getExtraTags(Context context) {
        // Ten slots, and tags never set stay null. These reads go through ReportState.readString
        // directly and bypass the string cache.
        String[] tags = new String[10];
        for (int i = 0; i < tags.length; i++) {
            String prefsString = ReportState.readString(context, headerExtTagKey(i), (String) null);
            if (prefsString != null)
                tags[i] = prefsString;
        }
        return tags;
    }

    public static void putLong(Context context, String key, long value) {
        String auxKey = prefixKey(null, key);
        longCache.put(auxKey, value);
        ReportState.putValue(null, AppContext.getStore(context), key, Long.valueOf(value), true);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long originDefaultValue = defaultValue;
        String auxKey = prefixKey(null, key);
        if (longCache.containsKey(auxKey))
            return longCache.get(auxKey);
        defaultValue = ReportState.getLong(AppContext.getStore(context), key, Long.valueOf(originDefaultValue));
        // Values are compared here, so a stored value equal to the default, such as 0 for a
        // default of 0, is not cached and is read again on every call.
        if (defaultValue != originDefaultValue)
            longCache.put(auxKey, defaultValue);
        return defaultValue;
    }

    /**
     * The key is dropped from both caches because either map may hold it. Only unprefixed entries
     * are affected.
     */
    public static void remove(Context context, String key) {
        String auxKey = prefixKey(null, key);
        longCache.remove(auxKey);
        stringCache.remove(auxKey);
        ReportState.remove(AppContext.getStore(context), key);
    }
}
