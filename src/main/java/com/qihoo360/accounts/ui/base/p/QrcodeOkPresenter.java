/*
 * Handles the confirmation step after a QR code is scanned. initData pulls the code, account,
 * display name and callbacks from the arguments, and parses the code's parameters only when the
 * code validates. notifyQrcodeScaned reports the scan to the server and sends each error number to
 * a view state, while doQrcodeLogin confirms the login. Both go through sendRpc, which reads the
 * account and the parsed parameters. Each outcome finishes the activity with RESULT_OK,
 * RESULT_AUTH_ERROR, RESULT_RE_SCAN_QRCODE or RESULT_CANCELED for the caller. When the login or
 * bind-phone page returns, onActivityResult replaces the account and reports the scan again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.QrcodeScanUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IQrcodeOKView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class QrcodeOkPresenter {
    public static final int RESULT_NEED_LOGIN = 2;
    public static final int RESULT_RE_SCAN_QRCODE = 3;
    public static final int RESULT_AUTH_ERROR = 4;
    public static final int RESULT_LACK_USER_INFO = 5;

    private Activity activity;
    private IQrcodeOKView view;

    private String qrcode;
    private Map<String, String> qrcodeParams;
    private QihooAccount account;
    private String showName;
    private IAccountListener listener;
    private BindMobileActionCallback bindMobileCallback;

    /**
     * Passed to the login and bind-phone pages and matched again in onActivityResult to tell their
     * results apart.
     */
    private final int loginRequestCode = 10;
    private final int bindPhoneRequestCode = 11;

    /**
     * Blocks repeated confirmation taps. Only the dialog timeout clears it, because success and
     * error both finish the activity.
     */
    private boolean loggingIn = false;

    private AccountCustomDialog loadingDialog;

    public QrcodeOkPresenter(IQrcodeOKView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void initData(Bundle args) {
        this.qrcode = args.getString("_quc_accounts_qr_code");
        this.account = (QihooAccount) args
                .getParcelable("_quc_accounts_info");
        this.showName = args.getString("_quc_accounts_show_name");

        if (QrcodeScanUtil.isValidateQrcode(qrcode)) {
            qrcodeParams = QrcodeScanUtil.parseParameters(qrcode);
        }

        try {
            // A missing or wrong-typed listener leaves this null instead of failing setup.
            listener = (IAccountListener) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            listener = null;
        }

        try {
            bindMobileCallback = (BindMobileActionCallback) args
                    .getSerializable("qihoo_account_bind_mobile_callback");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUserNameStr() {
        view.showUserInfo(showName, account);
    }

    public void notifyQrcodeScaned() {
        // With no account the request cannot carry the QID and cookies, so the user is sent to log
        // in first. The login result returns through onActivityResult, which calls this method
        // again.
        if (account == null) {
            view.showNotLoginView(loginCallback);
            return;
        }

        view.showLoading();
        sendRpc("CommonAccount.scanQrcodeOK", new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                view.showOathView(showName, account);
            }

            @Override
            public void onRpcError(int rpcCode, int errno, String error,
                                   RpcResponseInfo responseInfo) {
                // The error number picks the page. 1020202 or 1020203 offer a rescan, 1042 asks
                // for login, and 1020205 asks to bind a phone with the server's message. Anything
                // else shows the message with a rescan option, using a local string instead when
                // errno is 20100.
                if (errno == 1020202
                        || errno == 1020203) {
                    view.showQrcodeExpire(rescanCallback);
                } else if (errno == 1042) {
                    view.showNotLoginView(loginCallback);
                } else if (errno == 1020205) {
                    view.showLackUserInfoView(error, bindPhoneCallback);
                } else {
                    String msg = error;
                    if (errno == 20100) {
                        msg = ResourceReadUtils.getString(activity,
                                R.string.qihoo_accounts_dialog_error_http_error);
                    }

                    view.showOtherErrorPage(msg, rescanCallback);
                }
            }

        });
    }

    /**
     * Each callback is handed to the view and runs when the user acts on the page it shows.
     */
    UserActionCallback loginCallback = new UserActionCallback() {

        @Override
        public void call() {
            view.toLoginPage(listener, loginRequestCode);
        }
    };

    UserActionCallback rescanCallback = new UserActionCallback() {

        @Override
        public void call() {
            // Finishing with this code tells the caller to start a new scan.
            activity.setResult(RESULT_RE_SCAN_QRCODE);
            activity.finish();
        }
    };

    UserActionCallback bindPhoneCallback = new UserActionCallback() {

        @Override
        public void call() {
            view.toBindPhonePage(account, bindMobileCallback, bindPhoneRequestCode);
        }
    };

    public void doQrcodeLogin() {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        // If no reply arrives before the timeout, the listener below dismisses the dialog and
        // allows another attempt.
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(activity,
                10, timeoutListener);

        sendRpc("CommonAccount.upLoginQrcodeInfo", new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                closeLoadingDialog();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onRpcError(int rpcCode, int errno, String error,
                                   RpcResponseInfo responseInfo) {
                closeLoadingDialog();
                ToastManager.getInstance().showToast(
                        activity,
                        ErrorMessageManager.getErrorMessage(activity, rpcCode, errno,
                                error));
                // On failure the toast explains the error, and the activity still closes.
                activity.setResult(RESULT_AUTH_ERROR);
                activity.finish();
            }

        });
    }

    private final AccountCustomDialog.ITimeoutListener timeoutListener
            = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(
                Dialog dialog) {
            dialog.dismiss();
            loggingIn = false;
        }
    };

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(activity, loadingDialog);
    }

    private void sendRpc(String method, IQucRpcListener listener) {
        // Both calls send the same identity: the QID and the code's "data" parameter as request
        // fields, and the account's Q and T values as cookies.
        QucRpc rpc = new QucRpc(activity, ClientAuthKey.getInstance(), listener);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qid", account.mQID);
        params.put("code", qrcodeParams.get("data"));

        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("Q", account.mQ);
        cookie.put("T", account.mT);

        rpc.request(method, params, cookie, null,
                CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    public void cancelLogin() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
    }

    /**
     * The login page must return RESULT_OK with the account under "data". The bind-phone page must
     * return result 2834 with it under "qihoo_account_user_info". Either way the scan is reported
     * again with the new account, and any other result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();
            account = (QihooAccount) bundle.get("data");
            notifyQrcodeScaned();

        } else if (requestCode == bindPhoneRequestCode
                && resultCode == 2834) {

            Bundle bundle = data.getExtras();
            account = (QihooAccount) bundle.get("qihoo_account_user_info");
            notifyQrcodeScaned();
        }
    }
}
