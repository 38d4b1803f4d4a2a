/*
 * Shows the passive-login page in a centered, fully rounded dialog window whose width depends on
 * orientation. It acts as its own jump manager: any jump opens the full login activity for result,
 * passing on the jump params plus this activity's own extras and the target page name. A
 * non-cancelled result from that activity is passed back and this one finishes, while a cancel
 * leaves the dialog open.
 */
package com.qihoo360.accounts.ui.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qihoo360.accounts.ui.base.IJump;
import com.qihoo360.accounts.ui.tools.DensityUtil;
import com.qihoo360.accounts.ui.tools.LoginPageActivityTools;
import com.qihoo360.accounts.ui.v.QihooAccountsPassiveLoginViewFragment;
import com.qihoo360.accounts.ui.widget.RcFrameLayout;

/**
 * 被动登录界面
 */
public class DialogAddAccountActivity extends BaseAddAccountActivity implements IJump {

    /**
     * Fixed request code for launching the login activity, which onActivityResult matches.
     */
    private final int requestCode = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // The height wraps its content, while the width is 90% of the screen in portrait and 50%
        // in landscape: 1080 px wide gives 972, and 1920 px in landscape gives 960.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.width = (int) (outMetrics.widthPixels * 0.90f);
        } else {
            lp.width =  (int) (outMetrics.widthPixels * 0.50f);
        }
        Window dialogWindow = getWindow();
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        // Tapping outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);

    }

    @Override
    protected FrameLayout createContainer() {
        RcFrameLayout container = new RcFrameLayout(this);
        final int radius = DensityUtil.dip2px(this, 10f);
        container.setCorner(radius, radius, radius, radius); // 设置圆角
        return container;
    }

    public static int dip2px(Context context, float dpValue) {
        // Converts dp to pixels with rounding: at density 3.0, 10dp gives 30.5, which truncates to
        // 30.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void initAllPages() {
        addPage("qihoo_account_passive_login_view", QihooAccountsPassiveLoginViewFragment.class);
    }

    @Override
    protected void setPendingTransition() {
        // Overridden so that leaving with setPendingTransition fades this window out instead of
        // using the default transition.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void jump(String pageName, Bundle params, boolean finished) {
        // A missing params bundle means a non-full page, and the flag picks which login activity
        // class to launch.
        boolean isFullPage = false;
        if (params != null) {
            isFullPage = params.getBoolean("qihoo_account_is_full_page");
        }
        Class<?> cls = LoginPageActivityTools.getLoginPageActivity(isFullPage);
        Intent intent = new Intent(this, cls);
        if (params != null)
            intent.putExtras(params);
        try {
            // The caught exception covers a launching intent with no extras, in which case only
            // params are forwarded. When both are present, keys in this activity's extras
            // overwrite keys of the same name from params.
            intent.putExtras(getIntent().getExtras());
        } catch (Exception ex) {

        }
        // Put last, so the target page name always wins over any value of the same key in params
        // or the extras.
        intent.putExtra("qihoo_account_first_page", pageName);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void jump(String pageName, Bundle params, int requestCode) {
        // The given request code is ignored, and the launch always uses this activity's own code
        // of 100.
        jump(pageName, params, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // Only a non-cancelled result is passed back, closing this dialog. On cancel the
            // dialog stays open so the user can pick again.
            if (resultCode != Activity.RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the system close animation each time this activity finishes, including
        // finishes after a result.
        overridePendingTransition(0, 0);
    }

    @Override
    protected IJump createJumpManager() {
        // Jumps are handled by this activity's own jump methods instead of the base's SampleJump.
        return this;
    }

}
