/*
 * Sends an activation email for a newly registered email account and guides the user through
 * activating it. onCreate schedules the send after 400 ms. onResume shows the stored email name
 * and wires the activate action to open that mailbox's web page and then a dialog. The dialog's
 * buttons close it, resend the email, or open the login view with the stored name and password set
 * to auto-login. The sendingEmail flag allows one request at a time; it is cleared by either
 * listener outcome or by the loading dialog's timeout.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.SendActiveEmail;
import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IRegisterEmailActiveView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class RegisterEmailActivePresenter extends AbsBasePresenter<IRegisterEmailActiveView>
        implements ErrorDialogManager.ErrorDialogOnClickListener {

    public static final int ERROR_CODE_SEND_ACTIVE_EMAIL_LIMIT = 1020801;

    private AccountCustomDialog loadingDialog;
    private Dialog errorDialog;
    private String emailUrl;
    private boolean sendingEmail;
    private Handler handler;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        handler = new Handler();
        // onDestroy removes this pending runnable, so a page closed within 400 ms never sends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendActiveEmail();
            }
        }, 400);
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.setEmail(EmailActiveHelper.getEmailName(mActivity));
        mView.setActiveAction(new UserActionCallback() {

            @Override
            public void call() {
                openActiveEmail();
            }
        });
    }

    private void openActiveEmail() {
        emailUrl = EmailActiveHelper.getEmailUrl(mActivity);
        EmailActiveHelper.openEmailUrl(mActivity, emailUrl);
        // The dialog is shown right after the mail page is opened, so it is already up when the
        // user returns.
        showErrorDialog2();
    }

    private void showErrorDialog2() {
        errorDialog = ErrorDialogManager.getInstance().showErrorDialog(mActivity, this,
                6,
                10002,
                20108,
                "");
    }

    private final void sendActiveEmail() {
        if (sendingEmail) {
            return;
        }
        sendingEmail = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, timeoutListener);
        new SendActiveEmail(mActivity, ClientAuthKey.getInstance(),
                sendEmailListener).request(EmailActiveHelper.getEmailName(mActivity), "");
    }

    private final void closeErrorDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, errorDialog);
    }

    private final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    public final void closeDialogsOnDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(errorDialog);
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        closeDialogsOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(Dialog dialog, int id) {
        if (id == R.id.qihoo_accounts_dialog_close) {
            closeErrorDialog();
        } else if (id == R.id.qihoo_accounts_dialog_cancel) {
            closeErrorDialog();
            // The error dialog is closed before resending so the new loading dialog is not stacked
            // on it; a send still in flight makes this a no-op.
            sendActiveEmail();
        } else if (id == R.id.qihoo_accounts_dialog_ok) {
            closeErrorDialog();

            // The bundle is built before the stored name and password are cleared, so the
            // auto-login still receives them.
            showView("qihoo_account_login_view",
                    QihooAccountLoginPresenter.generateAutoLoginBundle(EmailActiveHelper.getEmailName(mActivity),
                            EmailActiveHelper.getEmailPwd(mActivity)), true);

            EmailActiveHelper.setEmailName(mActivity, "");
            EmailActiveHelper.setEmailPwd(mActivity, "");
        }
    }

    private final AccountCustomDialog.ITimeoutListener timeoutListener
            = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(
                Dialog dialog) {
            dialog.dismiss();
            sendingEmail = false;
        }
    };

    private final ISendActiveEmailListener sendEmailListener
            = new ISendActiveEmailListener() {

        @Override
        public void onSendActiveEmail() {
            sendingEmail = false;
            closeLoadingDialog();
        }

        @Override
        public void onSendActiveEmailError(int rpcCode, int errno, String error) {
            sendingEmail = false;
            closeLoadingDialog();
            // At the send limit no dialog offers a resend, but the toast below is shown for every
            // error.
            if (errno != ERROR_CODE_SEND_ACTIVE_EMAIL_LIMIT) {
                showErrorDialog2();
            }

            ToastManager.getInstance().showToast(
                    mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, rpcCode, errno,
                            error));
        }
    };

}
