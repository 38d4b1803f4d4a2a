/*
 * Runs third-party authorized login for a page. On resume, it installs a click handler that either
 * starts authorization through AuthApi, using a listener from the chosen processor, or runs the
 * processor's own event. As the AuthLoginListener for the result, it shows a loading dialog with
 * no timeout while authorization and the server call run. On success it saves the last platform
 * and hands the user to dealLoginSuccess; on errors it closes the dialog and shows a toast.
 * isAuthing keeps to one loading dialog per attempt, and isClosedDialog records whether onStop
 * caused the close.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;
import com.qihoo360.accounts.ui.base.v.IAuthLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.Map;

/**
 * 授权登陆通用Presenter
 */
public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<IAuthLoginView>
        implements DialogInterface.OnCancelListener, AuthLoginListener {
    /**
     * onStop sets this and startAuthLoading clears it; subclasses read it to tell a stop apart
     * from a user cancel.
     */
    protected boolean isClosedDialog = false;
    private AccountCustomDialog loadingDialog;

    /**
     * True from startAuthLoading until closeDialog or a dialog cancel, so repeated calls do not
     * stack dialogs.
     */
    private boolean isAuthing = false;

    private AuthApi authApi;
    private Bundle pageArgs;

    @Override
    public void onAuthComplete(String platformName, int platform, Map<String, String> info) {
        if (mActivity == null) {
            return;
        }
        // auth has usually started loading already, so this returns early unless the dialog was
        // closed in between.
        startAuthLoading();
    }

    @Override
    public void onLoginSuccess(String loginPlatform, UserTokenInfo info) {
        if (mActivity == null) {
            return;
        }
        info.mPlatformName = loginPlatform;
        new LastLoginPlatformSaver(mActivity).saveData(loginPlatform);
        // The display name u falls back to the username when the nickname is empty, so nickname ""
        // and username "bob" give u = "bob".
        info.u = TextUtils.isEmpty(info.mNickname) ? info.mUsername : info.mNickname;
        dealLoginSuccess(info);
    }

    @Override
    public void onLoginError(int type, int errorCode, String errDesp) {
        if (mActivity == null) {
            return;
        }
        closeDialog();

        // An account listener that returns true takes over error display completely.
        if (mAccountListener != null && mAccountListener.handleLoginError(type, errorCode, errDesp)) {
            return;
        }

        // 本地错误：未安装微信
        if (type == 10003 && errorCode == 35003) {
            // This case is shown with code 20024 and the WeChat-not-installed text instead of the
            // raw code.
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, 20024,
                            ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_wx_not_installed)));
            return;
        }

        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, type, errorCode, errDesp));
    }

    @Override
    public void onCancel(String platformName) {
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }

    @Override
    public void onStop(String platformName) {
        if (mActivity == null) {
            return;
        }
        isClosedDialog = true;
        closeDialog();
    }

    private void startAuthLoading() {
        if (isAuthing) {
            return;
        }
        isClosedDialog = false;
        isAuthing = true;
        // pageArgs must have been set in onCreate and must hold the first-page key, since the
        // value is compared without a null check; the bind page gets dialog type 17 and every
        // other page gets 1.
        if (pageArgs.getString("qihoo_account_first_page")
                .equals("qihoo_account_auth_bind")) {
            loadingDialog =
                    LoadingDialogManager.getInstance()
                            .showDoingDialogWithoutTimeout(mActivity,
                                    17, this);
        } else {
            loadingDialog =
                    LoadingDialogManager.getInstance()
                            .showDoingDialogWithoutTimeout(mActivity,
                                    1, this);
        }
    }

    @Override
    public void closeLoading() {
        if (mActivity == null) {
            return;
        }
        closeDialog();
    }

    @Override
    public void showLoading() {
        if (mActivity == null) {
            return;
        }
        startAuthLoading();
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // A dialog cancelled by the user is dropped, so a later attempt can open a new one.
        isAuthing = false;
        loadingDialog = null;
    }

    protected void closeDialog() {
        // isAuthing is reset before the close so the next startAuthLoading can show a dialog
        // again.
        isAuthing = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Bundle given to onCreate is kept as the page arguments, which go to processors and
        // are read by startAuthLoading.
        this.pageArgs = savedInstanceState;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The handler is installed again on every resume and passes pageArgs and this presenter to
        // the processor.
        mView.setAuthClickListener(new IAuthLoginView.IAuthClickListener() {
            @Override
            public void call(String platformName, IAuthListenerProcessor processor) {
                if (processor.isAuthLogin()) { // 执行授权登录
                    auth(platformName, processor.createAuthListener(mActivity, pageArgs,
                            AbsAuthLoginPresenter.this));
                } else { // 执行自定义事件
                    processor.executeEvent(platformName, AbsAuthLoginPresenter.this, pageArgs);
                }
            }
        });
    }

    public void auth(String platformName, AuthListener listener) {
        if (mActivity == null) {
            return;
        }
        // Loading is shown before AuthApi starts, so later startAuthLoading calls from callbacks
        // are ignored while this attempt runs.
        startAuthLoading();
        authApi = AuthApi.get(mActivity.getApplicationContext());
        authApi.oauthVerify(mActivity, platformName, listener);
    }
}
