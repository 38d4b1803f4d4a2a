/*
 * Manages runtime permissions for one Activity through a headless PermissionMgrFragment, which
 * this class finds or adds under a fixed tag when it is constructed. Checks and requests are
 * passed on to that fragment, and the request methods store the caller's callback there. When the
 * system returns a result, the fragment calls that callback with the names of the permissions that
 * were granted. Below API 23, requests do nothing and shouldShowRequest returns false, while
 * isGranted still asks the fragment. If the fragment could not be attached, every method returns
 * false or does nothing.
 */
package com.norbelix.mobile.lbs.aitraffic.granted;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import java.util.List;

public class PermissionMgr {
    /**
     * Runtime permission requests and rationale checks are made only at or above this API level
     * (Marshmallow, 23).
     */
    private static final int MY_SDK_INT = Build.VERSION_CODES.M;
    /**
     * Because the tag is fixed, each PermissionMgr built for the same Activity reuses one fragment
     * rather than adding another.
     */
    private static final String FRAGMENT_TAG = "permission.manager.fragment.tag";
    private PermissionMgrFragment mPermissionMgrFragment;

    /**
     * Called once per request result, with the subset of requested names that were granted, which
     * may be an empty list.
     */
    public interface PermissionCallback {

        void onSuccess(List<String> list);
    }

    public PermissionMgr(Activity activity) {
        mPermissionMgrFragment = getPermissionMgrFragment(activity);
    }

    /**
     * Running executePendingTransactions right after the add attaches the fragment at once, so its
     * getActivity call in isGranted works on first use. commitAllowingStateLoss lets the add go
     * through even after the Activity saved its state. Any exception leaves the field null.
     */
    private PermissionMgrFragment getPermissionMgrFragment(Activity activity) {
        PermissionMgrFragment permissionFragment = null;
        FragmentManager fm = activity.getFragmentManager();
        permissionFragment = (PermissionMgrFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (permissionFragment == null) {
            try {
                permissionFragment = new PermissionMgrFragment();
                fm.beginTransaction().add(permissionFragment, FRAGMENT_TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            } catch (Exception e) {
                permissionFragment = null;
            }
        }
        return permissionFragment;
    }

    public boolean isGranted(final String permission) {
        if (mPermissionMgrFragment == null) {
            return false;
        }
        return mPermissionMgrFragment.isGranted(permission);
    }

    public boolean isGranted(final String[] permissions) {
        if (mPermissionMgrFragment == null) {
            return false;
        }
        return mPermissionMgrFragment.isGranted(permissions);
    }

    /**
     * The callback is stored before the request is made, so the result reaches this caller.
     */
    public void request(final String permission, PermissionCallback callback) {
        if (mPermissionMgrFragment == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            mPermissionMgrFragment.setCallback(callback);
            mPermissionMgrFragment.request(permission);
        }
    }

    /**
     * The fragment is shared by the Activity, so this callback replaces any callback stored by an
     * earlier request.
     */
    public void request(final String[] permissions, PermissionCallback callback) {
        if (mPermissionMgrFragment == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            mPermissionMgrFragment.request(permissions);
            mPermissionMgrFragment.setCallback(callback);
        }
    }

    /**
     * Below API 23 there is no rationale state, so this returns false.
     */
    public boolean shouldShowRequest(final String permission) {
        if (mPermissionMgrFragment == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= MY_SDK_INT) {
            return mPermissionMgrFragment.shouldShowRequest(permission);
        }
        return false;
    }

}
