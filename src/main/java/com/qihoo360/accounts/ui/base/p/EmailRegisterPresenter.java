/*
 * Drives the email registration form. onResume wires the register and mobile-register actions.
 * submitRegister checks the protocol box, email, captcha (only when one is shown) and password,
 * then shows a loading dialog and runs a password check against the email. Only if that check
 * succeeds does it send the email registration, either with or without email activation. The
 * registerListener callbacks clear the shared registering flag and close the dialog. They then
 * finish through the account listener or the activity, fetch a fresh captcha, show an error dialog
 * or toast, or move to the activation view. The args bundle from onCreate is reused when
 * navigating to other views.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.EmailRegister;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.EmailActiveHelper;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.IEmailRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class EmailRegisterPresenter extends AbsBasePresenter<IEmailRegisterView> {

    /**
     * Read from the launch bundle; if the value is missing or not an IAccountListener, the cast
     * fails or yields null, and default handling is used everywhere.
     */
    private IAccountListener accountListener;
    /**
     * Chooses between registerNeedActiveEmail and plain register in the password-check success
     * callback.
     */
    private boolean needActiveEmail = true;

    private boolean fromSms = false;

    private Bundle args;
    private Dialog errorDialog;
    private AccountCustomDialog loadingDialog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.args = bundle;

        try {
            accountListener = (IAccountListener) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }

        // Only the low byte of the option matters. The default 65280 is 0xFF00, and 0xFF00 & 0xff
        // is 0, so activation stays required. An option of 0x0001 gives 1 and turns activation
        // off.
        int option = bundle.getInt("add_email_type", 65280);
        if ((option & 0xff) != 0) {
            needActiveEmail = false;
        }

        fromSms = bundle.getBoolean("qihoo_account_register_email_from_sms", false);
    }

    /**
     * Builds arguments for callers with only the flag, under the same key that onCreate reads.
     */
    public static Bundle generateArgs(boolean fromSms) {
        Bundle args = new Bundle();
        args.putBoolean("qihoo_account_register_email_from_sms", fromSms);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();

        mView.setRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                submitRegister();
            }
        });

        mView.setMobileRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                // The mobile-register view receives the same bundle this presenter was created
                // with.
                showView("qihoo_account_mobile_register", args);
            }
        });
    }

    /**
     * Non-null only while a decoded captcha is on screen. submitRegister then reads, validates and
     * sends the captcha.
     */
    private CaptchaData captchaData = null;

    /**
     * Blocks overlapping captcha requests; both listener callbacks clear it, on success and on
     * error.
     */
    private boolean captchaRequesting = false;

    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaRequesting = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errno) {
            captchaRequesting = false;
            showCaptchaError(errno);
        }
    };

    private final void requestCaptcha() {
        if (captchaRequesting) {
            return;
        }

        captchaRequesting = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    private final void showCaptcha(CaptchaData captchaData) {

        // captchaData is stored before decoding and cleared below if its image fails to decode, so
        // later submits send a captcha only when one was shown.
        this.captchaData = captchaData;

        // BitmapFactory.decodeByteArray returns null for undecodable bytes, so setDensity then
        // throws. The catch below clears captchaData, and no captcha is shown.
        byte[] bytes = captchaData.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap captchaBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            captchaBmp.setDensity(DisplayMetrics.DENSITY_HIGH);

            // The refresh callback goes through requestCaptcha, so taps while a request is pending
            // are ignored.
            mView.showCaptcha(captchaBmp, new UserActionCallback() {

                @Override
                public void call() {
                    requestCaptcha();
                }
            });

        } catch (Throwable e) {
            this.captchaData = null;
        }
    }

    private final void showCaptchaError(int errno) {
        // Captcha failures are reported under the fixed first code 10002, with the server errno as
        // the second code.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, errno, ""));
    }

    private void submitRegister() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) {
            return;
        }

        // Set only after every check below passes, so a second tap during an in-flight request
        // does nothing. A failed check returns without touching it.
        if (registering) {
            return;
        }

        // 没有勾选服务协议条款
        if (!mView.isProtocolChecked()) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, 10002, 201010, ""));
            return;
        }

        final String email = mView.getEmail();

        // 注册的邮箱账号不合法
        if (!AccountCheckUtil.isEmailValid(mActivity, email)) {
            return;
        }

        // If no captcha is shown, both values are empty strings. If a captcha is shown but its
        // field is empty, sc stays empty too.
        final String captcha = captchaData != null ? mView.getCaptcha() : "";
        final String sc = captchaData != null && !TextUtils.isEmpty(captcha) ? captchaData.sc : "";

        // 验证码不合法
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        final String password = mView.getNewPassword();
        // 密码不合法
        if (!PasswordCheckUtil.isPasswordValid(mActivity, password)) {
            return;
        }

        registering = true;
        // The timeout listener dismisses this dialog and clears registering, so the form can be
        // submitted again.
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 2, timeoutListener);
        // Registration is sent only from onSuccess. A failed password check clears the flag,
        // closes the dialog and shows a toast without contacting the register endpoint.
        CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {

            @Override
            public void onSuccess() {
                EmailRegister register = new EmailRegister(mActivity, ClientAuthKey.getInstance(), registerListener);

                if (needActiveEmail) {
                    register.registerNeedActiveEmail(email, password, sc, captcha);
                } else {
                    // 无需邮箱认证
                    register.register(email, password, sc, captcha);
                }
            }

            @Override
            public void onError(int errno, int eno, String eMsg) {
                registering = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, eno, eMsg));
            }

        });
        checkPwd.check(email, password);
    }

    private boolean registering = false;

    /**
     * Each callback clears registering and closes the loading dialog before doing anything else,
     * so the form can be retried whatever the outcome.
     */
    private final IEmailRegisterListener registerListener = new IEmailRegisterListener() {

        @Override
        public void onRegSuccess(UserTokenInfo info) {
            registering = false;

            // 保存最近一次的登录平台
            LastLoginPlatformSaver tokenSaver = new LastLoginPlatformSaver(mActivity);
            tokenSaver.saveData("default_360");

            closeLoadingDialog();

            // A listener returning true takes over the success; otherwise the activity handles the
            // token info.
            if (accountListener != null && accountListener.handleRegisterSuccess(mActivity, info)) {
                return;
            }

            mActivity.handleRegisterSuccess(info);
        }

        @Override
        public void onRegError(int errno, int eno, String eMsg) {
            registering = false;

            closeLoadingDialog();

            // Network errors keep the current captcha. Any other error first fetches a new one,
            // then goes on to the shared error handling.
            if (!ErrorMessageManager.isNetErrorCode(eno)) {
                // 注册失败请求验证码
                requestCaptcha();
            }

            handleRegisterError(errno, eno, eMsg);
        }

        @Override
        public void onRegNeedCaptcha() {
            registering = false;

            closeLoadingDialog();

            requestCaptcha();
        }

        @Override
        public void onRegWrongCaptcha(int errno, int eno, String eMsg) {
            registering = false;

            closeLoadingDialog();

            // 验证码错误要刷新
            requestCaptcha();

            // A wrong captcha with an empty message only refreshes the image and shows no toast.
            if (!TextUtils.isEmpty(eMsg)) {
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, eno, eMsg));
            }
        }

        @Override
        public void onRegSuccess(String emailUrl) {
            if (TextUtils.isEmpty(emailUrl)) {
                String email=mView.getEmail();
                emailUrl="http://mail."+email.substring(email.indexOf("@")+1,email.length());
            }
            EmailActiveHelper.setEmailUrl(mActivity, emailUrl);

            registering = false;
            closeLoadingDialog();
            // showActiveView stores the entered email and password in EmailActiveHelper before
            // opening the activation view with no arguments.
            showActiveView();
        }
    };

    private void handleRegisterError(int errno, int eno, String eMsg) {

        // The listener is asked first, so it can suppress the dialog or toast. It receives 201014,
        // not the server's code 1037.
        if (accountListener != null && accountListener.handleRegisterError(errno, eno == 1037 ? 201014 : eno, eMsg)) {
            return;
        }

        // Code 1037 is rewritten to 201014 before the dialog is built.
        if (eno == 1037) {

            eno = 201014;
            // The dialog text embeds the entered email in the view's highlight color; see
            // buildEmailHighlight.
            CharSequence message = buildEmailHighlight(mView.getEmail());

            errorDialog = ErrorDialogManager.getInstance().showEmphaticContentErrorDialog(mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {

                @Override
                public void onClick(Dialog dialog, int viewId) {
                    // Cancel and close only dismiss. Ok closes the dialog and opens the login view
                    // pre-filled for auto-login.
                    if (viewId == R.id.qihoo_accounts_dialog_cancel || viewId == R.id.qihoo_accounts_dialog_close) {
                        dialog.dismiss();
                    } else if (viewId == R.id.qihoo_accounts_dialog_ok) {
                        // 确认
                        CloseDialogUtil.closeDialogsOnCallback(mActivity, errorDialog);
                        // The auto-login values are merged into args, and showView receives the
                        // merged args.
                        Bundle b = QihooAccountLoginPresenter.generateAutoLoginBundle(mView.getEmail(), mView.getNewPassword());
                        args.putAll(b);
                        showView("qihoo_account_login_view", args ,true);
                    }
                }

            }, 2, errno, eno, message);
        } else {
            // Every code other than 1037 is shown as a toast built from the original errno, eno
            // and message.
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, eno, eMsg));
        }

    }

    /**
     * Colors the whole email, then joins the first resource string, the colored email and two
     * trailing resource strings, in that order.
     */
    private CharSequence buildEmailHighlight(String email) {
        SpannableString highLightText = new SpannableString(email);
        highLightText.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0, email.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder alertMessage = new SpannableStringBuilder();
        alertMessage
                .append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_email_message_default_first));
        alertMessage.append(highLightText);
        alertMessage.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        alertMessage.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));

        return alertMessage;
    }

    private final void showActiveView() {
        EmailActiveHelper.setEmailName(mActivity, mView.getEmail());
        EmailActiveHelper.setEmailPwd(mActivity, mView.getNewPassword());
        showView("qihoo_account_register_email_active", null);
    }

    // dialog使用
    private final AccountCustomDialog.ITimeoutListener timeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // 超时，直接取消
            dialog.dismiss();
            registering = false;
        }
    };

    private final void closeLoadingDialog() {
        // Callback paths close the dialog through the activity; onDestroy uses the separate
        // destroy variant without it.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    @Override
    public void onDestroy() {
        // Both the loading dialog and any error dialog are closed before the base class tears
        // down.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(errorDialog);

        super.onDestroy();
    }
}
