/*
 * Runs the screen where a user who signed in through a third-party platform binds a phone number
 * or skips that step. onCreate reads the platform's access token, open id and name together with
 * display options, and decides whether the skip button shows. Sending a code first checks the
 * number with CheckPhone and then sends an SMS; the result opens the SMS verify view or the
 * captcha verify view, and each gets the third-party fields. Skipping calls oauthLogin with "1",
 * which posts CommonAccount.oauthLogin and hands the returned user to LoginResultInterceptor. The
 * sendingSms and setUserInfoDialogShowing flags block repeat requests while their dialogs are up.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.api.auth.CheckPhone;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICheckPhoneListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.v.ICompleteUserInfoPhoneView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoPhonePresenter extends BaseLoginPresenter<ICompleteUserInfoPhoneView> {

    /**
     * Starts as the default country. It is replaced by a Country built from the saved last-login
     * value, or by the country-select result when oversea support is on.
     */
    private Country country;
    private boolean supportOversea;
    private LastLoginCountrySaver lastCountrySaver;
    /**
     * True from showSetUserInfoDialog until the RPC succeeds, closeSetUserInfoDialog runs or the
     * dialog times out; while true, oauthLogin does nothing.
     */
    private boolean setUserInfoDialogShowing;
    private AccountCustomDialog setUserInfoDialog;

    private String phoneNumber;
    private CheckPhone checkPhone;
    private boolean sendingSms;
    private AccountCustomDialog loadingDialog;
    /**
     * Full number, country code included, of the last send; a change in it discards
     * smsVerifyToken.
     */
    private String lastPhone;
    private String smsVerifyToken;

    private String accessToken = "";
    private String openId = "";
    private String platformName = "";
    private String headIconSize = "s";
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    /**
     * When this is "2", the skip button is hidden.
     */
    private String setUserInfoFlag;
    private LoginResultInterceptor loginResultInterceptor;

    /**
     * Builds the bundle read in onCreate; mustSetInfo true hides the skip button.
     */
    public static Bundle generateArgs(String accessToken, String openId, boolean mustSetInfo, String platformName) {
        Bundle args = new Bundle();
        args.putString("_quc_subpage_access_token", accessToken);
        args.putString("_quc_subpage_open_id", openId);
        args.putString("_quc_subpage_platform_name", platformName);
        args.putBoolean("_quc_subpage_must_set_info", mustSetInfo);
        return args;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        country = CountrySelectUtil.getDefaultCountry(mActivity);
        // Exceptions while reading the third-party values are swallowed.
        try {
            accessToken = args.getString("_quc_subpage_access_token");
            openId = args.getString("_quc_subpage_open_id");
            platformName = args.getString("_quc_subpage_platform_name");
        } catch (Exception e) {
        }
        headIconSize = args.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        // The field list is looked up under oauth_user_info_fields, then user_info_fields, then
        // the built-in default.
        userInfoFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        setUserInfoFlag = args.getString("socialize_login_set_userinfo");

        // Skip stays visible unless the flag is "2" or must-set-info is true; either one alone
        // hides it.
        int skipVisibility = View.VISIBLE;
        if ("2".equals(setUserInfoFlag)) {
            skipVisibility = View.GONE;
        }
        if (args.getBoolean("_quc_subpage_must_set_info", false)) {
            skipVisibility = View.GONE;
        }

        supportOversea = args.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);

        lastCountrySaver = new LastLoginCountrySaver(mActivity);
        // A saved last-login value replaces the default with a Country built from it and a pattern
        // of 5 to 15 digits after optional whitespace, and the view shows it.
        if (!TextUtils.isEmpty(lastCountrySaver.getData())) {
            country = new Country("", lastCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
            mView.showCountry(country.getCountryCode(), country.getCountryName());
        }

        mView.setJumpBtnVisibility(skipVisibility);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on each resume. Send goes through checkPhone, skip calls oauthLogin("1"),
        // and country select opens the picker with the request code that onActivityResult matches.
        mView.setSendSmsCodeListener(new UserActionCallback() {
            @Override
            public void call() {
                checkPhone();
            }
        });
        mView.setJumpClickListener(new UserActionCallback() {
            @Override
            public void call() {
                oauthLogin("1");
            }
        });
        mView.setSelectCountryListener(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    private void checkPhone() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (sendingSms) {
            return;
        }
        String mobile = mView.getPhoneNumber();
        // The code sent comes from the view, while the check uses the pattern of the country
        // field.
        String countryCode = mView.getCountryCode();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, mobile, country.getPattern())) {
            return;
        }
        // Cleared by closeCheckPhoneDialog in the callbacks or by the loading timeout.
        sendingSms = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, loadingTimeoutListener);
        // Created once and reused for later checks.
        if (checkPhone == null) {
            checkPhone = new CheckPhone(mActivity, ClientAuthKey.getInstance(), checkPhoneListener);
        }
        checkPhone.check(countryCode, mobile);
    }

    private final AccountCustomDialog.ITimeoutListener loadingTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            sendingSms = false;
        }
    };

    private void sendSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        // A new sender is built on each call, with scene "12" and condition "0".
        SendSmsCode smsCodeSender = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance())
                .smsScene("12")
                .condition("0")
                .listener(smsCodeListener)
                .build();
        String phone = country.getCountryCode() + mView.getPhoneNumber();
        // Example: if lastPhone holds the code plus number A and the user now enters B, the token
        // is reset to null and lastPhone becomes code plus B, which is what gets sent.
        if (TextUtils.isEmpty(lastPhone) || !phone.equals(lastPhone)) {
            lastPhone = phone;
            smsVerifyToken = null;
        }
        smsCodeSender.send(lastPhone);
    }

    private void oauthLogin(String skipFillFlag) {
        KeyboardUtil.hideSoftInput(mActivity);
        // Ignored while a login request dialog is open.
        if (setUserInfoDialogShowing) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", platformName);
        map.put("skip_fill", skipFillFlag);
        map.put("access_token", accessToken);
        map.put("openid", openId);
        map.put("head_type", headIconSize);
        map.put("fields", userInfoFields);

        // Only "0" adds a mobile, checked against the pattern and prefixed with the country code;
        // "1" sends no mobile.
        if (skipFillFlag.equals("0")) {
            String phone = mView.getPhoneNumber();
            if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phone, country.getPattern())) {
                return;
            }
            phone = country.getCountryCode() + phone;
            map.put("mobile", phone);
        }
        // The dialog and its flag are set before the request, so further taps return early until a
        // result or a timeout.
        showSetUserInfoDialog();
        requestOauthLogin(map);
    }

    private void requestOauthLogin(Map<String, String> map) {
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), rpcListener);
        // Captured at request time; the success handler uses it to build the masked display name.
        phoneNumber = mView.getPhoneNumber();
        rpc.request("CommonAccount.oauthLogin", map, null, null, new QucRpc.RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String responseText) {
                RpcAuthInfo rpcAuthInfo = new RpcAuthInfo();
                if (rpcAuthInfo.from(responseText)) {
                    return rpcAuthInfo;
                }
                return null;
            }
        });
    }

    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo resultInfo) {
            // closeCheckPhoneDialog also clears sendingSms, so every SMS outcome re-enables
            // sending.
            closeCheckPhoneDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsVerifyToken = resultInfo.vt;
            // The number goes without its country code; the country travels separately in the
            // bundle.
            showSmsVerifyView(country, mView.getPhoneNumber(), smsVerifyToken);
        }

        @Override
        public void onSmsCodeError(int i, int i1, String s) {
            closeCheckPhoneDialog();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, i, i1, s));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            closeCheckPhoneDialog();
            // Both captcha outcomes open the captcha view under the COMPLETE_INFO tag with the
            // third-party fields.
            showCaptchaVerifyView(country, mView.getPhoneNumber());
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            closeCheckPhoneDialog();
            showCaptchaVerifyView(country, mView.getPhoneNumber());
        }
    };

    private final ICheckPhoneListener checkPhoneListener = new ICheckPhoneListener() {
        @Override
        public void onSuccess() {
            // The loading dialog from checkPhone stays open through the send, and the SMS
            // callbacks close it.
            sendSmsCode();
        }

        @Override
        public void onResultUnKnow() {
            // An unknown check result is treated the same as success.
            onSuccess();
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            closeCheckPhoneDialog();
            // The server's message is shown as it is, without going through ErrorMessageManager.
            ToastManager.getInstance().showToast(mActivity, errorMsg);
        }
    };

    private final IQucRpcListener rpcListener = new IQucRpcListener() {
        @Override
        public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
            setUserInfoDialogShowing = false;
            UserTokenInfo userInfo = ((RpcAuthInfo)rpcResponseInfo).getUserInfo();
            // Display name: the masked country code plus number when a number was captured,
            // otherwise the nickname, otherwise the username. For example, an empty number and an
            // empty nickname give the username.
            String showName = MobileMaskUtil.mask(mView.getCountryCode() + phoneNumber);
            userInfo.u = TextUtils.isEmpty(phoneNumber) ? (TextUtils.isEmpty(userInfo.mNickname) ? userInfo.mUsername : userInfo.mNickname) : showName;
            userInfo.mPlatformName = platformName;
            // The platform is stored as the last-login platform before the result is handed on.
            new LastLoginPlatformSaver(mActivity).saveData(platformName);
            closeSetUserInfoDialog();
            // Created on first success and reused afterwards.
            if (loginResultInterceptor == null) {
                loginResultInterceptor = new LoginResultInterceptor(mActivity, CompleteUserInfoPhonePresenter.this);
            }
            loginResultInterceptor.dealLoginResult(userInfo);
        }

        @Override
        public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo rpcResponseInfo) {
            closeSetUserInfoDialog();
            // No extra data is passed to handleLoginError: null and 0.
            handleLoginError(errorType, errorCode, errorMsg, null, 0);
        }
    };

    private final void closeCheckPhoneDialog() {
        sendingSms = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    public void showSetUserInfoDialog() {
        setUserInfoDialogShowing = true;
        setUserInfoDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 9, setUserInfoTimeoutListener);
    }

    public void closeSetUserInfoDialog() {
        setUserInfoDialogShowing = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, setUserInfoDialog);
    }

    private final AccountCustomDialog.ITimeoutListener setUserInfoTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            setUserInfoDialogShowing = false;
        }
    };

    private void showCaptchaVerifyView(Country country, String mobile) {
        Bundle args = CaptchaVerifyPresenter.generateArgs(SmsVerifyTag.COMPLETE_INFO, country, mobile, platformName, accessToken, openId);
        showView("qihoo_account_sms_captcha_verify_view", args);
    }

    private void showSmsVerifyView(Country country, String mobile, String smsToken) {
        Bundle args = SmsVerifyPresenter.generateArgs(SmsVerifyTag.COMPLETE_INFO, country, mobile, smsToken, platformName, accessToken, openId);
        showView("qihoo_account_sms_verify_view", args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result applies only with RESULT_OK and oversea support on; otherwise the chosen
        // country is ignored.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            if (supportOversea) {
                country = data.getParcelableExtra("data");
                mView.showCountry(country.getCountryCode(), country.getCountryName());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs this presenter may hold are closed before the base class tears down.
        CloseDialogUtil.closeDialogsOnDestroy(setUserInfoDialog);
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        super.onDestroy();
    }

}
