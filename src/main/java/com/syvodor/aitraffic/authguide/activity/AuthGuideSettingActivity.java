/*
 * Shows a settings screen with one button per permission kind. Each tap stores an auth code in
 * currentAuthCode and then either runs the AuthGuider flow or, after a 500 ms delay, opens the app
 * settings page through AuthGuideManager. The AuthGuider is built in onCreate with
 * mUIAuthCallback. Its onUIJump turns the extra string into a string resource by reflection, then
 * passes that resource to AuthGuideManager or shows it as a toast, depending on checkPermission.
 * currentAuthCode is written by onClick and read by needAuthGuide and requestOrStartAuthGuide, so
 * each click must set it before the guide runs.
 */
package com.syvodor.aitraffic.authguide.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvodor.aitraffic.authguide.R;
import com.syvodor.aitraffic.authguide.manager.AuthGuideManager;
import com.mic.etoast2.EToastUtils;
import com.qihoo360.mobilesafe.authguidelib.AuthGuider;

import java.lang.reflect.Field;

public class AuthGuideSettingActivity extends Activity implements View.OnClickListener{

    Context context;

    private AuthGuider authGuider;
    /**
     * Passed to the AuthGuider constructor, and held as a field so onDestroy can drop the
     * reference.
     */
    public AuthGuider.UICallbackInterface mUIAuthCallback;

    String logTag = "AuthGuideSettingActivity";

    Button noticeButton;
    Button lockScreenButton;
    Button autoStartButton;
    Button backgroundButton;
    Button floatWindowButton;

    RelativeLayout lockScreenStatusLayout;
    RelativeLayout floatWindowStatusLayout;

    /**
     * Holds the code of the last tapped button; both guide methods read it, so onClick assigns it
     * before calling startGuide.
     */
    private int currentAuthCode;

    /**
     * Resource id found by the last onUIJump; it stays 0 until a lookup succeeds.
     */
    int stringResId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auth_guide_setting);
        context = this;
        mUIAuthCallback = new AuthGuider.UICallbackInterface() {
            public void onUIJump(int type, int authCode, String extra) {
                Log.e(logTag, "onUIJump() === type: " + type + " authCode: " + authCode + " extra: " + extra);
                try {
                    // extra 是 R.string 中的字段名
                    Field field = R.string.class.getDeclaredField(extra);
                    stringResId = field.getInt(null);
                    // When checkPermission is true, the message goes to AuthGuideManager followed
                    // by goFristStatus; otherwise it is only shown as a toast.
                    if ( AuthGuideManager.getInstance().checkPermission() == true ){
                        AuthGuideManager.getInstance().setResId( stringResId );
                        AuthGuideManager.getInstance().goFristStatus();
                    }else{
                        EToastUtils.show(context.getString(stringResId));
                    }
                    Log.e(logTag, "&&&&& " + context.getString(stringResId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Log.d(logTag, "oncreate");
        try {
            // Passing mUIAuthCallback here routes onUIJump events into this activity. A failure in
            // the constructor is only logged and leaves authGuider null.
            authGuider = new AuthGuider(getApplicationContext(), false, null, null, mUIAuthCallback, null);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        // Must run after setContentView and the AuthGuider creation, because it looks up views and
        // queries auth status through authGuider.
        initViews();
    }

    void initViews(){
        ((TextView) findViewById(R.id.tv_title)).setText( "权限引导" );
        noticeButton = (Button) findViewById(R.id.btn_notice_setting);
        noticeButton.setOnClickListener(this);

        lockScreenButton = (Button) findViewById(R.id.btn_suoping_setting);
        lockScreenButton.setOnClickListener(this);

        backgroundButton = (Button) findViewById(R.id.btn_houtai_setting);
        backgroundButton.setOnClickListener(this);

        autoStartButton = (Button) findViewById(R.id.btn_ziqidong_setting);
        autoStartButton.setOnClickListener(this);

        floatWindowButton = (Button) findViewById(R.id.btn_xuanfu_setting);
        floatWindowButton .setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);

        lockScreenStatusLayout  = (RelativeLayout) findViewById(R.id.rl_suoping_status);
        // The lock-screen status row is hidden only when queryAuthStatus(8) returns 6; any other
        // value leaves it visible.
        int lockScreenStatus = authGuider.queryAuthStatus(8);
        if ( lockScreenStatus == 6 ){
            lockScreenStatusLayout.setVisibility(View.GONE);
        }

        floatWindowStatusLayout  = (RelativeLayout) findViewById(R.id.rl_xuanfu_status);
        if ( AuthGuideManager.getInstance().checkPermission() == true ){
            floatWindowStatusLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true at once when the library supports a request for the code. Otherwise status 0 or
     * 6 gives false. Any other status gives false only on brand "360" with SDK at least O_MR1, and
     * true elsewhere. Example: an unsupported code with status 3 on another brand gives true.
     */
    public boolean needAuthGuide() {
        if (AuthGuider.isRequestAuthSupported(currentAuthCode)) {
            return true;
        }
        int authStatus = authGuider.queryAuthStatus(currentAuthCode);
        Log.d("authStatus", String.format("authStatus = %d", authStatus));
        if (authStatus == 0 || authStatus == 6) {
            return false;//是否需要授权
        } else {
            if (Build.BRAND.equals("360") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                return false;//这里过滤出来
            } else {//其他手机都创建弹窗
                Log.d(logTag, "os:   " + Build.BRAND + "   sdk :" + Build.VERSION.SDK_INT);
                return true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
            if (id == R.id.btn_notice_setting) {
                //通知管理
                currentAuthCode = 28;
                startGuide();
            } else if (id == R.id.btn_suoping_setting) {
                // 锁屏界面显示
                currentAuthCode = 8;
                startGuide();
            } else if (id == R.id.btn_ziqidong_setting) {
                //自启动
                currentAuthCode = 11;
                startGuide();
            } else if (id == R.id.btn_houtai_setting) {
                //后台弹出页面
                currentAuthCode = 12;
                startGuide();
            } else if (id == R.id.btn_xuanfu_setting) {
                //悬浮窗
                currentAuthCode = 5;
                // From API 23 (M) the float-window button skips startGuide and opens the system
                // overlay dialog through AuthGuideManager; below that it takes the same path as
                // the other buttons, with code 5.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    AuthGuideManager.getInstance().openSystemAlertDialog( context );
                }else{
                    startGuide();
                }
            } else if (id == R.id.back) {
                finish();
            }
    }

    /**
     * When no guide is needed, the app settings page opens 500 ms later on the looper of the
     * calling thread, which is the UI thread when called from onClick.
     */
    void startGuide(){
        if ( needAuthGuide() ) {
            requestOrStartAuthGuide();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AuthGuideManager.getInstance().openAppSetting(getApplicationContext());
                }
            }, 500);
        }
    }

    /**
     * For supported codes it marks the status true and calls requestAuthForUI. Otherwise it
     * queries the status again and starts the guide only when the status is neither 0 nor 6.
     * Library exceptions are only logged.
     */
    private void requestOrStartAuthGuide() {
        try {
            if (AuthGuider.isRequestAuthSupported(currentAuthCode)) {
                authGuider.setAuthStatus(currentAuthCode, true);
                authGuider.requestAuthForUI(currentAuthCode);
            } else {
                int authStatus = authGuider.queryAuthStatus(currentAuthCode);
                if (authStatus == 0 || authStatus == 6) {
                    Log.d("authStatus", "authStatus : " + authStatus);
                } else {
                    authGuider.setAuthStatus(currentAuthCode, true);
                    authGuider.startAuthGuide(currentAuthCode);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides AuthGuideManager's float view whenever the screen returns to the foreground, for
        // example after a settings page opened by startGuide.
        AuthGuideManager.getInstance().hideFloatView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthGuideManager.getInstance().hideFloatView();
        // Drops the guider and callback references once the activity is gone.
        authGuider = null;
        mUIAuthCallback = null;
    }
}
