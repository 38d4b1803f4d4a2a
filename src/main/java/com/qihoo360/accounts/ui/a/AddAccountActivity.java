/*
 * Hosts the account pages as a sheet below a clickable top strip, inside a swipe-back layout over
 * a translucent backdrop. onCreate sets the status bar and orientation, onSetContentView builds
 * the view tree and plays enter animations, and initAllPages maps page names to fragment classes.
 * Page-transition hooks turn touch and back presses off while a transition runs. exitForBack plays
 * exit animations before setting the result and finishing.
 */
package com.qihoo360.accounts.ui.a;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.tools.DensityUtil;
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
import com.qihoo360.accounts.ui.widget.RcFrameLayout;
import com.qihoo360.accounts.ui.widget.SwipeBackLayout;

/**
 * 添加帐号的Activity
 */
public class AddAccountActivity extends BaseAddAccountActivity implements SwipeBackLayout.SwipeBackListener{
    /**
     * Null until onSetContentView builds it, so endShowView checks it first.
     */
    private SwipeBackLayout swipeBackLayout;
    private View translucentView;
    /**
     * Set once the exit animation starts, so repeated exitForBack calls do nothing.
     */
    private boolean exiting = false;
    /**
     * Cleared while a page transition animation runs, so onBackPressed ignores back presses then.
     */
    private boolean backPressEnabled = true;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first, because the base onCreate fills mArgsBundle from the intent extras,
        // which the next line reads.
        super.onCreate(savedInstanceState);
        // If the caller's extras ask to hide the status bar, the window goes fullscreen.
        // Otherwise, on Lollipop and later, the status bar gets a drawn background in the given
        // color.
        if (mArgsBundle != null && mArgsBundle.getBoolean("qihoo_account_is_hide_status_bar", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clear translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Update the color of status bar
            window.setStatusBarColor(getResources().getColor(R.color.qihoo_accounts_alpha_black_bg));
         }
        // Portrait is locked on every API level except 26 (O), where the requested orientation is
        // left unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.add_account_layout);
        translucentView = findViewById(R.id.qihoo_accounts_translucent_view);

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels, used to size the empty strip above the content.
        int sHeight = dm.heightPixels;
        //顶部空白区域的高度不超过屏幕高度的10%
        final int carouselHeight = (int) Math.min(sHeight - DensityUtil.dip2px(this, 580f), sHeight * 0.1f);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.qihoo_accounts_linear_layout_content);

        // A tap on this empty top strip goes through onClickEvent, which hides the soft keyboard.
        View blackTop = new View(this);
        linearLayout.addView(blackTop, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, carouselHeight));
        blackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEvent();
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The page container is wrapped in the swipe-back layout, which calls
        // onViewPositionChanged and onClickEvent on this activity as its listener.
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        swipeBackLayout.addView(getContainer(), layoutParams);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.addView(swipeBackLayout, linearLayoutParams);

        // The container slides in with the dialog enter animation while the translucent backdrop
        // fades in at the same time.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        getContainer().startAnimation(animation);

        Animation translucentEnter = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);
        translucentView.startAnimation(translucentEnter);

    }

    @Override
    protected FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        final int radius = DensityUtil.dip2px(this, 10f);
        // Only the first two corner arguments get the 10dp radius, and the last two stay square,
        // unlike the dialog variant, which rounds all four.
        container.setCorner(radius, radius, 0, 0); // 设置圆角
        return container;
    }

    @Override
    protected void initAllPages() {
        addPage("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
        addPage("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
        addPage("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
        addPage("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
        addPage("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
        addPage("qihoo_account_web_view", WebViewFragment.class);
        addPage("qihoo_account_select_country", CountrySelectFragment.class);
        addPage("qihoo_account_find_pwd", FindPwdViewFragment.class);
        addPage("qihoo_account_complete_user_info", CompleteUserInfoPhoneViewFragment.class);
        addPage("qihoo_account_sec_ways", SecWaysFragment.class);
        addPage("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
        addPage("qihoo_account_bind_mobile", BindMobileFragment.class);
        addPage("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
        addPage("qihoo_account_mobile_register", MobileRegisterFragment.class);
        addPage("qihoo_account_email_register", EmailRegisterFragment.class);
        addPage("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
        addPage("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
        addPage("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyViewFragment.class);

        try {
            // Both quick-login pages load by reflection. If a class is absent,
            // ClassNotFoundException is caught and only that page goes unregistered, so the
            // activity still starts.
            Class clazz = (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment");
            addPage("qihoo_account_umc_cm_login_view", clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class clazz1 = (Class) Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment");
            addPage("qihoo_account_umc_ct_login_view", clazz1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // Any swipe movement hides the soft keyboard so it does not stay over a page being dragged
        // away.
        KeyboardUtil.hideSoftInput(this);
    }

    @Override
    public void onClickEvent() {
        KeyboardUtil.hideSoftInput(this);
    }


    @Override
    public void exitForBack(int resultCode, Intent data) {
        // Guard against a second exit, for example back pressed again during the exit animation,
        // which would restart the animations and finish twice.
        if (exiting) {
            return;
        }
        exiting = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        // Fill-after keeps the container and backdrop in their end state, so they do not snap back
        // into view before finish runs.
        animation.setFillAfter(true);
        Animation alphaAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        alphaAnimation.setFillAfter(true);
        getContainer().startAnimation(animation);
        translucentView.startAnimation(alphaAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The result is set and the activity finished only when the slide-out completes.
                // overridePendingTransition(0, 0) suppresses the system close animation, since the
                // exit has already been animated.
                setResult(resultCode, data);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    @Override
    protected void endShowView() {
        super.endShowView();
        if (swipeBackLayout != null) {
            // After a page is shown, the swipe layout is told to refresh its view, so swiping
            // works with the new page.
            swipeBackLayout.updateScrollView();
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        ((RcFrameLayout) getContainer()).setEnableTouch(false);
        backPressEnabled = false;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        ((RcFrameLayout) getContainer()).setEnableTouch(true);
        backPressEnabled = true;
    }

    @Override
    public void onBackPressed() {
        // Back presses during a page transition are dropped, not queued.
        if (backPressEnabled) {
            super.onBackPressed();
        }
    }
}
