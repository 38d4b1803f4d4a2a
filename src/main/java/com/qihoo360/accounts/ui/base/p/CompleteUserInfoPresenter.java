/*
 * Finishes a sign-in that started on a third-party platform by collecting a phone number, an SMS
 * code, and possibly a captcha and a password, then sending them with the platform's access token
 * and openid to CommonAccount.oauthLogin. The skip button sends the same call with skip_fill "1"
 * and no phone data. Moving focus off the phone field checks whether the account exists, and that
 * check decides whether the password field is shown and whether submit first verifies the password
 * with CheckPwd. Several flags (accountChecking, smsSending, setUserInfoShowing,
 * captchaRequesting) drop repeated taps while a request is in flight. smsVerifyToken stays tied to
 * the number it was sent to, and onCreate must run first because it sets the country and binds
 * every view callback.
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
import android.view.View;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.CheckPwd;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录成功，进入完成信息界面
 */
public class CompleteUserInfoPresenter extends BaseLoginPresenter<ICompleteUserInfoView> {

    /**
     * Set from the page arguments in onCreate and sent to oauthLogin as access_token on both the
     * fill and skip paths.
     */
    private String accessToken;

    /**
     * Set from the page arguments in onCreate and sent to oauthLogin as openid.
     */
    private String openId;

    /**
     * Sent as the platform parameter, written into the resulting token info, and saved as the last
     * login platform after a successful login.
     */
    private String platformName;

    /** 拉取用户信息的头像尺寸 */
    private String headIconSize = "s";

    /** 拉取用户信息的字段。默认: "qid,username,nickname,loginemail,head_pic,mobile" */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Read only in onCreate, where the value "2" hides the skip button.
     */
    private String socializeSetUserInfo;

    /** 国家选择跳转ID */
    private static final int REQUEST_CODE_COUNTRY_SELECT = 17;

    /** 是否允许选择国外的区号 */
    private boolean supportOverseaType;

    /**
     * Starts as CountrySelectUtil's default and is replaced only by a country-selection result.
     * Its pattern validates the phone number, and its code is prefixed to the number in every
     * request.
     */
    private Country country;

    /** 是否正在检查账号 */
    private boolean accountChecking = false;

    /** 是否需要显示密码输入框 */
    private boolean passwordRequired = false;

    /** 账号不存在的错误码 */
    private final int accountNotExistCode = 1037;

    /**
     * 生成页面参数
     *
     * @param accessToken
     * @param openId
     * @param mustSetInfo 为true不显示跳过按钮
     * @return bundle
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean mustSetInfo, String platformName) {
        // These keys are the ones onCreate reads back. Passing true for mustSetInfo hides the skip
        // button there.
        Bundle bundle = new Bundle();
        bundle.putString("_quc_subpage_access_token", accessToken);
        bundle.putString("_quc_subpage_open_id", openId);
        bundle.putString("_quc_subpage_platform_name", platformName);
        bundle.putBoolean("_quc_subpage_must_set_info", mustSetInfo);
        return bundle;
    }

    /**
     * Called when the phone field's focus changes. An invalid number is ignored silently with the
     * no-toast check, because the user has not asked for anything yet.
     */
    private void checkPhoneAccount() {
        if (accountChecking || mView == null) {
            return;
        }
        final String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValidNoToast(mActivity, phoneNumber, country.getPattern())) {
            return;
        }
        // Set before the request so that further focus changes don't start parallel checks. Both
        // callbacks clear it.
        accountChecking = true;
        IQucRpcListener listener = new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo baseResponseInfo) {
                accountChecking = false;
                // errno 0 means the account already exists, so the password field is shown and
                // submit will verify it. Any other success errno hides the field.
                if (baseResponseInfo.errno == 0) {
                    passwordRequired = true;
                    // 账号存在，需要验证密码, 并在提交的时候进行账号检测
                } else {
                    passwordRequired = false;
                }
                mView.showPasswordView(passwordRequired);
            }

            @Override
            public void onRpcError(int errno, int systemErrno, String errmsg, RpcResponseInfo baseResponseInfo) {
                accountChecking = false;
                // Only the account-not-exist code hides the password field. Other errors leave its
                // visibility unchanged.
                if (systemErrno == accountNotExistCode) {
                    // 账号不存在，
                    passwordRequired = false;
                    if (mView != null) {
                        mView.showPasswordView(passwordRequired);
                    }
                }
            }
        };
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), listener);
        Map<String, String> options = new HashMap<String, String>() {
            {
                // The account is the country code and the typed number joined with no separator,
                // the same form used for the mobile parameter on submit.
                put("account", country.getCountryCode() + phoneNumber);
                put("type", "2");
            }
        };
        rpc.request("CommonAccount.checkAccountExist", options, null, null, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    /**
     * 账号信息接口
     *
     * @param params
     *            _quc_subpage_access_token:String:第三方token
     *            _quc_subpage_open_id:String:第三方openid
     *            _quc_subpage_platform_name:String
     *            :第三方平台名称
     */
    @Override
    public void onCreate(Bundle params) {
        // The default country is set before the listeners are bound, because the callbacks read
        // country.getPattern() and country.getCountryCode().
        super.onCreate(params);
        country = CountrySelectUtil.getDefaultCountry(mActivity);
        bindViewListeners();

        accessToken = params.getString("_quc_subpage_access_token");
        openId = params.getString("_quc_subpage_open_id");
        platformName = params.getString("_quc_subpage_platform_name");

        // A missing or empty value falls back to "s", so head_type is never sent empty.
        headIconSize = params.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        // The field list is chosen in order of preference: oauth_user_info_fields, then
        // user_info_fields, then the built-in default list.
        userInfoFields = params.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = params.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        // The skip button stays visible unless socialize_login_set_userinfo is "2" or mustSetInfo
        // is true. Either condition alone hides it.
        int skipBtnVisibilty = View.VISIBLE; // 是否允许跳过，默认显示
        final int jumpDisplay = View.GONE; // 由Intent的socialize_login_set_userinfo==2定
        socializeSetUserInfo = params.getString("socialize_login_set_userinfo");
        if ("2".equals(socializeSetUserInfo)) {
            // 不能跳过填写用户信息
            skipBtnVisibilty = jumpDisplay;
        }
        boolean mustSetInfo = params.getBoolean("_quc_subpage_must_set_info", false);
        if (mustSetInfo) {
            skipBtnVisibilty = jumpDisplay;
        }

        // This flag both shows the country selector and gates onActivityResult, so a country
        // result is ignored when it is false.
        supportOverseaType = params.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOverseaType);
        mView.setJumpBtnVisibility(skipBtnVisibilty);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The complete button submits with skip_fill "0" (fields filled), and the jump button submits
     * with "1" (skipped).
     */
    private void bindViewListeners() {
        mView.setPhoneFocusChangeListener(new UserActionCallback() {
            @Override
            public void call() {
                checkPhoneAccount();
            }
        });
        mView.setSendSmsCodeListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        mView.setCompleteUserInfoListener(new UserActionCallback() {

            @Override
            public void call() {
                submitUserInfo("0");
            }
        });
        mView.setJumpClickListener(new UserActionCallback() {

            @Override
            public void call() {
                submitUserInfo("1");
            }
        });
        mView.setSelectCountryListener(new UserActionCallback() {

            @Override
            public void call() {
                // Request code 17 matches the check in onActivityResult and the constant in
                // CountrySelectPresenter.
                showView("qihoo_account_select_country", null, REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    private AccountCustomDialog setUserInfoDialog;

    private boolean setUserInfoShowing;

    /**
     * While setUserInfoShowing is true, submitUserInfo returns at once. The flag is cleared by
     * closing the dialog, by the timeout listener, or by the RPC callbacks.
     */
    public void showSetUserInfoDialog() {
        setUserInfoShowing = true;
        setUserInfoDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9,
                userInfoTimeoutListener);
    }

    public void closeSetUserInfoDialog() {
        setUserInfoShowing = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, setUserInfoDialog);
    }

    /**
     * On timeout the dialog is dismissed and smsSending is cleared, so the user can send again
     * even if no SMS callback arrives.
     */
    private final AccountCustomDialog.ITimeoutListener smsTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            smsSending = false;
        }
    };

    /**
     * On timeout the dialog is dismissed and submission is unblocked.
     */
    private final AccountCustomDialog.ITimeoutListener userInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            setUserInfoShowing = false;
        }
    };

    /**
     * skipFill "0" validates and adds the phone fields, while "1" sends only the platform, token
     * and field options. Either path reaches oauthLogin, and the filled path goes through a
     * password check first when one is required.
     */
    private void submitUserInfo(String skipFill) {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) {
            return;
        }

        // A submission is already running, so repeated taps are dropped.
        if (setUserInfoShowing) {
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken); // 返回自动拉取用户信息
        params.put("openid", openId); // 返回自动拉取用户信息
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);
        // Checks run in order: phone number, then captcha (only when it is visible and captcha
        // data is held), then SMS code, then password (only when required). The first failure
        // returns before any dialog or request starts.
        if (skipFill.equals("0")) {
            String phoneNumber = mView.getPhoneNumber();
            if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, country.getPattern())) {
                return;
            }

            String captcha = "";
            if (mView.isCaptchaVisiable()) {
                if (captchaData != null) {
                    captcha = mView.getCaptcha();
                }
                if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                    return;
                }
            }

            final String smsCode = mView.getSmsCode();
            if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
                return;
            }
            String password = mView.getPassword();
            if (passwordRequired && !PasswordCheckUtil.isPasswordValid(mActivity, password)) {
                return;
            }
            // The password is sent as an MD5 hash whenever it is non-empty, even if the account
            // check did not require one.
            params.put("mobile", country.getCountryCode() + phoneNumber);
            if (!TextUtils.isEmpty(password)) {
                params.put("password", MD5Util.getMD5code(password));
            }
            params.put("smscode", smsCode);
            // vt comes from the last successful SMS send to this same full number and is omitted
            // when none is held.
            if (!TextUtils.isEmpty(smsVerifyToken)) {
                params.put("vt", smsVerifyToken);
            }
        }
        // The dialog is shown before either network path, so both paths must close it or clear the
        // flag on failure.
        showSetUserInfoDialog();
        // For an existing account the password is checked first, and oauthLogin runs only if that
        // check succeeds. On failure the dialog closes and an error toast is shown.
        if (passwordRequired && skipFill.equals("0")) {
            CheckPwd checkPwd = new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {

                @Override
                public void onSuccess() {
                    submitOauthLogin(params);
                }

                @Override
                public void onError(int errno, int systemErrno, String errmsg) {
                    setUserInfoShowing = false;
                    closeSetUserInfoDialog();
                    ToastManager.getInstance().showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, errno, systemErrno, errmsg));
                }
            });
            checkPwd.check(mView.getPhoneNumber(), mView.getPassword());
        } else {
            submitOauthLogin(params);
        }
    }

    /**
     * The phone number is stored for rpcListener, which uses it to build the masked display
     * account. A response that RpcAuthInfo cannot parse produces null from the parser.
     */
    private void submitOauthLogin(Map<String, String> params) {
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), rpcListener);
        phoneNumber = mView.getPhoneNumber();
        rpc.request("CommonAccount.oauthLogin", params,
                null, null, new QucRpc.RpcParserListener() {

                    @Override
                    public RpcResponseInfo parser(String responseStr) {
                        RpcAuthInfo authInfo = new RpcAuthInfo();
                        if (authInfo.from(responseStr)) {
                            return authInfo;
                        }
                        return null;
                    }
                });
    }

    private String phoneNumber;

    /**
     * An empty access token in the response means the login completed with user info. A non-empty
     * one instead shows the password field and closes the dialog, so the user can submit again
     * with a password.
     */
    private final IQucRpcListener rpcListener = new IQucRpcListener() {
        
        @Override
        public void onRpcSuccess(RpcResponseInfo baseResponseInfo) {
            setUserInfoShowing = false;
            RpcAuthInfo oAuthInfo = (RpcAuthInfo) baseResponseInfo;
            UserTokenInfo userTokenInfo = null;
            if (TextUtils.isEmpty(oAuthInfo.getAccessToken())) {
                userTokenInfo = oAuthInfo.getUserInfo();

                String account = mView.getCountryCode() + phoneNumber;
                account = MobileMaskUtil.mask(account);
                // The display name is the masked country code plus phone when a phone was entered.
                // Otherwise it is the nickname, or the username if the nickname is empty; for
                // example, with no phone and an empty nickname, u becomes the username.
                userTokenInfo.u = TextUtils.isEmpty(phoneNumber) ? TextUtils.isEmpty(userTokenInfo.mNickname) ?
                        userTokenInfo.mUsername : userTokenInfo.mNickname
                        : account;
                userTokenInfo.mPlatformName = platformName;
                new LastLoginPlatformSaver(mActivity).saveData(platformName);
                // The interceptor is created on first use and reused for later results.
                if (loginInterceptor2 == null) {
                    loginInterceptor2 = new LoginResultInterceptor(mActivity, CompleteUserInfoPresenter.this);
                }
                loginInterceptor2.dealLoginResult(userTokenInfo);
            } else {
                passwordRequired = true;
                mView.showPasswordView(passwordRequired);
                closeSetUserInfoDialog();
            }
        }

        @Override
        public void onRpcError(int errno, int systemErrno, String errmsg, RpcResponseInfo baseResponseInfo) {
            // The dialog is closed before the error is handed to the base presenter's
            // handleLoginError.
            closeSetUserInfoDialog();
            handleLoginError(errno, systemErrno, errmsg, null, 0);
        }
    };

    /** 验证码数据 */
    private CaptchaData captchaData;

    /** 是否正在获取验证码 */
    private boolean captchaRequesting;

    /** 验证码获取监听器 */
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

    /**
     * 请求获取验证码
     */
    private final void requestCaptcha() {
        // This guard ensures only one captcha request runs at a time. The listener clears it on
        // success or failure.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    /**
     * 显示验证码
     *
     * @param captchaData
     */
    private final void showCaptcha(final CaptchaData captchaData) {
        // captchaData is stored before decoding, and its presence is what makes send and submit
        // require a captcha. If decoding fails it is reset to null, so no captcha is demanded.
        this.captchaData = captchaData;
        byte[] captchaBytes = captchaData.bytes;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(captchaBytes, 0, captchaBytes.length, opts);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            if (mView != null) {
                // Tapping the captcha image calls this callback, which asks for a new captcha.
                mView.showCaptcha(bitmap, new UserActionCallback() {

                    @Override
                    public void call() {
                        requestCaptcha();
                    }
                });
            }
        } catch (Throwable e) {
            this.captchaData = null;
        }
    }

    /**
     * 验证码获取失败
     *
     * @param error
     */
    private final void showCaptchaError(int error) {
        // The captcha error code is passed as the system error number for the message lookup.
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, 10002, error, ""));
    }

    private AccountCustomDialog smsDialog;

    /**
     * Holds the full number (country code plus phone) of the last SMS send. A different number
     * discards smsVerifyToken.
     */
    private String lastSmsPhone;

    private boolean smsSending;

    private String smsVerifyToken;

    private LoginResultInterceptor loginInterceptor2;

    /**
     * Sends an SMS code to the current number, with the captcha answer and sc only while a captcha
     * is pending. smsSending blocks resends until a callback or the timeout clears it.
     */
    private void sendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }

        if (smsSending) {
            return;
        }

        String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, country.getPattern())) {
            return;
        }

        // Without a pending captcha, both the answer and sc are sent as empty strings.
        String captcha = captchaData != null ? mView.getCaptcha() : "";
        String sc = captchaData != null ? captchaData.sc : "";
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        smsSending = true;
        smsDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                4,
                smsTimeoutListener);

        SendSmsCode sendSmsCode = new SendSmsCode.Builder(mActivity)
                .clientAuthKey(ClientAuthKey.getInstance())
                .smsScene("12")
                .condition("0")
                .listener(smsCodeListener).build();

        // If the number matches the last send, the held vt is reused. A new or first number starts
        // over with no token.
        String fullMobileStr = country.getCountryCode() + phoneNumber;
        if (TextUtils.isEmpty(lastSmsPhone) || !fullMobileStr.equals(lastSmsPhone)) {
            lastSmsPhone = fullMobileStr;
            smsVerifyToken = null;
        }
        sendSmsCode.send(lastSmsPhone, sc, captcha, smsVerifyToken);
    }

    /**
     * On success, vt is kept for submit and captchaData is dropped so the next send needs no
     * captcha, then the countdown starts. A captcha-needed or wrong-captcha reply fetches a new
     * captcha image.
     */
    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            dismissSmsDialog();
            String message = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success);
            ToastManager.getInstance().showToast(mActivity, message);
            smsVerifyToken = downSmsResultInfo.vt;
            captchaData = null;
            if (mView != null) {
                mView.showSmsCountdown();
            }
        }

        @Override
        public void onSmsCodeError(int errorno, int systemErrno, String errmsg) {
            dismissSmsDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errorno, systemErrno, errmsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            dismissSmsDialog();
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            dismissSmsDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

    };

    /**
     * 关闭发送短信按钮的dialog
     *
     */
    private final void dismissSmsDialog() {
        // Clears smsSending so another send is allowed, then closes the SMS dialog.
        smsSending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, smsDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A country is accepted only from the selection request, with RESULT_OK, and when overseas
        // selection is enabled. It replaces the one used for validation and prefixing.
        if (requestCode == REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK && supportOverseaType) {
            country = (Country) data.getParcelableExtra("data");
            mView.showCountry(country.getCountryCode(), country.getCountryName());
        }
    }

    @Override
    public void onDestroy() {
        // The focus listener is cleared so that the view no longer triggers account checks, and
        // both dialogs are closed before the base cleanup runs.
        if (mView != null) {
            mView.setPhoneFocusChangeListener(null);
        }
        CloseDialogUtil.closeDialogsOnDestroy(setUserInfoDialog);
        CloseDialogUtil.closeDialogsOnDestroy(smsDialog);
        super.onDestroy();
    }
}
