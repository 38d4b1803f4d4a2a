/*
 * Drives a screen that verifies a given phone number with an SMS code and then logs in with that
 * code. onCreate reads the number and settings from the Bundle and sends the first SMS. onResume
 * wires the view's buttons to sendSmsCode and doLogin. Both paths validate input, add a captcha
 * once the server has asked for one, and call the accounts API asynchronously; the listeners clear
 * the busy flags, close the loading dialogs and fetch a captcha after failures. A successful login
 * goes through LoginResultInterceptor, which reports back through the IDealResultListener methods
 * at the bottom of the class.
 */
package com.qihoo360.accounts.ui.base.p;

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
import com.qihoo360.accounts.ui.base.v.ISmsPhoneVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import org.json.JSONObject;

public class SmsPhoneVerifyPersenter extends AbsBasePresenter<ISmsPhoneVerifyView>
        implements LoginResultInterceptor.IDealResultListener {

    private IAccountListener accountListener;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;

    private SendSmsCode smsSender;
    /**
     * True while an SMS request is in flight, so repeated taps are ignored. It is cleared by every
     * send callback and by the send dialog's timeout.
     */
    private boolean sending = false;
    private AccountCustomDialog loadingDialog;// 手机发送验证码的loading
    /**
     * Non-null means the server has demanded a captcha, so both send and login then read and check
     * the captcha typed in the view. It is cleared after a successful SMS send, or when the image
     * cannot be decoded.
     */
    private CaptchaData captchaData = null;// 发送验证码的图形验证码
    /**
     * Stops overlapping captcha fetches. Each callback of captchaListener resets it.
     */
    private boolean captchaRequesting = false;
    /**
     * The vt value from the last successful send. Resends to the same number pass it instead of
     * captcha fields, and it is reset whenever the full number changes.
     */
    private String smsToken = null;
    private DxInboxContentObserver smsObserver;

    /**
     * Full number (country code plus phone) of the last send. Starting empty guarantees that the
     * first send records it.
     */
    private String lastPhone = "";
    private boolean logging = false;
    // 登录框
    private AccountCustomDialog loginLoadingDialog = null;
    private LoginResultInterceptor loginInterceptor;
    private Country country; //国别
    /**
     * Default of exactly 11 digits with optional leading whitespace; onCreate replaces it based on
     * the country code.
     */
    private String phonePattern = "\\s*[0-9]{11}"; //号段

    private String phoneNumber;

    private String countryCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or non-castable listener leaves accountListener null, so errors and
            // success fall through to the default toast and activity handling.
            accountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }

        // Each of the three settings below falls back to a fixed default when absent or empty in
        // the Bundle.
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        loginSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }

        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        phoneNumber = savedInstanceState.getString("qihoo_account_verify_mobile");
        countryCode = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");
        // The view shows code and number concatenated, for example "+86" followed by the 11
        // digits.
        mView.setPhoneNumber(countryCode + phoneNumber);

        try {
            String mobile = savedInstanceState.getString("qihoo_account_verify_mobile");
            String cc = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");

            // "+86" requires exactly 11 digits, while any other code accepts 5 to 15. So "+1"
            // selects "\\s*[0-9]{5,15}".
            if (TextUtils.equals(cc, "+86")) {
                phonePattern = "\\s*[0-9]{11}";
            } else {
                phonePattern = "\\s*[0-9]{5,15}";
            }

            country = new Country("unknow", cc, phonePattern, "unknow");

            // The first SMS goes out automatically only when both code and number are present. Any
            // exception here is swallowed, so the screen still opens.
            if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(mobile)) {
                sendSmsCode();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        // Callbacks are re-registered on every resume, replacing any earlier ones.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });

        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                doLogin();
            }
        });
    }

    /**
     * On timeout, clears the busy flag so the user can retry, then dismisses the dialog.
     */
    private final AccountCustomDialog.ITimeoutListener sendTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    /**
     * Checks run in this order: busy flag, phone pattern, then the captcha if one is required.
     * Only after all of them pass are the flag and dialog set. The SendSmsCode instance is built
     * once and reused, with sendSmsCodeListener as its callback.
     */
    private void sendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (sending) {
            return;
        }
        String phone = phoneNumber;
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, phonePattern)) {
            return;
        }

        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        // sc from the captcha data is attached only when the user actually typed a captcha.
        String sc = "";
        if (captchaData != null && !TextUtils.isEmpty(captcha)) {
            sc = captchaData.sc;
        }
        if (captchaData != null) {
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }

        // Set after every early return, so a failed check never leaves sending stuck at true.
        sending = true;

        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, sendTimeoutListener);

        if (smsSender == null) {
            smsSender = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0").listener(sendSmsCodeListener).build();
        }

        // For example, a send to "+86"+A followed by one to "+86"+B clears the token, so the
        // second send carries captcha fields instead.
        String pn = countryCode + phone;
        if (!pn.equals(lastPhone)) {
            lastPhone = pn;
            smsToken = null;
        }

        // A stored token replaces the captcha pair. Otherwise sc and captcha are sent, and both
        // are empty strings when no captcha is required.
        if (smsToken != null) {
            smsSender.send(pn, smsToken);
        } else {
            smsSender.send(pn, sc, captcha);
        }
    }

    private final ISendSmsCodeListener sendSmsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            sending = false;
            closeSendingDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // The server accepted the send, so the token is kept for resends and the captcha
            // requirement is dropped.
            smsToken = info.vt;
            captchaData = null;
            // 获取短信验证码成功后，注册数据库的观察者
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int type, int errNo, String message) {
            sending = false;
            closeSendingDialog();

            // Only non-network failures fetch a captcha; network errors just show the toast.
            if (!ErrorMessageManager.isNetErrorCode(errNo)) {
                requestCaptcha();
            }

            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, type, errNo, message));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sending = false;
            closeSendingDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sending = false;
            closeSendingDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * 注册短信数据库观察者，注册后可监听短信接收
     */
    private void registerSmsObserver() {
        // The previous observer is removed first, so repeated sends do not stack observers that
        // fill the code more than once.
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        smsObserver = SmsObserverUtil.getSmsContent(mActivity,
                new DxInboxContentObserver.OnFillSmsCodeListener() {
                    @Override
                    public void fillSmsCode(String code) {
                        // The SMS can arrive after the view is gone, hence the null check.
                        if (mView != null) {
                            mView.fillSmsCode(code);
                        }
                    }
                });
        // Starts the view's resend countdown once the observer is in place.
        mView.showSendSmsCountDown120s();
    }


    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaRequesting = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errNo) {
            captchaRequesting = false;
            showCaptchaError(errNo);
        }
    };

    /**
     * A new Captcha request object is made for each fetch. It is skipped without an activity or
     * while a fetch is pending.
     */
    private final void requestCaptcha() {
        if (mActivity == null) {
            return;
        }

        if (captchaRequesting) {
            return;
        }

        captchaRequesting = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    private final void showCaptcha(CaptchaData data) {
        // This is set before decoding and cleared below if decoding throws, so a captcha that was
        // not shown is not required.
        captchaData = data;
        byte[] bytes = data.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for undecodable bytes. setDensity then throws, the
            // catch clears captchaData, and no captcha is shown or required.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view's refresh action fetches a fresh captcha through requestCaptcha.
            mView.showCaptcha(bitmap, new UserActionCallback() {

                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable throwable) {
            captchaData = null;
        }
    }

    private final void showCaptchaError(int errNo) {
        // Captcha fetch errors are reported with a fixed type and an empty message, so
        // ErrorMessageManager builds the text from the code alone.
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                10002, errNo, ""));
    }

    private void closeSendingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }


    private final ILoginListener loginListener = new ILoginListener() {

        @Override
        public void onLoginSuccess(UserTokenInfo info) {
            logging = false;
            // Before the interceptor sees the token info, its u field is replaced with the masked
            // full number.
            info.u = MobileMaskUtil.mask(countryCode + phoneNumber);

            // Created lazily on the first successful login and kept, so onActivityResult can
            // forward results to it.
            if (loginInterceptor == null) {
                loginInterceptor = new LoginResultInterceptor(mActivity, SmsPhoneVerifyPersenter.this);
            }
            // The login dialog stays open here; the interceptor ends it through closeLoading,
            // onSuccess or onError.
            loginInterceptor.dealLoginResult(info);
        }

        @Override
        public void onLoginError(int type, int errNo, String message, JSONObject data) {
            logging = false;
            closeLoginDialog();
            handleLoginError(type, errNo, message, data);
        }

        @Override
        public void onLoginNeedDynamicPwd(int type, String message, JSONObject data) {
            // Do nothing currently
        }

        @Override
        public void onLoginNeedEmailActive(String email, String message) {
            // Do nothing currently
        }

        @Override
        public void onLoginNeedCaptcha() {
            // Unlike a wrong captcha, a demanded captcha shows no toast, only the new image.
            logging = false;
            closeLoginDialog();

            requestCaptcha();
        }

        @Override
        public void onLoginWrongCaptcha() {
            logging = false;
            closeLoginDialog();

            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Checks run in this order: busy flag, protocol checkbox, phone pattern, captcha if required,
     * then the SMS code. Any failure returns before the loading dialog appears.
     */
    private void doLogin() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (logging) {
            return;
        }

        // 判断是否勾选了协议
        if (!mView.isProtocolChecked()) {
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity,
                            10002, 201010, ""));

            return;
        }

        String phone = phoneNumber;
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, phonePattern)) {
            return;
        }

        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        String sc = "";
        if (captchaData != null && !TextUtils.isEmpty(captcha)) {
            sc = captchaData.sc;
        }
        if (captchaData != null) {
            if (!CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }

        String smscode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smscode)) {
            return;
        }

        // showLoading sets logging before the asynchronous call, blocking a second login attempt.
        showLoading();

        Login login = new Login(mActivity, ClientAuthKey.getInstance(), loginListener);
        // Each attempt uses a new Login object with loginListener. sc and captcha are empty
        // strings when no captcha is required.
        login.loginBySmsCode(countryCode + phone, smscode, sc, captcha, headIconSize, loginSecType, userInfoFields);
    }

    private void closeLoginDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loginLoadingDialog);
    }
    private final void handleLoginError(int type, int errNo, String message, JSONObject data) {
        // The external listener gets the first chance and consumes the error by returning true;
        // otherwise a toast is shown.
        if (accountListener != null) {
            if (accountListener.handleLoginError(type, errNo, message)) {
                return;
            }
        }
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, type, errNo, message));
    }

    //----------------- IDealResultListener------------------
    @Override
    public void showLoading() {
        logging = true;
        // Also called by the interceptor, so it must stay safe to call while a login is in
        // progress.
        loginLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, loginTimeoutListener);
    }

    @Override
    public void closeLoading() {
        logging = false;
        closeLoginDialog();
    }

    private final AccountCustomDialog.ITimeoutListener loginTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            // Only clears the busy flag and does not dismiss the dialog, unlike the send timeout.
            logging = false;
        }
    };

    @Override
    public void onSuccess(UserTokenInfo info) {
        // The dialog is closed before success is handed on, either to the external listener, which
        // may consume it, or to the activity.
        closeLoginDialog();
        if (accountListener != null) {
            if (accountListener.handleLoginSuccess(mActivity, info)) {
                return;
            }
        }
        mActivity.handleLoginSuccess(info);
    }

    @Override
    public void onCancel(UserTokenInfo info) {
    }

    @Override
    public void onError(int type, int errNo, String message, JSONObject data) {
        // When a captcha is in use, a fresh one is fetched so the next attempt shows a new image.
        if (captchaData != null) {
            requestCaptcha();
        }
        handleLoginError(type, errNo, message, data);
    }
    //----------------- IDealResultListener end------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loginInterceptor exists only after a successful login, so results arriving earlier are
        // handled by the base class alone.
        if (loginInterceptor != null) {
            loginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a Bundle with the account, the country and an auto-login flag set to true under fixed
     * keys.
     */
    public static Bundle generateAutoLoginBundle(String account,Country country) {

        Bundle b = new Bundle();
        b.putString("_quc_subpage_auto_login_account", account);
        b.putParcelable("_quc_subpage_auto_login_country", country);
        b.putBoolean("_quc_subpage_auto_login", true);
        return b;
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs, removes the SMS observer and clears the countdown timer before the
        // base class is destroyed.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(loginLoadingDialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        SmsObserverUtil.clearCountDownTimer();

        super.onDestroy();
    }
}
