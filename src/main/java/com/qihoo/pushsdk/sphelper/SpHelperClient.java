/*
 * Stores and reads typed key/value settings through a content provider whose authority is the
 * app's package name plus ".sdk.sp.helper", addressing each entry as <type>/<key> in the URI path.
 * Writers send the value in an update under the column "value". Readers get the stored value back
 * as a string and parse it to the requested type. init must run before any accessor, and every
 * failure is reported and swallowed, so readers fall back to the caller's default.
 */
package com.qihoo.pushsdk.sphelper;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.qihoo.qdas.QDasManager;

public class SpHelperClient {
    /**
     * Set only by init, and always to the application context, so holding it statically does not
     * keep an activity alive.
     */
    public static Context appContext;

    /**
     * Every accessor calls this first, so using the helper before init throws
     * IllegalStateException instead of a NullPointerException later on.
     */
    public static void checkInitialized() {
        if (appContext == null) {
            throw new IllegalStateException("context has not been initialed");
        }
    }

    /**
     * Calling init again replaces the stored context, and ctx must be non-null.
     */
    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public static synchronized void putBoolean(String key, Boolean value) {
        checkInitialized();

        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/boolean/" + key);
            // An unstable client means that if the provider's process dies, the call fails with an
            // exception that the catch below handles, rather than bringing this process down too.
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                ContentValues values = new ContentValues();
                values.put("value", value);
                cpc.update(uri, values, null, null);
            }
        } catch (Throwable e) {
            // The error is reported and then dropped, so callers get no sign that the write
            // failed.
            QDasManager.onError(appContext, e, "error_qihoo");
        } finally {
            // Releasing in finally frees the client on both success and failure, and the null
            // check covers a failed acquire.
            if (cpc != null) {
                cpc.release();
            }
        }
    }

    /**
     * Same flow as putBoolean, but under the "string" path segment. A null value is put into
     * ContentValues as a null entry.
     */
    public static synchronized void putString(String key, String value) {
        checkInitialized();

        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/string/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                ContentValues values = new ContentValues();
                values.put("value", value);
                cpc.update(uri, values, null, null);
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
    }

    public static synchronized void putInteger(String key, Integer value) {
        checkInitialized();

        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/int/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                ContentValues values = new ContentValues();
                values.put("value", value);
                cpc.update(uri, values, null, null);
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
    }

    public static synchronized void putLong(String key, Long value) {
        checkInitialized();

        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/long/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                ContentValues values = new ContentValues();
                values.put("value", value);
                cpc.update(uri, values, null, null);
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }
    }

    /**
     * A null result and the literal text "null" are both treated as absent. This means a stored
     * string "null" comes back as defValue.
     */
    public static String getString(String key, String defValue) {
        checkInitialized();

        String value = null;
        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/string/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                // Stored values are read back through getType.
                value = cpc.getType(uri);
                if (value == null || value.equals("null")) {
                    value = defValue;
                }
            } else {
                // With no provider available, the default is returned without any error being
                // reported.
                value = defValue;
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
            value = defValue;
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }

        return value;
    }

    /**
     * A stored "42" yields 42. Text such as "abc" makes parseInt throw, which is reported and
     * yields defValue. With no provider, value keeps the defValue it started with.
     */
    public static int getInt(String key, int defValue) {
        checkInitialized();

        int value = defValue;
        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/int/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                String strValue = cpc.getType(uri);
                if (strValue == null || strValue.equals("null")) {
                    value = defValue;
                } else {
                    value = Integer.parseInt(strValue);
                }
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
            value = defValue;
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }

        return value;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        checkInitialized();

        boolean value = defValue;
        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/boolean/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                String strValue = cpc.getType(uri);
                if (strValue == null || strValue.equals("null")) {
                    value = defValue;
                } else {
                    // parseBoolean gives true only for "true" in any letter case, and it never
                    // throws. So a stored "yes" returns false rather than defValue.
                    value = Boolean.parseBoolean(strValue);
                }
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
            value = defValue;
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }

        return value;
    }

    /**
     * Works like getInt, but digits beyond the range of long also throw and fall back to defValue.
     */
    public static long getLong(String key, long defValue) {
        checkInitialized();

        long value = defValue;
        ContentProviderClient cpc = null;
        try {
            Uri uri = Uri.parse("content://" + appContext.getPackageName() + ".sdk.sp.helper/long/" + key);
            cpc = appContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (cpc != null) {
                String strValue = cpc.getType(uri);
                if (strValue == null || strValue.equals("null")) {
                    value = defValue;
                } else {
                    value = Long.parseLong(strValue);
                }
            }
        } catch (Throwable e) {
            QDasManager.onError(appContext, e, "error_qihoo");
            value = defValue;
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }

        return value;
    }
}
