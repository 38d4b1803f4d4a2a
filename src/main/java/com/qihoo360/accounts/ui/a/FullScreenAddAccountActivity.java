/*
 * Full-screen version of the account add/login activity. After the base onCreate runs, it reads
 * flags from mArgsBundle to decide whether to hide or style the status bar and how to lock the
 * orientation. initAllPages maps string page keys to fragment classes; two quick-login fragments
 * are registered only if their classes can be loaded by name at runtime. onAnimationStart and
 * onAnimationEnd switch touch on the container built by createContainer and keep animationIdle in
 * step with it, and onBackPressed checks that flag, so a back press is dropped while a page
 * animation runs.
 */
package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.tools.ScreenSizeUtil;
import com.qihoo360.accounts.ui.tools.StatusBarUtils;
import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoPhoneViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdViewFragment;
import com.qihoo360.accounts.ui.v.MultiBindViewFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneVerifyViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;
import com.qihoo360.accounts.ui.widget.BaseTouchFrameLayout;

/**
 * 360帐号界面入口，单帐号版（皮肤：全屏）
 * 
 */
public class FullScreenAddAccountActivity extends BaseAddAccountActivity {

    /**
     * Starts true so back works before any animation has run; it is false only between
     * onAnimationStart and onAnimationEnd.
     */
    private boolean animationIdle = true;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle or a missing key both fall through to the else branch, so status bar
        // styling is the default.
        if (mArgsBundle != null
                && mArgsBundle.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            // 隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            // 设置状态栏
            StatusBarUtils.setStatusBarBackground(this);
        }

        boolean isSupportLandscape = mArgsBundle == null?false:mArgsBundle.getBoolean("qihoo_account_is_support_landscape", false);
        boolean isForceLandscape = mArgsBundle == null?false:mArgsBundle.getBoolean("qihoo_account_is_force_landscape", false);
        // Portrait is forced unless landscape support is on and the device is a tablet, so the
        // force flag only matters in that case. For example: support=true, tablet=false gives
        // portrait; support=true, tablet=true, force=false makes no call and leaves the
        // orientation as it is; support=true, tablet=true, force=true gives sensor landscape.
        if(!isSupportLandscape||ScreenSizeUtil.isTablet(this) ==false)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if(isForceLandscape)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 创建一个触摸拦截的容器，用于在动画效果中，拦截触摸事件
     */
    @Override
    protected FrameLayout createContainer() {
        // onAnimationStart and onAnimationEnd cast getContainer() to BaseTouchFrameLayout, so
        // returning any other FrameLayout here would make those casts throw ClassCastException.
        return new BaseTouchFrameLayout(this);
    }

    /**
     * 初始化所有界面
     */
    @Override
    protected void initAllPages() {
        addPage("qihoo_account_login_view", QihooAccountLoginViewFragment.class);

        addPage("qihoo_account_phone_pwd_login_view",
                PhonePasswordLoginViewFragment.class);

        addPage("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
        addPage("qihoo_account_sms_captcha_verify_view",
                CaptchaVerifyViewFragment.class);
        addPage("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
        addPage("qihoo_account_web_view", WebViewFragment.class);
        addPage("qihoo_account_select_country", CountrySelectFragment.class);
        addPage("qihoo_account_find_pwd", FindPwdViewFragment.class);
        addPage("qihoo_account_complete_user_info",
                CompleteUserInfoPhoneViewFragment.class);
        addPage("qihoo_account_sec_ways", SecWaysFragment.class);
        addPage("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        addPage("qihoo_account_bind_mobile", BindMobileFragment.class);
        addPage("qihoo_account_register_email_active",
                RegisterEmailActiveViewFragment.class);
        addPage("qihoo_account_mobile_register", MobileRegisterFragment.class);
        addPage("qihoo_account_email_register", EmailRegisterFragment.class);
        addPage("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
        addPage("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
        addPage("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyViewFragment.class);

        // 移动一键登录
        try {
            // The class is loaded by name, so this page exists only when that class is on the
            // classpath. If it is absent, the exception is printed, the page is not registered and
            // startup continues. The raw cast turns the Class<?> from forName into the type
            // addPage takes.
            addPage("qihoo_account_umc_cm_login_view", (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // 电信一键登录
        try {
            // This has its own try block, so a missing CM fragment does not stop the CT fragment
            // from being registered, and the reverse also holds.
            addPage("qihoo_account_umc_ct_login_view", (Class) Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onAnimationStart() {
        // Touch is turned off on the container for the whole animation; the base class hook runs
        // first.
        super.onAnimationStart();
        ((BaseTouchFrameLayout) getContainer()).setEnableTouch(false);
        animationIdle = false;
    }

    @Override
    protected void onAnimationEnd() {
        // Touch is turned back on and the idle flag is reset only after the base end hook returns.
        super.onAnimationEnd();
        ((BaseTouchFrameLayout) getContainer()).setEnableTouch(true);
        animationIdle = true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A back press during an animation is ignored outright, not queued, so the user must press
        // again once the animation ends.
        if (animationIdle) {
            super.onBackPressed();
        }
    }
}
