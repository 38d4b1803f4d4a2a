/*
 * Wraps Android runtime permission checks, requests and result handling for either one permission
 * or a set of them. On API 23 and later, checkSelf tests current grants and request asks the
 * system using one of two private request codes. The activity's permission result callback should
 * then pass its arguments to the matching onRequestResult overload, which checks that code and
 * reports to a listener. Below API 23, checks return true, requests do nothing and results are
 * ignored. The request code pairs each request overload with its result overload: single
 * permissions go with OnGrantedListener and arrays go with OnGrantedMulListener.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GrantedUtils {

    /**
     * The two codes must stay distinct, so that each onRequestResult overload ignores results that
     * belong to the other kind of request.
     */
    private static final int MY_PERMISSIONS_REQUEST = 101;
    private static final int MY_PERMISSIONS_MULTIPLE_REQUEST = 102;

    public interface OnGrantedListener {
        void onGranted(String p);
        void onDenied(String p);
    }

    public interface OnGrantedMulListener {
        void onGranted(List<String> ps);
        void onDenied(List<String> ps);
    }

    /**
     * Returns false as soon as the permission is not granted, and on that path prints a fixed
     * message to standard output when shouldShowRequest reports false. Below API 23 the branch is
     * skipped and the result is true, because permissions are granted at install time on those
     * versions.
     */
    public static boolean checkSelf(Activity activity, String p) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequest(activity, p)) {
                    System.out
                            .printf("You need to allow access to Contacts");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first permission that is not granted and returns false, so later entries are
     * never checked. An empty array returns true.
     */
    public static boolean checkSelf(Activity activity, String[] ps) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < ps.length; i++) {
                String p = ps[i];
                if(ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequest(activity, p)) {
                        System.out
                                .printf("You need to allow access to Contacts");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns at once. The outcome arrives later in the activity's permission result callback,
     * which should forward it to the OnGrantedListener overload of onRequestResult.
     */
    public static void request(Activity activity, String p) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{p},
                    MY_PERMISSIONS_REQUEST);
        }
    }

    public static void request(Activity activity, String[] ps) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity,
                    ps,
                    MY_PERMISSIONS_MULTIPLE_REQUEST);
        }
    }

    /**
     * Below API 23 there is no rationale to show, so this returns false, which also makes
     * checkSelf print its message on any denied path.
     */
    public static boolean shouldShowRequest(Activity activity, String p) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        return false;
    }

    /**
     * Pairs each result with the permission at the same index. For example, permissions {A, B}
     * with results {GRANTED, DENIED} give granted [A] and denied [B]. Both listener methods are
     * called, granted first, even when one of the lists is empty. Any other request code is
     * ignored, and permissions must be at least as long as grantResults.
     */
    public static void onRequestResult(int requestCode,
                                       String[] permissions, int[] grantResults,
                                       OnGrantedMulListener listener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case MY_PERMISSIONS_MULTIPLE_REQUEST:
                    List<String> granteds = new ArrayList<String>();
                    List<String> denieds = new ArrayList<String>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granteds.add(permissions[i]);
                        } else {
                            denieds.add(permissions[i]);
                        }
                    }
                    if (listener != null) {
                        listener.onGranted(granteds);
                        listener.onDenied(denieds);
                    }
                    break;
            }
        }
    }

    /**
     * Reads only the first entry. An empty grantResults counts as denied and passes the first
     * permission, or null when permissions is empty too. Results that carry the multiple-request
     * code are ignored here.
     */
    public static void onRequestResult(int requestCode,
                                       String[] permissions, int[] grantResults,
                                       OnGrantedListener listener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (listener != null) {
                            listener.onGranted(permissions[0]);
                        }
                    } else {
                        if (listener != null) {
                            listener.onDenied(permissions.length > 0 ? permissions[0] : null);
                        }
                    }
                    break;
            }
        }
    }

}
