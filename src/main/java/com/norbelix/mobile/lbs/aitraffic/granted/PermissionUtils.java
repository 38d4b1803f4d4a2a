/*
 * Static permission helpers that work directly on an Activity or a support Fragment and share
 * request code 1, without a helper fragment. The caller must pass its own
 * onRequestPermissionsResult arguments to onRequestResult to receive the callback. Below API 23,
 * every permission counts as granted, requests do nothing, and rationale is false.
 */
package com.norbelix.mobile.lbs.aitraffic.granted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /**
     * Both request methods use this code, and onRequestResult acts only on results that carry it.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1;

    public static boolean isGranted(Activity activity, final String permission) {
        // Because of short-circuiting, below API 23 the result is true without asking the system.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when every entry is granted, and an empty array returns true.
     */
    public static boolean isGranted(Activity activity, final String[] permissions) {
        for (String per : permissions) {
            if (!isGranted(activity, per)) {
                return false;
            }
        }
        return true;
    }

    public static void request(Activity activity, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * The result goes to this fragment's onRequestPermissionsResult, so that method must forward
     * to onRequestResult.
     */
    public static void request(Fragment fragment, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(new String[]{permission}, MY_PERMISSIONS_REQUEST);
        }
    }

    public static boolean shouldShowRequest(Activity activity, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return false;
    }

    /**
     * Only the first result is examined. If it is granted, the callback receives permissions[0],
     * and a denial produces no call at all. Empty results and other request codes are ignored.
     */
    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, OnCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults != null && grantResults.length > 0) {
                switch (requestCode) {
                    case MY_PERMISSIONS_REQUEST:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            //已经获取权限
                            if (callback != null) {
                                callback.onSuccess(permissions[0]);
                            }
                        }
                        break;
                }
            }
        }
    }

    public interface OnCallback {

        void onSuccess(String permission);
    }
}
