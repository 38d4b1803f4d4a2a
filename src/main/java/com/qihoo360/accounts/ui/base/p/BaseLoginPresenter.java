/*
 * Base presenter for login screens; onCreate takes an optional callback listener from the argument
 * bundle, and showLoading and closeLoading keep mLoginPending in step with the loading dialog. A
 * successful token goes first to that listener and, unless the listener consumes it, to the
 * activity. Errors take the same route, and when not consumed they become toasts, with special
 * wording for error 5009 when meta data reports few remaining attempts. dealLoginSuccess hands
 * tokens to a LoginResultInterceptor created on first use with this presenter as its listener, and
 * onActivityResult forwards results to that interceptor.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * 登录基础类
 */
public class BaseLoginPresenter<T> extends AbsBasePresenter<T>
        implements LoginResultInterceptor.IDealResultListener {

    protected AccountCustomDialog mLoadingDialog;
    protected boolean mLoginPending;
    protected Bundle mArgsBundle;
    protected IAccountListener mAccountListener;
    /**
     * On dialog timeout this calls closeLoading, which also clears mLoginPending, so a request
     * that never answers does not block later attempts.
     */
    protected AccountCustomDialog.ITimeoutListener mDialogTimeoutListener;
    private LoginResultInterceptor loginInterceptor;
    /**
     * The remaining-attempt count is shown only when restTimes is between 0 and this limit,
     * inclusive.
     */
    private final int retryLimit = 5;// 剩余次数不超过5时提示剩余次数

    public BaseLoginPresenter() {
        this.mDialogTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

            @Override
            public void onTimeout(Dialog dialog) {
                closeLoading();
            }
        };
    }

    protected void dealLoginSuccess(UserTokenInfo token) {
        // Created once and kept, so onActivityResult can reach the same instance later.
        if (loginInterceptor == null) {
            loginInterceptor = new LoginResultInterceptor(mActivity, this);
        }
        loginInterceptor.dealLoginResult(token);
    }

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        this.mArgsBundle = arg;
        // A missing key gives null, and a value of another type throws ClassCastException, which
        // is caught; either way no listener is used.
        try {
            mAccountListener = (IAccountListener) arg
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            mAccountListener = null;
        }
    }

    @Override
    public void showLoading() {
        mLoginPending = true;
        mLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, mDialogTimeoutListener);
    }

    @Override
    public void closeLoading() {
        mLoginPending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, mLoadingDialog);
    }

    @Override
    public void onSuccess(UserTokenInfo token) {
        // 不处理token直接回调

        if (token == null) {
            closeLoading();
            return;
        }

        if (mAccountListener != null) {
            // A listener returning true consumes the success, so the activity never sees the
            // token.
            if (mAccountListener.handleLoginSuccess(mActivity, token)) {
                closeLoading();
                return;
            }
        }
        closeLoading();
        if (mActivity != null) {
            mActivity.handleLoginSuccess(token);
        }
    }

    @Override
    public void onCancel(UserTokenInfo userTokenInfo) {

    }

    @Override
    public void onError(int tag, int error, String jsonStr, JSONObject metaJson) {
        // Passing a count of 0 means a 5009 error arriving here is always eligible for a toast.
        handleLoginError(tag, error, jsonStr, metaJson, 0);
    }

    /**
     * 处理登录返回错误
     *
     * @param loginErrorCount 处理密码错误次数
     */
    protected void handleLoginError(int tag,
                                    int error, String jsonStr,
                                    JSONObject metaJson, int loginErrorCount) {

        // A listener returning true suppresses every toast below.
        if (mAccountListener != null && mAccountListener.handleLoginError(tag, error, jsonStr)) {
            return;
        }

        if (error == 5009 && metaJson != null) {
            // 密码错误的处理
            int restTimes = -1;
            // 获取剩余错误次数
            try {
                // A missing or non-numeric value ends up as -1, which keeps the server's jsonStr
                // unchanged.
                restTimes = Integer.parseInt(metaJson.optString("restTimes", "-1"));
            } catch (Exception e) {
                restTimes = -1;
            }

            // Example: restTimes 3 gives the first string, then 3, then the last string; restTimes
            // 6 or -1 leaves jsonStr as received.
            if (restTimes <= retryLimit && restTimes >= 0) {
                jsonStr = ResourceReadUtils.getString(mActivity,
                        R.string.qihoo_accounts_login_pwd_error_first)
                        + restTimes
                        + ResourceReadUtils.getString(mActivity,
                        R.string.qihoo_accounts_login_pwd_error_last);
            }
            // 错误次数不超过一次时才提示
            if (loginErrorCount <= 1) {
                // With meta data, a 5009 toast appears only for counts 0 or 1; a second
                // consecutive wrong password (count 2) shows nothing here.
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(
                        mActivity, tag, error, jsonStr));
            }
        }

        // Every other error, and 5009 without meta data while the count is 0 or 1, gets the
        // generic message built from tag, error and jsonStr.
        if (error != 5009 || (metaJson == null && loginErrorCount <= 1)) {
            // 统一提示错误
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, tag, error, jsonStr));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is forwarded until dealLoginSuccess has created the interceptor.
        if (loginInterceptor != null) {
            loginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
