/*
 * Runs a login that starts straight from an authorization type passed in the launch bundle, with
 * the authorization itself handled by the inherited presenter. When the inherited flow reports
 * that user info must be completed, the original launch bundle is extended and handed to the
 * complete-info view. The string-cancel, token-cancel and error paths, and the dialog cancel when
 * isClosedDialog is false, all end the activity with RESULT_CANCELED.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.FirstRun;
import com.qihoo360.accounts.ui.base.tools.ToastManager;

/**
 * 通过授权直接登录，需要补全用户信息时跳转到补全用户信息页面
 */
public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    private FirstRun firstRun = new FirstRun();
    private Bundle args;
    private String loginType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The launch bundle is kept so onNeedCompleteInfo can pass the caller's original options
        // on to the next view.
        this.args = bundle;

        String type = bundle.getString("qihoo_accounts_auth_login_type", "");

        // A missing or empty type ends the activity at once and leaves loginType null;
        // super.onCreate has already run by then.
        if (TextUtils.isEmpty(type)) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
            return;
        }
        this.loginType = type;
    }

    // 重写父类的onNeedCompleteInfo方法。
    @Override
    public void onNeedCompleteInfo(String usrInput, String openId, boolean userInputCheckEnable, String accessToken) {
        closeDialog();
        Bundle extra = CompleteUserInfoPhonePresenter.generateArgs(usrInput, openId, userInputCheckEnable, accessToken);
        // The complete-info values are merged into the bundle from onCreate, so keys shared with
        // extra are overwritten. This relies on onCreate having set args.
        args.putAll(extra);
        showView("qihoo_account_complete_user_info", args);
    }

    @Override
    public void onCancel(String state) {
        super.onCancel(state);
        // 直接关闭
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // 直接关闭
        if (!isClosedDialog && mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(UserTokenInfo info) {
        super.onCancel(info);
        // 直接关闭
        if (mActivity != null) {
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onLoginError(int what, int extra, String msg) {
        if (mActivity == null) {
            return;
        }
        closeDialog();

        // A listener that returns true takes over the error, so no toast is shown and the activity
        // stays open.
        if (mAccountListener != null && mAccountListener.handleLoginError(what, extra, msg)) {
            return;
        }

        // For this code pair, the toast uses 20024 as the second code and the local not-installed
        // string instead of the server message. Both branches then close the activity.
        if (what == 10003 && extra == 35003) {
            // 这里做一个特殊错误码的处理
            String wxNotInstalledErrMsg = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed);
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, what, 20024, wxNotInstalledErrMsg));
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        } else {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, what, extra, msg));
            mActivity.exitForBack(Activity.RESULT_CANCELED, null);
        }

    }

}
