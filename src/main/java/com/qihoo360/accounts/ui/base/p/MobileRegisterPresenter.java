/*
 * Drives registration of a new account by phone number and SMS code. sendSms validates the number
 * and any captcha, then asks the server for an SMS code; failures request a captcha image, and
 * success registers an inbox observer that fills in the code. submitRegister validates the form,
 * lets CheckPwd approve the password, and only then calls startRegister, whose listener saves
 * last-login data and hands the token to the callback listener or the activity. The flags
 * sendingSms, captchaRequesting and registering block repeat requests until a callback or a
 * loading-dialog timeout clears them. onCreate must run before onResume, because the actions wired
 * in onResume use the args it stores.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.DownSmsRegister;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.IMobileRegisterView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

/**
 * 手机短信注册
 */
public class MobileRegisterPresenter extends AbsBasePresenter<IMobileRegisterView> {

    /**
     * Built on the first send and reused afterwards, so every send reports to sendSmsCodeListener.
     */
    private SendSmsCode sendSmsCode;
    /**
     * Replaced after each successful send and unregistered in onDestroy, so at most one observer
     * fills the code field.
     */
    private DxInboxContentObserver smsContentObserver;

    /**
     * countryCode and phoneNumber are read from the view when registration is submitted, and
     * startRegister and onRegSuccess use them later.
     */
    private String countryCode;
    private String phoneNumber;
    /**
     * Token returned by a successful send. While it is set, a resend to the same target uses it
     * instead of a captcha.
     */
    private String smsToken;
    private PhoneLastLoginSaver phoneLastLoginSaver;
    private LastLoginCountrySaver lastLoginCountrySaver;
    /**
     * Non-null while a captcha image is shown. Its sc value must go with the next send. It is
     * cleared after a successful send or a failed decode.
     */
    private CaptchaData captchaData = null;
    private Country selectedCountry;
    private IAccountListener accountListener;
    private String headIconSize;
    private String userInfoFields;
    private Bundle args;
    private boolean supportOverseaType;

    private AccountCustomDialog smsLoadingDialog;
    private AccountCustomDialog registerLoadingDialog;
    private Dialog errorDialog;

    private boolean sendingSms = false;
    private boolean captchaRequesting = false;
    /**
     * Country code plus number of the last send. It is compared on each send so that a token
     * issued for another number is dropped.
     */
    private String lastSendTarget = "";
    private boolean registering = false;
    /**
     * By default, optional leading whitespace followed by exactly 11 digits. It is replaced by the
     * pattern of a restored or chosen country.
     */
    private String phonePattern = "\\s*[0-9]{11}";
    private DownSmsRegister downSmsRegister;

    //添加从邮箱跳过来的手机注册的标志位
    private boolean registerSmsFromEmail = false;

    /**
     * False hides the link to the email registration view.
     */
    private boolean showEmailRegister = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same bundle is later passed to the email register view and extended with auto-login
        // values for the SMS login view.
        args = savedInstanceState;

        // 获取业务代码设置的回调listener
        try {
            // A missing entry or a value of the wrong type leaves the listener null, so each later
            // use checks for null.
            accountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }

        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            // "s" is the fallback size when the caller gives none.
            headIconSize = "s";
        }

        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        phoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        lastLoginCountrySaver = new LastLoginCountrySaver(mActivity);

        supportOverseaType = savedInstanceState.getBoolean("support_oversea_type", false);

        mView.showCountrySelectView(supportOverseaType);
        // The low byte decides the email link. The default 0xff00 gives 0x00, so the link stays
        // visible; a value such as 0x0001 gives 1 and hides it.
        int mAddEmail = savedInstanceState.getInt("add_email", 0xff00);
        int emailRegisterAdd = mAddEmail & 0xff;
        if (emailRegisterAdd != 0) {
            showEmailRegister = false;
        }

        //得到从邮箱注册页面跳转回来的标志位
        registerSmsFromEmail = savedInstanceState.getBoolean("qihoo_account_register_sms_from_email", false);

        //默认显示上次选中的国家
        if (!TextUtils.isEmpty(lastLoginCountrySaver.getData())) {
            // Only the saved country code is known here, so the name is empty and a generic
            // pattern of 5 to 15 digits replaces the 11-digit default.
            selectedCountry = new Country("", lastLoginCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
            mView.updateSelectedCountryInfo(selectedCountry.getCountryCode(), selectedCountry.getCountryName());
            phonePattern = selectedCountry.getPattern();
        }

    }


    //生成带有“从邮箱注册页面跳转过来”标志位的参数
    public static Bundle generateArgs(boolean registerSmsFromEmail) {
        // The bundle holds only the flag that onCreate reads back under the same key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("qihoo_account_register_sms_from_email", registerSmsFromEmail);
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view actions are set again on every resume. Each one only forwards to a method of
        // this presenter.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code must match the case handled in onActivityResult.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
        mView.setRegisterAction(new UserActionCallback() {
            @Override
            public void call() {
                submitRegister();
            }
        });
        mView.showEmailRegisterLink(showEmailRegister, new UserActionCallback() {
            @Override
            public void call() {
                // Passes the stored args on, so the email view receives the same listener and
                // options.
                showView("qihoo_account_email_register", args);
            }
        });
    }


    /**
     * 发送验证码
     */
    private void sendSms() {
        KeyboardUtil.hideSoftInput(mActivity);

        // Returns before any request when the view is gone or a send is already running.
        if (mView == null) return;
        // 发送中忽略
        if (sendingSms) return;

        String phoneNum = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNum, phonePattern)) return;

        // The captcha text is read only while an image is shown. sc is sent only when that text is
        // non-empty, so without a captcha both values stay "".
        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        String sc = captchaData != null && !TextUtils.isEmpty(captcha) ? captchaData.sc : "";
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) return;

        // The flag is set before the dialog appears. Each send callback and the dialog timeout
        // clear it again.
        sendingSms = true;
        smsLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, sendTimeoutListener);
        if (sendSmsCode == null) {
            sendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("2")
                    .smsScene("2")
                    .listener(sendSmsCodeListener)
                    .build();
        }
        // Country code and number are joined into one target, for example "+86" and an 11-digit
        // number. A change in either one makes the target differ from lastSendTarget and clears
        // the token.
        String currentSendTarget = mView.getCountryCode() + phoneNum;
        if (!currentSendTarget.equals(lastSendTarget)) {
            lastSendTarget = currentSendTarget;
            smsToken = null;
        }
        // A reused token skips the captcha path; otherwise sc and the typed captcha go with the
        // request.
        if (smsToken != null) {
            sendSmsCode.send(currentSendTarget, smsToken);
        } else {
            sendSmsCode.send(currentSendTarget, sc, captcha);
        }
    }

    private void registerSmsObserver() {
        // The previous observer is removed before a new one is made, so repeated sends never leave
        // two observers filling the field.
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);
        smsContentObserver = SmsObserverUtil.getSmsContent(
                mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {
                    @Override
                    public void fillSmsCode(String smsCode) {
                        if (mView != null) {
                            mView.fillSmsCodeET(smsCode);
                        }
                    }
                });
        // The countdown starts only after a confirmed send, never on failure.
        mView.showSendSmsCountDown120s();
    }

    private final AccountCustomDialog.ITimeoutListener sendTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Only the flag and the dialog are reset. A reply that arrives later still reaches
            // sendSmsCodeListener.
            sendingSms = false;
            dialog.dismiss();
        }
    };

    private final ISendSmsCodeListener sendSmsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo resultInfo) {
            sendingSms = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_sms_send_success));
            // vt is kept as the resend token, and the captcha is dropped because the send has
            // passed.
            smsToken = resultInfo.vt;
            captchaData = null;
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int type, int code, String message) {
            sendingSms = false;
            closeSendDialog();
            // For errors that are not network errors, a captcha is requested as well as shown in
            // the error message.
            if (!ErrorMessageManager.isNetErrorCode(code)) {
                requestCaptcha();
            }
            handleSmsError(type, code, message);
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sendingSms = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sendingSms = false;
            closeSendDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
        }

    };

    private final void requestCaptcha() {
        // Ignores taps on the image and repeated failures while a request is already pending. Both
        // captcha callbacks clear the flag.
        if (captchaRequesting) return;
        captchaRequesting = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    private final void showCaptcha(CaptchaData result) {
        // Stored before decoding so sendSms sees a captcha as required; the catch resets it if the
        // image can't be shown.
        captchaData = result;
        byte[] bytes = result.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Tags the bitmap with a density of 240 dpi, so the view scales it relative to the
            // screen density.
            bitmap.setDensity(240);
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            // decodeByteArray returns null on bad data, and setDensity then throws. Clearing
            // captchaData here lets sends go ahead without a captcha.
            captchaData = null;
        }
    }

    private final void showCaptchaError(int error) {
        // The error is turned into text through ErrorMessageManager with the fixed type 10002.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, error, ""));
    }

    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData result) {
            captchaRequesting = false;
            showCaptcha(result);
        }

        @Override
        public void onCaptchaError(int error) {
            captchaRequesting = false;
            showCaptchaError(error);
        }
    };

    private void closeSendDialog() {
        // Closes the SMS loading dialog from a callback path, which runs on success, on every
        // error and when a captcha is needed.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, smsLoadingDialog);
    }


    /**
     * 提交注册请求
     */
    private void submitRegister() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) return;
        //注册中忽略
        if (registering) return;

        //先检查是否已同意协议
        if (!mView.isProtocolChecked()) {
            // Without protocol consent nothing is validated or sent; the message comes from type
            // 10002 and code 201010.
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, 201010, ""));
            return;
        }

        // The values are captured before validation, and startRegister and onRegSuccess use them
        // after the asynchronous steps.
        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();

        //检查手机号码是否合法
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) return;

        // The captcha is only checked for format here. Registration does not send it.
        if (mView.isCaptchaVisiable()) {
            String captcha = "";
            if (captchaData != null) {
                captcha = mView.getCaptcha();
            }
            if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }
        String smsCode = mView.getSmsCode();
        //检查验证码是否合理
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) return;
        String pwd = mView.getNewPassword();
        //检查密码合理性
        if (!PasswordCheckUtil.isPasswordValid(mActivity, pwd)) return;

        // The flag stays set through CheckPwd and DownSmsRegister. Only their callbacks or the
        // dialog timeout reset it.
        registering = true;
        registerLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 2, registerTimeoutListener);

        // Registration starts only from onSuccess. On error the flag and dialog are reset here,
        // because startRegister is never reached.
        CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
            @Override
            public void onSuccess() {
                startRegister();
            }

            @Override
            public void onError(int type, int code, String message) {
                registering = false;
                closeRegisterDialog();
                ToastManager.getInstance().showToast(mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, type, code, message));
            }
        });
        // Reads number and password from the view again instead of the captured fields.
        checkPwd.check(mView.getPhoneNumber(), mView.getNewPassword());
    }

    private final AccountCustomDialog.ITimeoutListener registerTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // Frees the submit button. A reply that arrives later still runs registerListener.
            dialog.dismiss();
            registering = false;
        }
    };

    private void startRegister() {
        // Created once with registerListener. The target uses the captured country code and
        // number, but the password and SMS code are read from the view at this moment.
        if (downSmsRegister == null) {
            downSmsRegister = new DownSmsRegister(mActivity, ClientAuthKey.getInstance(), registerListener);
        }
        if (downSmsRegister != null)
            downSmsRegister.register(countryCode + phoneNumber, mView.getNewPassword(), mView.getSmsCode(), headIconSize, userInfoFields);
    }

    private void handleSmsError(int type, int code, String message) {
        // Only code 1106 opens a dialog instead of a toast; it offers to continue with SMS login
        // for the same number.
        if (code == 1106) {
            // Builds the hint from the number currently in the view, not from the last send
            // target.
            CharSequence charSequence = buildAccountHint(mView.getCountryCode() + mView.getPhoneNumber());
            errorDialog = ErrorDialogManager.getInstance().showEmphaticContentErrorDialog(mActivity, new ErrorDialogManager.ErrorDialogOnClickListener() {
                @Override
                public void onClick(Dialog dialog, int id) {
                    // Close and cancel only dismiss the dialog. OK closes it and opens the SMS
                    // login view with the number and country.
                    if (id == R.id.qihoo_accounts_dialog_close || id == R.id.qihoo_accounts_dialog_cancel) {
                        dialog.dismiss();
                    } else if (id == R.id.qihoo_accounts_dialog_ok) {
                        //跳转到手机短信登录页面
                        CloseDialogUtil.closeDialogsOnCallback(mActivity, errorDialog);
                        // No country was restored or chosen, so the default country is used to
                        // build the login bundle.
                        if (selectedCountry == null) {
                            selectedCountry = CountrySelectUtil.getDefaultCountry(mActivity);
                        }
                        Bundle autoLoginArgs = SmsPhoneLoginPresenter.generateAutoLoginBundle(mView.getPhoneNumber(), selectedCountry);
                        // putAll adds the auto-login values to the shared args, so any later view
                        // opened with args also receives them.
                        args.putAll(autoLoginArgs);
                        showView("qihoo_account_sms_phone_login_view", args, true);
                    }
                }
            }, 2, type,
                    201013, charSequence);
        } else {
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, type, code, message));
        }
    }

    private CharSequence buildAccountHint(String phoneNumber) {

        // The colour span covers the whole number, from 0 to its length.
        SpannableString contentSpan = new SpannableString(phoneNumber);
        contentSpan.setSpan(new ForegroundColorSpan(mView.getRegisterAccountColor()), 0, phoneNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder span = new SpannableStringBuilder();
        // Order of the text: first prompt, coloured number, then two trailing resource strings.
        span.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        span.append(contentSpan);
        span.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_default_last));
        span.append(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_reg_message_prompt_last));


        return span;
    }

    private final IRegisterListener registerListener = new IRegisterListener() {

        @Override
        public void onRegSuccess(UserTokenInfo ti) {
            registering = false;
            // The token's u field is replaced by a masked form of the captured country code and
            // number.
            ti.u = MobileMaskUtil.mask(countryCode + phoneNumber);
            closeRegisterDialog();

            // The platform key depends on the country code in the view: "default_360" for "+86",
            // "PhonePwd" for any other.
            if (mView.getCountryCode().equals("+86")) {
                new LastLoginPlatformSaver(mActivity).saveData("default_360");
            } else {
                new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
            }

            if (phoneLastLoginSaver != null) {
                // Saves the number from the view together with selectedCountry, which may still be
                // null if no country was chosen or restored.
                phoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), selectedCountry));
            }

            // A callback listener that returns true takes over; otherwise the activity receives
            // the token.
            if (accountListener != null) {
                if (accountListener.handleRegisterSuccess(mActivity, ti)) {
                    return;
                }
            }
            mActivity.handleRegisterSuccess(ti);
        }

        @Override
        public void onRegError(int type, int code, String message) {
            registering = false;
            closeRegisterDialog();
            // The toast is shown before the listener is asked, so it appears even when the
            // listener handles the error.
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, code, message));
            if (accountListener != null) {
                if (accountListener.handleRegisterError(type, code, message)) {
                    return;
                }
            }
        }

        @Override
        public void onRegNeedCaptcha() {
            // These cases only reset the flag and close the dialog. No captcha is requested on the
            // register path.
            registering = false;
            closeRegisterDialog();
        }

        @Override
        public void onRegWrongCaptcha(int type, int code, String message) {
            registering = false;
            closeRegisterDialog();
        }
    };

    private final void closeRegisterDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, registerLoadingDialog);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 17 is handled, and only with RESULT_OK. Cancelling leaves the
            // country and pattern unchanged.
            case 17:// 选择国际地区的响应
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen Country arrives under the "data" extra. Its pattern replaces the
                    // phone pattern for later checks.
                    Country country = data.getParcelableExtra("data");
                    selectedCountry = country;
                    mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                    phonePattern = country.getPattern();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed and the SMS observer and countdown timer are released before the base
        // class is torn down.
        CloseDialogUtil.closeDialogsOnDestroy(smsLoadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(registerLoadingDialog);

        //回收短信注册发送短信的监听器，释放引用
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);

        SmsObserverUtil.clearCountDownTimer();

        CloseDialogUtil.closeDialogsOnDestroy(errorDialog);
        super.onDestroy();
    }

}
