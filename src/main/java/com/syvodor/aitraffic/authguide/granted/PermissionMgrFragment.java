/*
 * Headless fragment that checks permissions through ContextCompat, issues runtime requests with
 * request code 100, and turns the system's answer into a map of permission to grant result for the
 * callback that PermissionMgr sets. It is retained across configuration changes, so the callback
 * it holds survives activity recreation while a request is pending.
 */
package com.syvodor.aitraffic.authguide.granted;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class PermissionMgrFragment extends Fragment {
    private PermissionMgr.PermissionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    public void setCallback(PermissionMgr.PermissionCallback callback){
        this.callback = callback;
    }

    public boolean isGranted(String permission){
            // A denied permission returns false; when no rationale should be shown, a message is
            // only printed to standard output.
            if(ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
                if(!shouldShowRequest(permission)){
                    System.out.printf("You need to allow access to Contacts");

                }

                return false;
            }else{
                return true;
            }
    }

    public boolean isGranted(String[] permissions){
            // Stops at the first denied permission; an empty array counts as granted.
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    return false;
                }
            }
            return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(String permission){
        requestPermissions(new String[]{ permission }, 100);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void request(String[] permissions){
        requestPermissions(permissions, 100);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowRequest(String permission){
        return shouldShowRequestPermissionRationale(permission);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only results for code 100 with at least one entry reach the callback; other codes and
        // empty results go to super. Permissions and results are paired by index, so [CAMERA,
        // LOCATION] with [GRANTED, DENIED] gives a two-entry map, and a permission listed twice
        // keeps its last result.
        if(requestCode == 100 && grantResults != null && grantResults.length > 0){
            HashMap<String, Integer> result = new HashMap<>();
            for (int i = 0; i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i]);
            }
            if(callback != null) callback.onGrantResult(result);
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
