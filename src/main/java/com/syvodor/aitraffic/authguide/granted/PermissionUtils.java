/*
 * Static helpers that check and request runtime permissions directly on an Activity or a support
 * Fragment, with no helper fragment. Below API 23 every check reports granted and requests do
 * nothing. Requests use code 1, which onRequestResult expects when the caller forwards its own
 * onRequestPermissionsResult arguments to it.
 */
package com.syvodor.aitraffic.authguide.granted;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static boolean isGranted(Activity activity, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * An empty array gives true; the loop stops at the first denied permission.
     */
    public static boolean isGranted(Activity activity, String[] permissions){
        boolean result = true;
        for (String permission : permissions) {
            if(!isGranted(activity, permission)) {
                result = false;
                break;
            }
        }
        return result;
    }


    public static void request(Activity activity, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityCompat.requestPermissions(activity, new String[]{ permission }, 1);
        }
    }

    /**
     * Results arrive in the fragment's own onRequestPermissionsResult, not the activity's.
     */
    public static void request(Fragment fragment, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            fragment.requestPermissions( new String[]{ permission }, 1);
        }
    }

    public static boolean shouldShowRequest(Activity activity, String permission){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }else{
            return false;
        }
    }

    /**
     * Reports only the success of the first permission of a code-1 request. When a
     * single-permission request made through request() is granted, onSuccess receives that
     * permission; a denial, an empty result array or another code produces no callback.
     */
    public static void onRequestResult(int requestCode, String[] permissions, int[] grantResults, OnCallback onCallback){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(grantResults != null && grantResults.length > 0){
                if(requestCode == 1){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        if(onCallback != null){
                            onCallback.onSuccess(permissions[0]);
                        }
                    }
                }
            }
        }
    }

    public interface OnCallback{
        void onSuccess(String permission);
    }
}
