/*
 * Sits between a finished login and the caller, holding back results whose password was reported
 * leaked or weak. dealLoginResult either hands the token straight to the listener or shows a
 * security dialog. The dialog's OK button asks the listener to open a change-password web page,
 * and its result comes back through onActivityResult to refresh the user with new Q and T. The
 * other button cancels or proceeds, depending on whether skipping is allowed. The token stored by
 * dealLoginResult is read by every later step, so that method must run first.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import org.json.JSONObject;

public class LoginResultInterceptor implements ErrorDialogManager.ErrorDialogOnClickListener {


    private final Activity activity;
    private final IDealResultListener listener;

    /**
     * onClick passes the literal 1 to toWebView, which is what lets onActivityResult match this
     * code.
     */
    private final int errorRequestCode = 1;

    /**
     * Set only by dealLoginResult; onClick and onActivityResult read it without a null check.
     */
    private UserTokenInfo tokenInfo;

    private Dialog errorDialog;

    public LoginResultInterceptor(Activity activity, IDealResultListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void dealLoginResult(UserTokenInfo userTokenInfo) {
        this.tokenInfo = userTokenInfo;
        // A notice is needed when a flag pair is both true, for example noticeWhenWeak and
        // isWeakPwd.
        if (needsNotice(userTokenInfo)) {
            listener.closeLoading();
            showSecurityDialog(userTokenInfo);
        } else {
            listener.onSuccess(userTokenInfo);
        }
    }

    private boolean needsNotice(UserTokenInfo userTokenInfo) {
        return isLeakPwdNotice(userTokenInfo) || isWeakPwdNotice(userTokenInfo);
    }

    private boolean isLeakPwdNotice(UserTokenInfo userTokenInfo) {
        return userTokenInfo.noticeWhenLeak && userTokenInfo.isLeakPwd;
    }

    private boolean isWeakPwdNotice(UserTokenInfo userTokenInfo) {
        return userTokenInfo.noticeWhenWeak && userTokenInfo.isWeakPwd;
    }

    /**
     * A leak notice takes priority over a weak one: leak with the limit flag gives 201016, leak
     * without it gives 201015, and a weak-only notice gives 201017.
     */
    private final void showSecurityDialog(UserTokenInfo userTokenInfo) {
        int errNum;
        if (isLeakPwdNotice(userTokenInfo)) {
            if (userTokenInfo.isLimitWhenLeak) {
                errNum = 201016;
            } else {
                errNum = 201015;
            }
        } else {
            errNum = 201017;
        }

        errorDialog = ErrorDialogManager.getInstance().showErrorDialog(
                activity,
                this, errorRequestCode,
                10002,
                errNum, "");
    }

    private String getStringRes(int id) {
        return ResourceReadUtils.getString(activity, id);
    }

    /**
     * 关闭安全提示的弹窗
     */
    public final void closeErrorDialog() {
        CloseDialogUtil.closeDialogsOnCallback(activity, errorDialog);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == errorRequestCode) {
            closeErrorDialog();
            // Only RESULT_CODE_OPT_OK with data carries new Q/T, and it refreshes using the stored
            // token's u. Any other result, including missing data, is reported as a cancel.
            if (resultCode == WebViewPresenter.RESULT_CODE_OPT_OK && data != null) {
                String qToken = data.getStringExtra("Q");
                String tToken = data.getStringExtra("T");

                refreshToken(tokenInfo.u, qToken, tToken);

            } else {
                if (listener != null) {
                    listener.onCancel(tokenInfo);
                }
            }
        }
    }

    /**
     * Loading is shown first; success leaves closing it to the listener's onSuccess, while both
     * error callbacks close it and report with a null JSON object.
     */
    private void refreshToken(String cellPhone, String qToken, String tToken) {
        listener.showLoading();
        RefreshUser refreshUser = new RefreshUser(activity, ClientAuthKey.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(UserTokenInfo tokenInfo) {
                listener.onSuccess(tokenInfo);
            }

            @Override
            public void onRefreshError(int errno, int subErrno, String str) {
                listener.closeLoading();
                listener.onError(errno, subErrno, str, null);
            }

            @Override
            public void onInvalidQT(int errno, int subErrno, String message) {
                listener.closeLoading();
                listener.onError(errno, subErrno, message, null);
            }

            @Override
            public void onInvalidQT(String message) {

            }
        });

        refreshUser.refresh(cellPhone, qToken, tToken);

    }

    @Override
    public void onClick(Dialog dialog, int buttonId) {
        // The dialog is closed before either branch, so each button dismisses it.
        closeErrorDialog();

        // The web page gets the current Q, T and qid, plus a flag marking that it was opened from
        // login.
        if (buttonId == R.id.qihoo_accounts_dialog_ok) { // 更改密码

            Bundle args = new Bundle();
            args.putString("title", getStringRes(R.string.qihoo_accounts_webview_chpwd));
            args.putString("url", "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            args.putString("Q", tokenInfo.q);
            args.putString("T", tokenInfo.t);
            args.putString("qid", tokenInfo.qid);

            args.putBoolean("leak.pwd.from.login", true);

            listener.toWebView(args, 1);

        } else {
            // Skipping is refused only for a leak notice with the limit flag; the last-login
            // record is cleared and the caller gets a cancel.
            if (isLeakPwdNotice(tokenInfo) && tokenInfo.isLimitWhenLeak) {
                // 禁止跳过
                // 清楚上次登录记录
                LastLoginPlatformSaver saver = new LastLoginPlatformSaver(activity);
                saver.clearData();


                listener.onCancel(tokenInfo);

            } else {
                // Loading was closed when the dialog appeared, so it is shown again before the
                // original token goes on as a success.
                listener.showLoading();
                listener.onSuccess(tokenInfo);
            }
        }
    }

    public interface IDealResultListener{
        void onSuccess(UserTokenInfo userTokenInfo);
        void onCancel(UserTokenInfo userTokenInfo);
        void onError(int errno, int subErrno, String message, JSONObject tokenInfo);

        void closeLoading();
        void toWebView(Bundle args, int requestCode);
        void showLoading();
    }
}
