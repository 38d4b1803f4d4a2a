/*
 * Runs as a transparent, title-less activity that makes one permission request, described by its
 * launch intent extras, and reports the outcome by broadcast. When perm_string_array and
 * perm_group_array are both non-empty, onCreate requests all the permissions together. Otherwise
 * it requests one permission, or for codes 66 and 71 opens the overlay or write-settings screen.
 * Results arrive in onRequestPermissionsResult or onActivityResult, which broadcast through
 * sendAuthBroadcast and finish. onDestroy always broadcasts action_start_request_auth_in_queue.
 * requestDialogShown is saved across recreation so a recreated instance finishes instead of asking
 * again. Any touch or the action_finish_request_permission_activity local broadcast also closes
 * it.
 */
package com.syvodor.aitraffic.authguide.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * 权限请求Activity
 */
public class RequestPermissionActivity extends Activity{
    public static final String TAG = SdkEnv.TAG;

    /**
     * 是否已经执行了requestPermissions
     */
    private boolean requestDialogShown = false;

    /**
     * 某些权限请求的authCode
     */
    private int authCode = 0;

    /**
     * Same object as this; used as the Context for both registering and unregistering
     * finishReceiver with LocalBroadcastManager.
     */
    private Activity activity;

    /**
     * 接收其他Activity发来的finish广播
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter below registers only this action, so other actions do nothing.
            if (intent.getAction().equals("action_finish_request_permission_activity")) {
                finish();
            }
        }
    };
    /**
     * 所有请求的authCode数据
     */
    int[] authCodeRecordArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature is requested before super.onCreate. The background is a fully
        // transparent color (alpha 0) and no layout is ever set, so the window draws nothing of
        // its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        super.onCreate(savedInstanceState);

        activity = this;
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onCreate()");

        try{
            // Marks in prefs that the activity is showing; onDestroy clears this with
            // setRequestActivityDestory.
            AuthGuidePrefWrapper.setActivityShow();

            Intent intent = getIntent();
            // This local shadows the field of the same name. The field is assigned only in the
            // single-permission branch, so it stays 0 for multi-permission requests. Missing
            // extras default to 0.
            int authCode = intent.getIntExtra("auth_code", 0);//得到authCode
            int requestCode = intent.getIntExtra("request_code", 0);//得到requestCode
            String permString = intent.getStringExtra("perm_string");
            String permGroupString = intent.getStringExtra("perm_group_string");
            String[] permStringArray = intent.getStringArrayExtra("perm_string_array");
            String[] permGroupArray = intent.getStringArrayExtra("perm_group_array");
            authCodeRecordArray = intent.getIntArrayExtra("auth_code_record_array");

            AuthGuidePrefWrapper.setRequestActivityShowingCode(authCode);

            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "req  code   " + requestCode);
                LogUtils.logDebug(TAG, "auth code   " + authCode);
                LogUtils.logDebug(TAG, "perm string " + permString);
                LogUtils.logDebug(TAG, "perm group string " + permGroupString);
                LogUtils.logDebug(TAG, "authCode record array " + (authCodeRecordArray == null ? "null" : authCodeRecordArray.length));
            }

            //注册接收finish广播
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_finish_request_permission_activity");
            // Registered before any early return below, so the unregister in onDestroy has a
            // matching registration on those paths.
            LocalBroadcastManager.getInstance(activity).registerReceiver(finishReceiver, intentFilter);
            // After the activity is recreated, the saved flag is restored; if a request was
            // already issued, this instance finishes without asking again.
            if (savedInstanceState != null) {
                requestDialogShown = savedInstanceState.getBoolean("request_dialog_shown", false);
            }
            if (requestDialogShown) {
                LogUtils.logDebug(TAG, "already show request dialog and return");
                if (!isFinishing()) {
                    finish();
                }
                return;
            }

            // The multi-permission path needs both arrays non-null and non-empty. The request
            // itself is made only on API 23 and up, but the group timestamps and the flag are set
            // on every version.
            if (permStringArray != null && permStringArray.length != 0 && permGroupArray != null && permGroupArray.length != 0) {//多权限
                //1.先请求permStringArray中的权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permStringArray, requestCode);
                }
                //2.再记录各权限组弹窗的显示时间
                for (String permGroup : permGroupArray) {
                    // Each group's last-shown time is set to the current clock at the moment of
                    // that iteration.
                    AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(permGroup, System.currentTimeMillis());
                }
                requestDialogShown = true;
            }else {//权限都是单权限
                this.authCode = authCode;

                // Finishes when perm_string is empty, or when perm_group_string is empty for any
                // code other than 66 or 71. Example: code 66 with a permission string and no group
                // continues, while code 10 with no group finishes.
                if (TextUtils.isEmpty(permString) || (TextUtils.isEmpty(permGroupString) && authCode != 66 && authCode != 71)) {
                    LogUtils.logDebug(TAG, "perm string null and finish");
                    finish();
                    return;
                }

                //sdk >= 23 时请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.logDebug(TAG, "sdk >= 23 and request auth");
                    // Codes 66 and 71 open a system settings page for this package, using the code
                    // as the request code so onActivityResult can match it.
                    if (authCode == 66) {
                        Intent intentToFloat = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intentToFloat.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intentToFloat, 66);
                    } else if (authCode == 71) {
                        Intent intentToWrite = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intentToWrite.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intentToWrite, 71);
                    } else {
                        // Every other code asks for the single permission through PermissionUtils,
                        // then records that group's last-shown time.
                        PermissionUtils.invokeRequestPermissions(this, new String[]{permString}, requestCode);
                        //记录权限组弹窗的显示时间
                        AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(permGroupString, System.currentTimeMillis());
                    }
                    // Below API 23 nothing is requested and the flag stays false; the activity
                    // stays open until a touch or the finish broadcast.
                    requestDialogShown = true;
                }
            }
        }catch (Exception e){
            LogUtils.logError(TAG, e.getMessage(), e);
        }

    }

    /**
     * 点击空白处时关闭Activity
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it; a touch during finishing does not call
        // finish a second time.
        if (!isFinishing()) {
            finish();
        }
        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onPostResume()");

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onPause()");

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onCreate reads back to avoid a second request after recreation.
        outState.putBoolean("request_dialog_shown", requestDialogShown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onDestroy()");
        // Clears the prefs marker and unregisters the receiver. It then signals that the next
        // queued request can start; this happens on every destroy, whether the activity ended by
        // result, touch or broadcast.
        AuthGuidePrefWrapper.setRequestActivityDestory();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(finishReceiver);
        }
        Intent nextIntent2 = new Intent("action_start_request_auth_in_queue");
        sendAuthBroadcast(nextIntent2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onRequestPermissionsResult()");
        // A result is broadcast only when both arrays are non-empty; the activity finishes in
        // every case.
        if (permissions != null && grantResults != null && permissions.length > 0 && grantResults.length > 0) {
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "request code " + requestCode + " permission " + permissions[0] + " result " + grantResults[0] + " auth code " + authCode);
            }
            try {
                String permString = permissions[0];
                Rom.codePermMap.containsValue(permString);
                Intent intent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                // auth_code and auth_is_granted are added only for a single-permission result,
                // judged from the first grant result. Multi-permission results carry only the raw
                // arrays and the auth code record array from the launch intent.
                if (permissions.length == 1) {
                    intent.putExtra("auth_code", authCode);
                    intent.putExtra("auth_is_granted", grantResults[0] == PackageManager.PERMISSION_GRANTED);//是否通过
                }
                intent.putExtra("request_code", requestCode);
                intent.putExtra("permissions", permissions);
                intent.putExtra("grant_results", grantResults);
                intent.putExtra("auth_code_record_array", authCodeRecordArray);
                sendAuthBroadcast(intent);
            }catch(Exception e){
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onActivityResult()");
        try {
            Intent intent = new Intent("action_spec_auth_request_result");
            // Only request codes 66 and 71 are reported, with auth_code set to the request code.
            // The result code and data are not read, so the receiver must check the permission
            // itself. Other codes send nothing and leave the activity open.
            if (requestCode == 66 || requestCode == 71) {
                intent.putExtra("auth_code", requestCode);
                sendAuthBroadcast(intent);
                finish();
                return;
            }
        }catch (Exception e){
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    private void sendAuthBroadcast(Intent intent){
        // Uses SdkEnv.broadcastProxy when it is set. Otherwise it finds the IPC class by
        // reflection and invokes its static sendLocalBroadcast2All. If that class or method is
        // missing, the error is only logged and nothing is sent.
        if (SdkEnv.broadcastProxy != null) {
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, intent);
        } else {
            try {
                Class<?> claClassFrom360 = Class.forName("com.qihoo360.mobilesafe.api.IPC");
                Method method = claClassFrom360.getMethod("sendLocalBroadcast2All", Context.class, Intent.class);
                method.invoke(null, SdkEnv.context, intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }
    }

}
