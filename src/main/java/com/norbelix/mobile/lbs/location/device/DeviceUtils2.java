/*
 * Builds and caches device identifiers for location requests: a hashed verify id kept in the
 * default SharedPreferences, an oaid read from a bound service, and an extra id set by callers.
 * All state is static, so each value lives for the process and is shared by every caller; nothing
 * here is synchronized. getOaid binds the service, gives OaidServiceConnection a one-slot array
 * and a latch, then waits for the callback to fill the slot and count down.
 */
package com.norbelix.mobile.lbs.location.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DeviceUtils2 {
    private static String verifyId = "";
    private static String oaid = "";
    /**
     * Cleared by OaidServiceConnection when the service says it is unsupported; from then on
     * getOaid returns "" at once for the rest of the process.
     */
    static boolean oaidSupported = true;
    /**
     * Set once a bind-and-wait in getOaid finishes, even with an empty result; after that setOaid
     * is ignored.
     */
    private static boolean oaidResolved = false;
    private static String extraId = "";

    public static String getExtraId() {
        return extraId;
    }

    /**
     * Looks in three places in turn: the static cache, the "verify_Id" preference, and an md5 of
     * IMEI, Android id and serial joined together. The hash is stored, so later launches get the
     * same value even if those inputs change. A null context returns "" and caches nothing.
     */
    public static String getVerifyId(Context context) {
        if (!TextUtils.isEmpty(verifyId)) {
            return verifyId;
        }
        if (context == null) {
            return "";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String saved = sp.getString("verify_Id", "");
        if (!TextUtils.isEmpty(saved)) {
            verifyId = saved;
            return verifyId;
        }
        // A part that cannot be read adds "", so a hash is still computed and stored when all
        // three are missing.
        String mixed = context == null ? "" : md5(getImei(context) + getAndroidId(context) + getSerialNumber());
        // apply writes asynchronously and exists from API 9; older devices use the blocking
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.edit().putString("verify_Id", mixed).apply();
        } else {
            sp.edit().putString("verify_Id", mixed).commit();
        }
        verifyId = mixed;
        return verifyId;
    }

    public static void setExtraId(String extraId) {
        DeviceUtils2.extraId = extraId;
    }

    /**
     * Reads the ro.serialno system property by reflection on the hidden SystemProperties class;
     * any failure is logged and gives "" rather than null.
     */
    private static String getSerialNumber() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null) {
                Method get = c.getMethod("get", String.class, String.class);
                if (get != null) {
                    serial = (String) (get.invoke(c, "ro.serialno", ""));
                }
            }
        } catch (Exception e) {
            Log.e("DeviceUtils", e.getMessage());
        }
        return serial == null ? "" : serial;
    }

    /**
     * Returns the cached oaid if it is non-empty. Otherwise it binds the service in this app's own
     * package and blocks for up to 3 s while OaidServiceConnection fills oaids[0]. An empty result
     * is not cached, so the next call binds again. The connection callback is delivered on the
     * main thread, so callers are expected to be off that thread.
     */
    public static String getOaid(final Context context) {
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        if (context == null) {
            return "";
        }
        if (!oaidSupported) {
            return "";
        }
        final String pkg = context.getPackageName();
        // The one-element array lets the callback hand its result back; the latch makes that write
        // visible to this thread.
        final String[] oaids = new String[]{""};
        final CountDownLatch latch = new CountDownLatch(1);
        final OaidServiceConnection conn = new OaidServiceConnection(pkg, oaids, latch);
        try {
            final Intent intent = new Intent("com.qihoo360.qos.QosService");
            intent.setPackage(pkg);
            Log.i("DeviceUtils1", "oaid bindService ** start ** " + pkg);
            if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
                // 等待服务回调写入结果，最多3秒
                latch.await(3000, TimeUnit.MILLISECONDS);
            } else {
                Log.i("DeviceUtils1", "oaid bindService ** error ** " + pkg);
                return "";
            }
        } catch (final InterruptedException e) {
            Log.e("DeviceUtils1", "oaid await error " + pkg + ":" + e.getMessage());
            // Restores the interrupt flag that await cleared, so callers higher up can still see
            // it.
            Thread.currentThread().interrupt();
            return "";
        } finally {
            // Runs on every exit path, including the early returns.
            context.unbindService(conn);
        }
        // oaids[0] stays "" on timeout and may be null if the service returned null; both fail the
        // non-empty check above, so the next call retries.
        oaid = oaids[0];
        oaidResolved = true;
        return oaid;
    }

    /**
     * Lets a caller supply the oaid before any bind has finished; getOaid then returns it without
     * binding.
     */
    public static void setOaid(final String oaid) {
        if (oaidResolved) {
            return;
        }
        DeviceUtils2.oaid = oaid;
    }

    private static String getImei(Context c) {
        if (c != null) {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    if (!TextUtils.isEmpty(tm.getDeviceId())) {
                        return tm.getDeviceId();
                    }
                } catch (Exception e) {
                    Log.e("DeviceUtils", e.getMessage());
                }
            }
        }
        return "";
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform charset, two lowercase
     * digits per byte: byte -1 becomes 255 and then "ff", and byte 10 is padded to "0a", giving 32
     * characters in all. Returns null if hashing throws, including for a null input.
     */
    public static String md5(String string) {
        String result;
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(string.getBytes());
            byte[] digest = localMessageDigest.digest();
            StringBuffer hcode = new StringBuffer("");
            for (int s = 0; s < digest.length; s++) {
                int v = digest[s];
                if (v < 0)
                    v += 256;
                if (v < 16)
                    hcode.append("0");
                hcode.append(Integer.toHexString(v));
            }

            result = hcode.toString();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Any failure, including a null context, gives "".
     */
    private static String getAndroidId(final Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

}
