/*
 * Receives login and registration results from the account UI and sends a statistics event for
 * each through QHStatAgentHelper, using the application context. Successful logins and
 * registrations also store the resulting account through ManageLogin. A successful login
 * additionally calls WalletTaskWork.doTask with TASK_FRIST_LOGIN. Every handler returns false.
 */
package com.syvodor.quc;

import android.util.Log;

import com.syvodor.aitraffic.AtApplication;
import com.syvodor.aitraffic.wallet.WalletTaskWork;
import com.syvodor.qdas.QHStatAgentHelper;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;

public class MainAccountListener implements IAccountListener {

    private static final String TAG = "MainAccountListener";

    @Override
    public boolean handleLoginError(int errno, int errorType, String error) {
        // Sends a single key/value pair in which the Chinese text is the key and "设置页" is the
        // value; fixParamValue leaves that value unchanged.
        QHStatAgentHelper.onEvent(AtApplication.getApp().getApplicationContext(),"setting_view_logion_fail","设置页登录失败","设置页");

        return false;
    }

    @Override
    public boolean handleLoginSuccess(AppViewActivity activity, UserTokenInfo info) {

        QHStatAgentHelper.onEvent(AtApplication.getApp().getApplicationContext(),"setting_view_login_succ","设置页登录成功","设置页");

        //保存用户信息到本地
        QihooAccount account = info.toQihooAccount();
        // The account is stored with the activity's application context before the wallet task
        // runs.
        ManageLogin.store(activity.getApplicationContext(), account);

        String mobile = account.getMobile();
        // A null or empty mobile counts as none. The result only feeds the debug log below.
        boolean hasMobile = !(mobile == null || mobile.equals(""));

        // Called on every successful login. The registration handler does not call it.
        WalletTaskWork.doTask(WalletTaskWork.TASK_FRIST_LOGIN, true);

        Log.d(TAG, " ============ handleLoginSuccess has mobile: " + hasMobile);
        return false;
    }

    @Override
    public boolean handleRegisterError(int errno, int errorType, String error) {
        QHStatAgentHelper.onEvent(AtApplication.getApp().getApplicationContext(),"setting_view_register_fail","设置页注册失败","设置页");

        return false;
    }

    @Override
    public boolean handleRegisterSuccess(AppViewActivity activity, UserTokenInfo info) {
        QHStatAgentHelper.onEvent(AtApplication.getApp().getApplicationContext(),"setting_view_register_succ","设置页注册成功","设置页");

        // Same storage as on login, but without the mobile check or the wallet task.
        ManageLogin.store(activity.getApplicationContext(), info.toQihooAccount());
        Log.d(TAG, " ============ handleRegisterSuccess");

        return false;
    }

}
