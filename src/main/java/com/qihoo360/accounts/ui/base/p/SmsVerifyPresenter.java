/*
 * Runs the screen where a user enters an SMS code, either to log in by phone or to finish a
 * third-party account login by binding a phone. onCreate reads its inputs from the bundle built by
 * generateArgs, and onResume attaches the view's send and login actions. Sending goes through
 * SendSmsCode. Login goes through Login.loginBySmsCode, or through the CommonAccount.oauthLogin
 * RPC when fromTag is COMPLETE_INFO. Both login paths hand their user info to a shared
 * LoginResultInterceptor, which reports back through this presenter's listener methods. The flags
 * sending, loginInProgress and settingUserInfo stop duplicate requests while a dialog is up.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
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
import com.qihoo360.accounts.ui.base.v.ISmsVerifyView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes itself to LoginResultInterceptor as its IDealResultListener, so login results handed to
 * dealLoginResult come back through the overridden result methods below.
 */
public class SmsVerifyPresenter extends AbsBasePresenter<ISmsVerifyView>
        implements LoginResultInterceptor.IDealResultListener {

    /**
     * Public so that generateArgs, onCreate and outside callers share the same bundle key.
     */
    public static final String EXTRA_KEY_COUNTRY = "key.sms.country";
    public static final String EXTRA_KEY_MOBILE = "key.sms.mobile";
    private Bundle args;
    /**
     * Set only in sendSmsCode. Cleared by every send callback and by the send dialog timeout, so
     * each path out of a send re-enables the button.
     */
    private boolean sending = false;
    private SendSmsCode smsSender;
    private AccountCustomDialog sendDialog;
    /**
     * Starts as "key.sms.vt" from the arguments and is replaced by result.vt after each successful
     * send. While it is non-empty, resends use the token instead of the captcha pair, and the
     * oauth request adds it as "vt".
     */
    private String smsVerifyToken = null;
    /**
     * Set by showLoading and cleared by every login callback that ends a request, by closeLoading
     * and by the login dialog timeout.
     */
    private boolean loginInProgress = false;
    /**
     * Shared by the SMS login dialog (showLoading) and the oauth dialog (showSetUserInfoDialog).
     * Each call overwrites the reference, so closeLoadingDialog closes whichever was shown last.
     */
    private AccountCustomDialog loadingDialog = null;

    /**
     * Default is optional whitespace then eleven digits. onCreate replaces it with the selected
     * country's pattern.
     */
    private String phonePattern = "\\s*[0-9]{11}";
    /**
     * Read in onResume's login callback: COMPLETE_INFO routes to the oauth RPC, and any other tag
     * routes to SMS login.
     */
    private SmsVerifyTag fromTag = SmsVerifyTag.LOGIN;
    private String mobile = "";
    /**
     * Both captcha values default to "" when absent. They are sent with the SMS only while there
     * is no verify token.
     */
    private String captchaUc = "";
    private String captchaSc = "";

    /**
     * The three oauth values are only read from the arguments. getString without a default sets
     * them to null when the key is missing.
     */
    private String platformName = "";
    private String accessToken = "";
    private String openId = "";
    /**
     * Prefixed to mobile with no separator for every request and for masking.
     */
    private String countryCode = "";
    private Country country;
    /**
     * Copy of mobile taken when the oauth request starts. onRpcSuccess masks this copy rather than
     * the live field.
     */
    private String savedMobile;

    private IAccountListener accountListener;
    /**
     * Guards the oauth request the way loginInProgress guards SMS login.
     */
    private boolean settingUserInfo;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    private PhoneLastLoginSaver phoneLoginSaver;
    /**
     * Replaced after each successful send and unregistered in onDestroy.
     */
    private DxInboxContentObserver smsContentObserver;

    /**
     * Clearing sending here lets the user retry after a send that never answered.
     */
    private final AccountCustomDialog.ITimeoutListener sendTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();// 超时
        }
    };

    /**
     * Every outcome clears sending and closes the send dialog. Only success stores a token and
     * starts reading incoming SMS.
     */
    private final ISendSmsCodeListener sendSmsListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo result) {
            sending = false;
            closeSendDialog();
            // 发送成功
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // From here on, sendSmsCode resends with this token rather than captchaSc/captchaUc.
            smsVerifyToken = result.vt;
            // 注册短信自动填充
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int errno, int enno, String error) {
            sending = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ErrorMessageManager.getErrorMessage(mActivity, errno, enno, error));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sending = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sending = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Only clears the flag, so a later tap on login can start a new request.
     */
    private final AccountCustomDialog.ITimeoutListener loginTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            loginInProgress = false;
        }
    };

    private final AccountCustomDialog.ITimeoutListener setUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();// 超时
            settingUserInfo = false;
        }
    };

    private final ILoginListener loginListener = new ILoginListener() {
        @Override
        public void onLoginSuccess(UserTokenInfo result) {
            loginInProgress = false;
            // Overwrites the returned account name with the masked full number (countryCode +
            // mobile) before the interceptor sees it.
            result.u = MobileMaskUtil.mask(countryCode + mobile);
            // Created lazily and kept in a field so onActivityResult can forward results to it.
            // The SMS and oauth paths share one instance.
            if (loginInterceptor == null) {
                loginInterceptor = new LoginResultInterceptor(mActivity, SmsVerifyPresenter.this);
            }

            loginInterceptor.dealLoginResult(result);
        }

        @Override
        public void onLoginNeedDynamicPwd(int errno, String error, JSONObject response) {

        }

        @Override
        public void onLoginError(int errno, int enno, String error, JSONObject response) {
            loginInProgress = false;
            // Empties the code field, so a retry needs a fresh or re-entered code.
            mView.fillSmsCode("");
            closeLoadingDialog();
            handleLoginError(errno, enno, error, response);
        }

        @Override
        public void onLoginNeedCaptcha() {
            loginInProgress = false;
            closeLoadingDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onLoginNeedEmailActive(String email, String token) {

        }

        @Override
        public void onLoginWrongCaptcha() {
            loginInProgress = false;
            closeLoadingDialog();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };
    private final IQucRpcListener rpcListener = new IQucRpcListener() {
        @Override
        public void onRpcSuccess(RpcResponseInfo result) {
            settingUserInfo = false;
            // The cast relies on the parser in requestOauthLogin, which only ever returns an
            // RpcAuthInfo or null.
            RpcAuthInfo info = (RpcAuthInfo) result;
            info.getAccessToken();
            UserTokenInfo authResult = info.getUserInfo();

            String maskedMobile = MobileMaskUtil.mask(countryCode + savedMobile);
            // With no saved mobile the name shown is the nickname, or the username if the nickname
            // is empty. Otherwise it is the masked countryCode + savedMobile. Example: savedMobile
            // "" and mNickname "" gives mUsername.
            authResult.u = TextUtils.isEmpty(savedMobile) ? (TextUtils.isEmpty(authResult.mNickname) ? authResult.mUsername : authResult.mNickname) : maskedMobile;

            authResult.mPlatformName = platformName;
            // Records the third-party platform name as the last login platform.
            new LastLoginPlatformSaver(mActivity).saveData(platformName);

            if (loginInterceptor == null) {
                loginInterceptor = new LoginResultInterceptor(mActivity, SmsVerifyPresenter.this);
            }
            loginInterceptor.dealLoginResult(authResult);
        }

        @Override
        public void onRpcError(int errno, int enno, String error, RpcResponseInfo originResponse) {
            settingUserInfo = false;
            mView.fillSmsCode("");
            closeLoadingDialog();
            // Passes null because the RPC error gives an RpcResponseInfo, not a JSONObject.
            handleLoginError(errno, enno, error, null);
        }
    };

    @Override
    public void onDestroy() {
        // Closes both dialogs, stops SMS reading and clears the countdown timer before the base
        // class tears down.
        CloseDialogUtil.closeDialogsOnDestroy(sendDialog);
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        // 反注册短信
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming bundle carries the generateArgs arguments, so it is kept as args.
        args = savedInstanceState;

        // In its own try, so a missing or wrongly typed listener does not stop the arguments below
        // from being read.
        try {
            accountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }

        // An exception part way through leaves the fields not yet assigned at their initial
        // values.
        try {
            fromTag = (SmsVerifyTag) args.getSerializable("key.from_tag");
            mobile = args.getString(EXTRA_KEY_MOBILE);
            captchaUc = args.getString("key.sms.captcha_uc", "");
            captchaSc = args.getString("key.sms.captcha_sc", "");
            smsVerifyToken = args.getString("key.sms.vt");

            platformName = args.getString("key.complete.user_info.platform_name");
            accessToken = args.getString("key.complete.user_info.access_token");
            openId = args.getString("key.complete.user_info.open_id");

            country = (Country) args.getParcelable(EXTRA_KEY_COUNTRY);
            // Falls back to the default country when none was passed, so countryCode and
            // phonePattern still get values.
            if (null == country) {
                country = CountrySelectUtil.getDefaultCountry(mActivity);
            }
            countryCode = country.getCountryCode();
            phonePattern = country.getPattern();
        } catch (Exception e) {
            // 上面各项数据有默认值
        }

        // Each of the three request options falls back to a fixed value when absent or empty.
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

        phoneLoginSaver = new PhoneLastLoginSaver(mActivity);
        // 开始120秒倒计时
        mView.showSendSmsCountDown120s();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both view callbacks are attached again on every resume.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });

        mView.setLoginListener(new UserActionCallback() {
            @Override
            public void call() {
                if (SmsVerifyTag.COMPLETE_INFO == fromTag) {
                    // "0" makes submitOauthLogin validate the phone and code and add them to the
                    // request.
                    submitOauthLogin("0");
                } else {
                    submitLogin();
                }
            }
        });
    }

    /**
     * Checks run in order: hide the keyboard, then bail out with no view, while a send is running,
     * or when the phone fails phonePattern. Only then is sending set and the dialog shown.
     */
    private void sendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        if (sending) {
            return;
        }

        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, phonePattern)) {
            return;
        }

        sending = true;
        sendDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                5, sendTimeoutListener);
        // Built once and reused for resends. Its listener is the sendSmsListener field.
        if (smsSender == null) {
            smsSender = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(sendSmsListener)
                    .build();
        }
        // Plain concatenation: country code "X" and mobile "Y" give "XY".
        String mobileParam = countryCode + mobile;
        if (!TextUtils.isEmpty(smsVerifyToken)) {
            smsSender.send(mobileParam, smsVerifyToken);
        } else {
            smsSender.send(mobileParam, captchaSc, captchaUc);
        }
    }

    /**
     * Checks the view, the in-progress flag, the phone and the code format. showLoading then sets
     * loginInProgress before the request goes out, so a second tap is ignored.
     */
    private void submitLogin() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        if (loginInProgress) {
            return;
        }

        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, phonePattern)) {
            return;
        }

        String smsCode = mView.getSmsCode();
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }

        showLoading();
        new Login(mActivity, ClientAuthKey.getInstance(), loginListener).loginBySmsCode(
                countryCode + mobile, smsCode, captchaSc, captchaUc, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * skipFill "0" adds the phone, the SMS code and any verify token after validating them. Any
     * other value sends only the platform credentials and request options, with no phone checks.
     */
    private void submitOauthLogin(String skipFill) {
        KeyboardUtil.hideSoftInput(mActivity);
        if (null == mView) {
            return;
        }
        // This guards the oauth request in the same way. It is set in showSetUserInfoDialog and
        // cleared on RPC success, error or timeout.
        if (settingUserInfo) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("platform", platformName);
        params.put("skip_fill", skipFill);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);

        if (skipFill.equals("0")) {
            // Validates against the country's pattern directly rather than phonePattern. This
            // needs country to be non-null.
            if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, country.getPattern())) {
                return;
            }

            String smsCode = mView.getSmsCode();
            if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
                return;
            }

            params.put("mobile", countryCode + mobile);
            params.put("smscode", smsCode);
            if (!TextUtils.isEmpty(smsVerifyToken)) {
                params.put("vt", smsVerifyToken);
            }
        }

        // The dialog is shown first, so settingUserInfo is already set when any RPC callback
        // clears it.
        showSetUserInfoDialog();
        requestOauthLogin(params);
    }

    private void requestOauthLogin(Map<String, String> params) {
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), rpcListener);
        // Snapshot read later by onRpcSuccess.
        savedMobile = mobile;

        // The parser returns null when RpcAuthInfo.from rejects the raw response text.
        rpc.request("CommonAccount.oauthLogin", params, null, null,
                new QucRpc.RpcParserListener() {
                    @Override
                    public RpcResponseInfo parser(String rawStr) {
                        RpcAuthInfo oinfo = new RpcAuthInfo();
                        return oinfo.from(rawStr) ? oinfo : null;
                    }
                });
    }

    /**
     * Unregisters the previous observer first, so repeated sends leave only one active. It also
     * restarts the countdown.
     */
    private void registerSmsObserver() {
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsContentObserver);
        smsContentObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                // The SMS can arrive after the view is gone, hence the check.
                if (null != mView) {
                    mView.fillSmsCode(smsCode);
                }
            }
        });

        mView.showSendSmsCountDown120s();
    }

    private void closeSendDialog() {
        // Uses the callback variant, unlike onDestroy, which uses closeDialogsOnDestroy.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, sendDialog);
    }

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    /**
     * accountListener gets the first chance. Returning true suppresses the default error toast.
     */
    private final void handleLoginError(int errno, int enno, String error, JSONObject originResponse) {
        if (accountListener != null) {
            if (accountListener.handleLoginError(errno, enno, error)) {
                return;
            }
        }
        ToastManager.getInstance().showToast(mActivity,
                ErrorMessageManager.getErrorMessage(mActivity, errno, enno, error));
    }

    @Override
    public void showLoading() {
        // The flag is set before the dialog so the guard in submitLogin holds at once.
        loginInProgress = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                1, loginTimeoutListener);
    }

    @Override
    public void closeLoading() {
        loginInProgress = false;
        closeLoadingDialog();
    }

    /**
     * Shares loadingDialog with showLoading, so closeLoadingDialog also closes this one.
     */
    public void showSetUserInfoDialog() {
        settingUserInfo = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                9, setUserInfoTimeoutListener);
    }

    /**
     * Saves the mobile and country for next time, and records "SMS" as the last login method. It
     * then closes the dialog and lets accountListener handle the result before falling back to the
     * activity.
     */
    @Override
    public void onSuccess(UserTokenInfo result) {
        // 保存最后使用手机号
        if (null != phoneLoginSaver) {
            SavedMobileModel model = new SavedMobileModel(mobile, country);
            phoneLoginSaver.saveData(model);
        }

        // 保存最后登陆方式
        new LastLoginPlatformSaver(mActivity).saveData("SMS");
        closeLoadingDialog();
        if (accountListener != null) {
            if (accountListener.handleLoginSuccess(mActivity, result)) {
                return;
            }
        }
        mActivity.handleLoginSuccess(result);
    }

    @Override
    public void onError(int errno, int enno, String error, JSONObject originResponse) {
        // Same error path as the direct login and RPC failures.
        handleLoginError(errno, enno, error, originResponse);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only forwards once a success callback has created the interceptor.
        if (loginInterceptor != null) {
            loginInterceptor.onActivityResult(requestCode, resultCode, data);
        }
    }

    private LoginResultInterceptor loginInterceptor;

    /**
     * The generateArgs overloads write the keys onCreate reads. Captcha or oauth keys an overload
     * omits fall back to "" or null there.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String vt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable(SmsVerifyPresenter.EXTRA_KEY_COUNTRY, country);
        bundle.putString(SmsVerifyPresenter.EXTRA_KEY_MOBILE, mobile);
        bundle.putString("key.sms.vt", vt);
        return bundle;
    }

    /**
     * Adds the captcha pair, used by the first send when no verify token was passed.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String vt,
                                      String captchaUc, String captchaSc) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable(SmsVerifyPresenter.EXTRA_KEY_COUNTRY, country);
        bundle.putString(SmsVerifyPresenter.EXTRA_KEY_MOBILE, mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", captchaUc);
        bundle.putString("key.sms.captcha_sc", captchaSc);
        return bundle;
    }

    /**
     * Adds the third-party platform name, access token and open id, which the oauth request needs.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String vt,
                                      String name, String token, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable(SmsVerifyPresenter.EXTRA_KEY_COUNTRY, country);
        bundle.putString(SmsVerifyPresenter.EXTRA_KEY_MOBILE, mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.complete.user_info.platform_name", name);
        bundle.putString("key.complete.user_info.access_token", token);
        bundle.putString("key.complete.user_info.open_id", openId);
        return bundle;
    }

    /**
     * Combines the captcha pair and the oauth values.
     */
    public static Bundle generateArgs(SmsVerifyTag fromTag, Country country, String mobile, String vt,
                                      String captchaUc, String captchaSc,
                                      String name, String token, String openId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable(SmsVerifyPresenter.EXTRA_KEY_COUNTRY, country);
        bundle.putString(SmsVerifyPresenter.EXTRA_KEY_MOBILE, mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", captchaUc);
        bundle.putString("key.sms.captcha_sc", captchaSc);
        bundle.putString("key.complete.user_info.platform_name", name);
        bundle.putString("key.complete.user_info.access_token", token);
        bundle.putString("key.complete.user_info.open_id", openId);
        return bundle;
    }

    /**
     * Builds a bundle of auto-login keys. This class does not read them itself.
     */
    public static Bundle generateAutoLoginBundle(String mobile, Country country) {
        Bundle b = new Bundle();
        b.putString("_quc_subpage_auto_login_account", mobile);
        b.putParcelable("_quc_subpage_auto_login_country", country);
        b.putBoolean("_quc_subpage_auto_login", true);
        return b;
    }

    /**
     * Cancelling needs no action here; the dialog stays as it is.
     */
    @Override
    public void onCancel(UserTokenInfo result) {
    }
}
