/*
 * Offers one-tap login inside an account activity, using accounts saved on the device. init starts
 * a background thread that asks the SSO API for accounts, waiting one second between tries. When
 * accounts exist, it posts to the handler so AccountListDialog is shown. Tapping an account
 * refreshes its stored tokens through RefreshUser, and a good result goes to a
 * LoginResultInterceptor, which calls back into the listener methods here. Cancel and error start
 * polling again, and onDestroy sets the destroyed flag that each polling step checks.
 */
package com.qihoo360.accounts.sso;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.LoginResultInterceptor;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class SsoAccountLogin implements AccountListDialog.OnAccountClickListener, LoginResultInterceptor.IDealResultListener {

    /**
     * SSO is offered only when the first page named in the start arguments is one of these.
     */
    private final String[] loginPageNames = new String[]{"qihoo_account_sms_phone_login_view",
            "qihoo_account_login_view", "qihoo_account_phone_pwd_login_view",
            "qihoo_account_email_register", "qihoo_account_mobile_register",};
    private AppViewActivity activity;
    private QihooSsoAPI ssoApi;
    private AccountListDialog accountListDialog;
    private Dialog accountDialog;
    /**
     * 请求次数
     */
    private int retryCount = 0;
    private QihooAccount[] accounts = null;
    /**
     * Built on the thread that creates this object, so posted work runs on that thread.
     */
    private Handler handler = new Handler();
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    /**
     * Set while a login is underway so further taps are ignored; closeLoading and onInvalidQT
     * clear it.
     */
    private boolean loggingIn = false;
    private RefreshUser refreshUser;
    private LoginResultInterceptor loginResultInterceptor;
    private Thread loginThread;
    private ProxyAccountListener proxyListener;
    public Dialog mLoginingDialog;

    private final String ssoTag = "2";
    private boolean destroyed = false;

    public SsoAccountLogin(AppViewActivity activity) {
        this.activity = activity;
        ssoApi = QihooSsoAPI.getInstance(activity);
    }

    /**
     * When the first page is missing or not in loginPageNames, this changes nothing and starts no
     * polling. Otherwise it reads the head icon size and info fields, using the defaults when they
     * are empty, and starts polling. It then replaces the caller's listener in args with a
     * ProxyAccountListener that wraps it, so anything reading args later gets the proxy.
     */
    public void init(Bundle args) {
        String str = args.getString("qihoo_account_first_page");

        boolean contained = false;
        for (String s : loginPageNames) {
            if (s.equals(str)) {
                contained = true;
                break;
            }
        }
        if (!contained) {
            return;
        }

        headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        startAccountPolling();

        Serializable _listener = args.getSerializable("qihoo_account_callback_listener");

        IAccountListener listener = null;
        if (_listener != null) {
            listener = (IAccountListener) _listener;
        }

        proxyListener = new ProxyAccountListener(ssoApi, listener);
        args.putSerializable("qihoo_account_callback_listener", proxyListener);
    }

    /**
     * Each call starts a new thread and clears destroyed, which onDestroy sets to stop the thread.
     */
    private void startAccountPolling() {
        destroyed = false;
        loginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (!destroyed) {
                    fetchAccounts();
                }
            }
        });
        loginThread.start();
    }

    private void fetchAccounts() {

        // retryCount is never reset, so across all polling runs of this object fetchAccounts
        // proceeds at most six times (counts 0 through 5); later calls return at once.
        if (retryCount <= 5) {
            retryCount++;
        } else {
            return;
        }

        // 获取本地账号列表
        accounts = ssoApi.getAccounts();
        if (accounts != null && accounts.length > 0) {
            // The dialog is built on the handler's thread, and destroyed is checked again because
            // the activity may have ended in the meantime.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!destroyed) {
                        showAccountList();
                    }
                }
            });
        } else {
            try {
                // An interrupt from onDestroy ends the sleep early, and the destroyed check below
                // then stops the retry.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // ignore it.
            }
            if (!destroyed) {
                fetchAccounts();
            }
        }
    }

    private void showAccountList() {
        accountListDialog = new AccountListDialog(activity);
        accountDialog = accountListDialog.showDialog(activity);
        // Accounts are set after showDialog because the dialog's list view only exists once the
        // dialog has been shown.
        accountListDialog.setAccounts(Arrays.asList(accounts));
        accountListDialog.setListener(this);
    }

    private void loginWithAccount(final QihooAccount account) {
        // Ignores taps while a login is in progress.
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(activity, 1, null);
        // 取token 并立即使用
        refreshUser = new RefreshUser(activity, ClientAuthKey.getInstance(), new IRefreshListener() {

            @Override
            public void onRefreshSuccess(UserTokenInfo tokenInfo) {
                if (tokenInfo == null) {
                    // closeLoading also clears loggingIn, so another account can be tried.
                    closeLoading();
                } else {
                    CloseDialogUtil.closeDialogsOnCallback(activity, accountDialog);
                    // Created once and then reused, because onActivityResult forwards results to
                    // this same interceptor.
                    if (loginResultInterceptor == null) {
                        loginResultInterceptor = new LoginResultInterceptor(activity, SsoAccountLogin.this);
                    }
                    loginResultInterceptor.dealLoginResult(tokenInfo);
                }
            }

            @Override
            public void onRefreshError(int errorType, int errorCode, String errorMessage) {
                closeLoading();
                ToastManager.getInstance().showToast(activity, ErrorMessageManager.getErrorMessage(activity, errorType, errorCode, errorMessage));
            }

            @Override
            public void onInvalidQT(int errorType, int errorCode, String errorMessage) {
                // The stored tokens were rejected, so the account is dropped from the dialog, and
                // the dialog closes once no accounts remain.
                loggingIn = false;
                closeLoading();
                ToastManager.getInstance().showToast(activity, errorMessage);

                accountListDialog.removeAccount(account);

                if (accountListDialog.isAccountListEmpty()) {
                    CloseDialogUtil.closeDialogsOnCallback(activity, accountDialog);
                }
            }

            @Override
            public void onInvalidQT(String errorMessage) {
            }
        });
        refreshUser.setSsoTag(ssoTag);
        refreshUser.setGetUserInfoScene("sso_login");
        // Refreshes with the account's stored mQ and mT values, the chosen icon size and the info
        // fields.
        refreshUser.refresh(account.mAccount, account.mQ, account.mT, headIconSize, userInfoFields);
    }

    @Override
    public void showLoading() {
        loggingIn = true;
        mLoginingDialog = LoadingDialogManager.getInstance().showDoingDialog(activity, 1, null);
    }

    @Override
    public void closeLoading() {
        loggingIn = false;
        CloseDialogUtil.closeDialogsOnCallback(activity, mLoginingDialog);
    }

    @Override
    public void onSuccess(UserTokenInfo user) {
        // If the proxy listener handles the success, nothing else runs; otherwise the account is
        // attached through the SSO API and the activity is told of the login.
        closeLoading();
        if (proxyListener != null) {
            if (proxyListener.handleLoginSuccess(activity, user)) {
                return;
            }
        }
        if (ssoApi != null) {
            ssoApi.attachAccount(user.toQihooAccount());
        }
        activity.handleLoginSuccess(user);
    }

    @Override
    public void onCancel(UserTokenInfo user) {
        // A cancelled login goes back to polling for saved accounts.
        startAccountPolling();
    }

    @Override
    public void onError(int errorType, int errorCode, String errorMessage, JSONObject errorExt) {
        // An error the proxy handles is not shown here; otherwise polling restarts and the error
        // message is shown as a toast.
        if (proxyListener != null) {
            if (proxyListener.handleLoginError(errorType, errorCode, errorMessage)) {
                return;
            }
        }
        startAccountPolling();
        ToastManager.getInstance().showToast(activity, ErrorMessageManager.getErrorMessage(activity, errorType, errorCode, errorMessage));
    }

    @Override
    public void toWebView(Bundle args, int requestCode) {
        activity.showViewWithResult("qihoo_account_web_view", args, requestCode);
    }

    @Override
    public void onClick(QihooAccount account) {
        loginWithAccount(account);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginResultInterceptor != null) {
            loginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onDestroy() {
        // destroyed is set before the interrupt so the polling thread sees it when woken from its
        // sleep. The interrupt and the API shutdown each swallow their exceptions, so the dialogs
        // are still closed.
        destroyed = true;
        try {
            if (loginThread != null) {
                loginThread.interrupt();
            }
        } catch (Exception e) {
        }
        try {
            if (ssoApi != null) {
                ssoApi.destory();
            }
        } catch (Exception e) {
        }
        closeLoading();
        CloseDialogUtil.closeDialogsOnDestroy(accountDialog);
    }
}
