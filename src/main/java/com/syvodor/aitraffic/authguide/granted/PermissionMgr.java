/*
 * Gives an Activity permission checks and runtime requests through a headless fragment attached
 * under a fixed tag. That fragment receives the system's answer and passes it to a
 * PermissionCallback as a map from permission name to grant code. If the fragment cannot be
 * attached, checks return false and requests do nothing. Requests and rationale queries act only
 * on API 23 and later.
 */
package com.syvodor.aitraffic.authguide.granted;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.HashMap;

public class PermissionMgr {
    private PermissionMgrFragment fragment;

    public PermissionMgr(Activity activity) {
        fragment = findOrCreateFragment(activity);
    }

    /**
     * Reuses a fragment already attached under the tag, so several managers on one activity share
     * one fragment and one callback. executePendingTransactions attaches a new fragment at once,
     * so its getActivity() is usable immediately; any failure yields null.
     */
    private PermissionMgrFragment findOrCreateFragment(Activity activity) {
        PermissionMgrFragment mgrFragment;
        FragmentManager manager = activity.getFragmentManager();
        mgrFragment = (PermissionMgrFragment) manager.findFragmentByTag("permission.manager.fragment.tag");
        if(mgrFragment == null){
            try{
                mgrFragment = new PermissionMgrFragment();
                manager.beginTransaction().add(mgrFragment, "permission.manager.fragment.tag").commitAllowingStateLoss();
                manager.executePendingTransactions();
            }catch (Exception e){
                mgrFragment = null;
            }
        }
        return mgrFragment;
    }

    public  boolean isGranted(String permission){
        if(fragment == null) return false;
        return fragment.isGranted(permission);
    }

    public boolean isGranted(String[] permissions){
        if(fragment == null) return false;
        return fragment.isGranted(permissions);
    }

    /**
     * The shared fragment holds only one callback, so a later request replaces the callback of an
     * earlier one that is still pending.
     */
    public void request(String permission, PermissionCallback callback){
        if(fragment == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            fragment.request(permission);
            fragment.setCallback(callback);
        }
    }

    public void request(String[] permissions, PermissionCallback callback){
        if(fragment == null) return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            fragment.setCallback(callback);
            fragment.request(permissions);
        }
    }

    public boolean shouldShowRequest(String permission){
        if(fragment == null) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return fragment.shouldShowRequest(permission);
        }else{
            return false;
        }
    }

    public interface PermissionCallback{
        void onGrantResult(HashMap<String, Integer> grantResult);
    }
}
