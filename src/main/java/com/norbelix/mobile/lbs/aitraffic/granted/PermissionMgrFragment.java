/*
 * Retained headless fragment that checks permissions against its host Activity, issues requests
 * with its own request code, and turns the system's result into a list of granted names for the
 * stored callback. Because the instance is retained, it and its callback survive a configuration
 * change, so a result that arrives after the screen rotates is still delivered. Clearing the
 * callback in onDestroy means any result that arrives after that point is dropped.
 */
package com.norbelix.mobile.lbs.aitraffic.granted;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听授权结果，使用Fragment可以确保在权限框弹出时，屏幕方向发生变化也能收到授权结果。
 * <p/>
 * isGranted(String)          判断单个权限是否已经授权
 * isGranted(String[])        判断多个权限是否全部都已授权
 * request(String)            申请单个权限
 * request(String[])          申请多个权限
 * shouldShowRequest(String)  是否为拒绝状态的权限
 */
public class PermissionMgrFragment extends Fragment {
    /**
     * This code marks requests made here, so onRequestPermissionsResult handles only these and
     * passes any other code to super.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Holds one callback at a time, and each call to setCallback replaces it.
     */
    private PermissionMgr.PermissionCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Fragment is not Activity, 旋转屏幕Fragment会随着Activity销毁重建.
         * If you need to preserve Fragment state, you should do it manually
         */
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCallback = null;
    }

    public void setCallback(PermissionMgr.PermissionCallback callback) {
        mCallback = callback;
    }

    /**
     * 检查某项权限是否已经获取
     *
     * @param permission 权限名称
     * @return true-已经获取权限    false-没有获取权限
     */
    public boolean isGranted(final String permission) {

        // The fragment must already be attached for getActivity to work. If the permission is
        // denied and no rationale is due, a note is printed to stdout, and false is returned
        // either way.
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (!shouldShowRequest(permission)) {
                System.out.printf("You need to allow access to Contacts");
            }
            return false;
        }
        return true;
    }

    /**
     * 检查某些权限是否已经获取
     *
     * @param permissions 权限名称
     * @return true-已经获取全部权限    false-没有全部获取权限
     */
    public boolean isGranted(final String[] permissions) {
        // The loop stops at the first permission that is not granted: for {A, B} with A denied,
        // the result is false and B is never checked. An empty array returns true.
        for (String per : permissions) {
            if (!isGranted(per)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限
     *
     * @param permission 请求的权限
     */
    @TargetApi(23)
    public void request(final String permission) {
        requestPermissions(new String[]{permission}, PERMISSIONS_REQUEST_CODE);
    }

    /**
     * 请求权限
     *
     * @param permissions 请求的权限
     */
    @TargetApi(23)
    public void request(final String[] permissions) {
        requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
    }

    /**
     * 申请权限之前，解释为什么需要这个权限
     * <br/>如果用户拒绝过一次权限，应该使用Dialog或者Toast给用户一些提示，然后再申请权限
     * <br/>如果用户拒绝过权限申请，并勾选了不再提醒。shouldShowRequestPermissionRationale返回false
     *
     * @param permission 请求的权限
     * @return true-应该对用户进行解释     false-不需要解释
     */
    @TargetApi(23)
    public boolean shouldShowRequest(final String permission) {
        // Gives the platform's answer for this fragment. As the Javadoc above says, it is false
        // once the user has denied the permission and ticked "don't ask again".
        return shouldShowRequestPermissionRationale(permission);
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this fragment's code with a non-empty result array is handled here, and everything
        // else goes to super.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults != null && grantResults.length > 0) {
            List<String> permissionNames = new ArrayList<>();
            // The two arrays line up by index. For example, permissions {CAMERA, LOCATION} with
            // results {GRANTED, DENIED} give the list [CAMERA]. The callback still runs with an
            // empty list when everything was denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionNames.add(permissions[i]);
                }
            }
            if (mCallback != null) {
                mCallback.onSuccess(permissionNames);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
