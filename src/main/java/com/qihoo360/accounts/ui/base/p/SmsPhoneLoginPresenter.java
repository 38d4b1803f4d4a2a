/*
 * Drives a phone login by SMS code. It reads options from the launch Bundle, wires the view's
 * country, send-code and login actions, and calls the account API through SendSmsCode, Captcha and
 * Login. Sending a code and logging in share state: once captchaData is set, the next request must
 * carry a captcha. A token from a successful send is reused for resends to the same number, and
 * busy flags block repeat taps while a request is in flight. A successful login goes through
 * LoginResultInterceptor, which calls back onSuccess, onError, showLoading or closeLoading here. A
 * chosen country comes back through onActivityResult and can change the pattern used to check
 * numbers.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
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
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneLoginView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

/**
 * 短信验证码登陆中间者
 */
public class SmsPhoneLoginPresenter
        extends AbsBasePresenter<ISmsPhoneLoginView>
        implements LoginResultInterceptor.IDealResultListener {
    /**
     * 登录回调
     */
    private IAccountListener accountListener;
    /**
     * Created on the first login success and reused after that; it also receives activity results
     * other than an accepted country selection.
     */
    private LoginResultInterceptor loginResultInterceptor;
    /**
     * When false, a country picked in the selector is still stored, but the view's country text
     * and the phone pattern stay unchanged.
     */
    private boolean supportOverseaType = false;

    /**
     * 头像大小
     */
    private String headIconSize;
    /**
     * 图片验证码返回类型
     */
    private String loginSecType;
    /**
     * 所需传回的用户信息
     */
    private String userInfoFields;
    /**
     * performLogin fills countryCode and phoneNumber, and onLoginSuccess reads them back to build
     * the masked account, so they must stay unchanged between the request and its callback.
     */
    private String countryCode;
    private String phoneNumber;

    /**
     * 发送验证码相关
     */
    private boolean sendingSms = false;
    /**
     * Non-null means the next send or login must include a captcha; showCaptcha sets it, and a
     * successful send or a failed image decode clears it.
     */
    private CaptchaData captchaData = null;
    private boolean captchaRequesting = false;
    /**
     * Token (vt) from the last successful send, reused for resends to the same number in place of
     * a captcha; cleared when the requested country code plus number changes.
     */
    private String smsToken = null;
    /**
     * Country code plus number of the last send request, used to detect that the user switched
     * numbers.
     */
    private String lastRequestedPhone = "";
    /**
     * 手机登录持久化
     */
    private PhoneLastLoginSaver phoneLastLoginSaver;
    private Country country;
    /**
     * 登录
     */
    private boolean loggingIn = false;
    private DxInboxContentObserver smsContentObserver;
    private AccountCustomDialog loginDialog = null;
    private AccountCustomDialog sendSmsDialog = null;
    private SendSmsCode sendSmsCode;
    /**
     * Default check: optional leading whitespace, then exactly 11 digits, so "13800000000" passes
     * and a 10-digit number fails. It is replaced by a country's own pattern when a country is
     * restored, passed in or selected.
     */
    private String phonePattern = "\\s*[0-9]{11}";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            // Any failure while reading or casting the callback leaves it null, and later code
            // then treats the external listener as absent.
            accountListener = (IAccountListener) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }

        // When the bundle lacks them, defaults apply: icon size "s", captcha return type "bool"
        // and a fixed list of user fields.
        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        loginSecType = bundle.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        userInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        supportOverseaType = bundle.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOverseaType);

        phoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        // The last login is restored only when the caller asks for it and the saved platform is
        // "SMS", which onSuccess writes.
        boolean haveLastLogin = bundle.getBoolean("show_last_account")
                && TextUtils.equals("SMS",
                new LastLoginPlatformSaver(mActivity).getData());

        if (haveLastLogin) {
            SavedMobileModel mobileModel = phoneLastLoginSaver.getData();
            country = mobileModel.getCountry();
            // The saved country's pattern and code replace the defaults before the saved number is
            // shown.
            phonePattern = country.getPattern();
            this.countryCode = country.getCountryCode();
            String phoneNumber = mobileModel.getPhoneNumber();
            if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(), phoneNumber);
            }
        }

        try {
            // These keys are written by generateAutoLoginBundle. A passed country overrides any
            // restored one, and when the flag and a number are both present a code is requested at
            // once. Any exception here is swallowed so the screen still opens.
            String autoLoginAccount = bundle.getString("_quc_subpage_auto_login_account");
            Country autoLoginCountry = bundle.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = bundle.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(autoLoginAccount)) {
                mView.setPhoneNumber(autoLoginAccount);
            }
            if (autoLoginCountry != null) {
                country = autoLoginCountry;
                phonePattern = country.getPattern();
                this.countryCode = country.getCountryCode();
                mView.updateSelectedCountryInfo(
                        country.getCountryCode(), country.getCountryName());
            }
            if (autoLogin && !TextUtils.isEmpty(autoLoginAccount)) {
                requestSmsCode();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // Callbacks are set again on every resume. The country action opens the selector, whose
        // result comes back through onActivityResult.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });

        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                requestSmsCode();
            }
        });
        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                performLogin();
            }
        });
    }

    /**
     * Checks run in order (view present, not already sending, valid number, valid captcha when one
     * is required), and each failing check returns before sendingSms is set.
     */
    private void requestSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        /**
         * Prevent multiple clicks
         */
        if (sendingSms) {
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        // The captcha is read only when one is required, and sc is sent only if the user typed
        // something. For example, with captchaData set and "ab12" typed, sc is captchaData.sc;
        // with captchaData null, both are "".
        String captchaCode = captchaData != null ? mView.getCaptcha() : "";
        String sc = captchaData != null && !TextUtils.isEmpty(captchaCode) ? captchaData.sc : "";
        if (captchaData != null &&
                !CaptchaCheckUtil.isCaptchaValid(mActivity, captchaCode)) {
            return;
        }

        // sendingSms is cleared by every send callback and by the dialog timeout, which also
        // dismisses the dialog, so taps are blocked only while a request or its dialog is live.
        sendingSms = true;
        sendSmsDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, smsTimeoutListener);
        /**
         * send sendSmsCode task
         */
        if (null == sendSmsCode) {
            // Built once and reused, so every send reports to sendSmsCodeListener.
            sendSmsCode = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance()).condition("0").smsScene("0")
                    .listener(sendSmsCodeListener).build();
        }
        // The view's country code is joined directly to the typed number, with no separator.
        String phone = mView.getCountryCode() + phoneNumber;
        // 切换手机号重新获取
        if (!phone.equals(lastRequestedPhone)) {
            lastRequestedPhone = phone;
            smsToken = null;
        }
        // A token from an earlier success to this same phone is reused; otherwise sc and the
        // captcha code, possibly both empty, are sent.
        if (smsToken != null) {
            sendSmsCode.send(phone, smsToken);
        } else {
            sendSmsCode.send(phone, sc, captchaCode);
        }
    }

    private void startSmsListening() {
        // The previous observer is unregistered first so only one observer fills the code field;
        // the view then starts its resend countdown.
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);
        // 短信监听添加
        smsContentObserver = SmsObserverUtil.getSmsContent(
                mActivity,
                new DxInboxContentObserver.OnFillSmsCodeListener() {
                    @Override
                    public void fillSmsCode(String smsCode) {
                        // An SMS can arrive after the view is gone, so the fill is skipped when
                        // mView is null.
                        if (mView != null) {
                            mView.fillSmsCode(smsCode);
                        }
                    }
                });
        mView.showSendSmsCountDown120s();
    }

    /**
     * fetchCaptcha
     */
    private final void fetchCaptcha() {
        if (null == mActivity) {
            return;
        }
        // Blocks overlapping fetches; both captcha callbacks clear the flag before handling the
        // result.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    /**
     * showCaptcha
     *
     * @param captchaData
     */
    private final void showCaptcha(CaptchaData captchaData) {
        // The data is stored before decoding and cleared below if decoding throws, so a captcha
        // whose image is not shown is not required.
        this.captchaData = captchaData;
        byte[] b = captchaData.bytes;
        try {
            // Decoded at full size (inSampleSize 1) as ARGB_8888, then marked high density so it
            // scales as a high-density image. If decoding returns null, setDensity throws and the
            // catch below clears captchaData. The refresh callback fetches a new image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;

            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    fetchCaptcha();
                }
            });
        } catch (Throwable e) {
            this.captchaData = null;
        }
    }

    /**
     * showCaptchaError
     *
     * @param errCode
     */
    private final void showCaptchaError(int errCode) {
        // Shows the message for error category 10002 with the captcha error code.
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageManager.getErrorMessage(
                        mActivity,
                        10002,
                        errCode,
                        ""));
    }

    private final ICaptchaListener captchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaRequesting = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            captchaRequesting = false;
            showCaptchaError(errorCode);
        }
    };

    private final ISendSmsCodeListener sendSmsCodeListener =
            new ISendSmsCodeListener() {

                @Override
                public void onSmsCodeSuccess(DownSmsResultInfo result) {
                    // On success the token is kept for resends, the captcha is no longer required,
                    // and SMS listening and the countdown start.
                    sendingSms = false;
                    closeSendSmsDialog();
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ResourceReadUtils.getString(
                                    mActivity,
                                    R.string.qihoo_accounts_toast_sms_send_success));
                    smsToken = result.vt;
                    captchaData = null;
                    startSmsListening();
                }

                @Override
                public void onSmsCodeError(int type, int errorCode, String msg) {
                    sendingSms = false;
                    closeSendSmsDialog();
                    // Non-network failures fetch a captcha, so the next send carries one; network
                    // errors only show the message.
                    if (!ErrorMessageManager.isNetErrorCode(errorCode)) {
                        fetchCaptcha();
                    }
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ErrorMessageManager.getErrorMessage(
                                    mActivity,
                                    type,
                                    errorCode,
                                    msg));
                }


                /**
                 * onSmsCodeNeedCaptcha
                 */
                @Override
                public void onSmsCodeNeedCaptcha() {
                    // The user must fill in the new captcha and tap send again; requestSmsCode
                    // then sends it with sc.
                    sendingSms = false;
                    closeSendSmsDialog();
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ResourceReadUtils.getString(
                                    mActivity,
                                    R.string.qihoo_accounts_toast_captcha_prompt));
                    fetchCaptcha();
                }

                /**
                 * onSmsCodeWrongCaptcha
                 */
                @Override
                public void onSmsCodeWrongCaptcha() {
                    sendingSms = false;
                    closeSendSmsDialog();
                    // A fresh image replaces the rejected one before the error message is shown.
                    fetchCaptcha();
                    ToastManager.getInstance().showToast(
                            mActivity,
                            ResourceReadUtils.getString(
                                    mActivity,
                                    R.string.qihoo_accounts_login_error_captcha));
                }
            };

    private final AccountCustomDialog.ITimeoutListener smsTimeoutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    // Clears the busy flag so the user can try sending again after the loading
                    // dialog times out.
                    sendingSms = false;
                    dialog.dismiss();
                }
            };

    private void closeSendSmsDialog() {
        // Used by every send callback, so the loading dialog closes whatever the outcome.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, sendSmsDialog);
    }

    /**
     * Log in performLogin
     */
    private void performLogin() {
        // Checks run in order (view present, not logging in, protocol accepted, valid number,
        // valid captcha when required, valid SMS code), and each failing check returns before
        // showLoading sets loggingIn.
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        if (loggingIn) {
            return;
        }
        if (!mView.isProtocolChecked()) {
            // An unaccepted protocol shows the message for code 201010 in category 10002 and stops
            // the login.
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage
                            (mActivity, 10002,
                                    201010, ""));
            return;
        }
        // Copied into fields so onLoginSuccess can mask the same number that was submitted.
        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        // Same captcha rule as sending: the code is read only when captchaData is set, and sc is
        // sent only with a typed code.
        String captchaCode = captchaData != null ? mView.getCaptcha() : "";
        String sc = captchaData != null && !TextUtils.isEmpty(captchaCode) ? captchaData.sc : "";
        if (captchaData != null &&
                !CaptchaCheckUtil.isCaptchaValid(mActivity, captchaCode)) {
            return;
        }

        String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }

        // showLoading sets loggingIn and opens the dialog; each attempt builds a new Login bound
        // to loginListener.
        showLoading();
        // Submit a verification to verify the code via loginBySmsCode.
        Login login = new Login(mActivity, ClientAuthKey.getInstance(), loginListener);
        login.loginBySmsCode(
                countryCode + phoneNumber, smsCode, sc, captchaCode, headIconSize,
                loginSecType, userInfoFields);
    }

    private final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onLoginSuccess(UserTokenInfo result) {
            loggingIn = false;
            // The account name in the result is replaced by the masked country code plus number
            // before the interceptor sees it.
            result.u = MobileMaskUtil.mask(countryCode + phoneNumber);
            if (null == loginResultInterceptor) {
                // This presenter is passed as the interceptor's listener, so its outcome returns
                // through onSuccess, onError, showLoading and closeLoading.
                loginResultInterceptor = new LoginResultInterceptor(mActivity, SmsPhoneLoginPresenter.this);
            }
            loginResultInterceptor.dealLoginResult(result);
        }

        @Override
        public void onLoginError(int type, int errorCode, String msg, JSONObject data) {
            // Each failure path clears loggingIn and closes the login dialog before reacting.
            loggingIn = false;
            closeLoginDialog();
            showLoginError(type, errorCode, msg, data);
        }

        @Override
        public void onLoginNeedCaptcha() {
            loggingIn = false;
            closeLoginDialog();
            // The user must enter the fetched captcha and tap login again; performLogin then sends
            // it.
            fetchCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            loggingIn = false;
            closeLoginDialog();
            fetchCaptcha();
            ToastManager.getInstance().showToast(
                    mActivity, ResourceReadUtils.getString(
                            mActivity,
                            R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String email, String secToken) {
            // nothing to do
        }

        @Override
        public void onLoginNeedDynamicPwd(int type, String token, JSONObject data) {
            // 需要动态密码
        }
    };

    private final AccountCustomDialog.ITimeoutListener loginTimeoutListener =
            new AccountCustomDialog.ITimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    // Only clears the busy flag, so login can be tapped again.
                    loggingIn = false;
                }
            };

    private void closeLoginDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loginDialog);
    }

    /**
     * The external listener gets the error first; if it returns true, no message is shown.
     */
    private final void showLoginError(int type, int errorCode, String msg, JSONObject data) {
        if ((null != accountListener &&
                accountListener.handleLoginError(type, errorCode, msg))) {
            return;
        }
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageManager.getErrorMessage(
                        mActivity,
                        type,
                        errorCode,
                        msg));
    }

    @Override
    public void showLoading() {
        // Also called by the interceptor. The dialog is given 1 and loginTimeoutListener, while
        // the send dialog uses 5.
        loggingIn = true;
        loginDialog =
                LoadingDialogManager.getInstance().showDoingDialog(
                        mActivity,
                        1,
                        loginTimeoutListener);
    }

    @Override
    public void closeLoading() {
        // Clears the flag and closes the dialog when the interceptor ends its own loading step.
        loggingIn = false;
        closeLoginDialog();
    }

    @Override
    public void onSuccess(UserTokenInfo result) {
        // Saves the number currently in the view with the current country; together with the "SMS"
        // platform below, it lets onCreate restore them next time.
        if (null != phoneLastLoginSaver) {
            phoneLastLoginSaver.saveData(new SavedMobileModel(mView.getPhoneNumber(), country));
        }
        new LastLoginPlatformSaver(mActivity).saveData("SMS");
        closeLoginDialog();
        // If the external listener returns true, the result is not passed to the host.
        if ((null != accountListener && accountListener.handleLoginSuccess(mActivity, result))) {
            /**
             * deliver by ext sdk
             */
            return;
        }

        /**
         * deliver by host
         */
        mActivity.handleLoginSuccess(result);
    }

    @Override
    public void onError(int type, int errorCode, String msg, JSONObject data) {
        // When a captcha was in use, a new one is fetched so the next attempt has a fresh image.
        if (captchaData != null) {
            fetchCaptcha();
        }
        showLoginError(type, errorCode, msg, data);
    }

    @Override
    public void onCancel(UserTokenInfo result) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 17 with RESULT_OK carries a Country under "data". It is always stored, but the
        // view and pattern change only with oversea support. Any other result, including request
        // 17 without RESULT_OK, goes to the interceptor if one exists.
        if (17 == requestCode &&
                Activity.RESULT_OK == resultCode) {
            Country country = data.getParcelableExtra("data");
            this.country = country;
            if (supportOverseaType) {
                mView.updateSelectedCountryInfo(
                        country.getCountryCode(), country.getCountryName());
                this.phonePattern = country.getPattern();
            }
        } else if (loginResultInterceptor != null) {
            loginResultInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 生成自动登录所需的 Bundle
     *
     * @param account 手机号
     * @param country 国家区号
     * @return Bundle #onCreate(Bundle)
     */
    public static Bundle generateAutoLoginBundle(String account, Country country) {
        // The keys match those read in onCreate, and the true flag makes that screen request a
        // code at once when the account is not empty.
        Bundle autoLoginBundle = new Bundle();
        autoLoginBundle.putString("_quc_subpage_auto_login_account", account);
        autoLoginBundle.putParcelable("_quc_subpage_auto_login_country", country);
        autoLoginBundle.putBoolean("_quc_subpage_auto_login", true);
        return autoLoginBundle;
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed, the SMS observer is unregistered and the countdown timer is cleared
        // before the base class is torn down.
        CloseDialogUtil.closeDialogsOnDestroy(sendSmsDialog);
        CloseDialogUtil.closeDialogsOnDestroy(loginDialog);

        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);
        SmsObserverUtil.clearCountDownTimer();

        super.onDestroy();
    }
}
