/*
 * Runs an SMS-login phone entry screen: it restores a country and phone number from saved
 * last-login data or from launch arguments, checks the typed number, and asks for an SMS code. A
 * send tap runs startPhoneCheck, which validates locally and calls CheckPhone; a success or
 * unknown result leads to sendSmsCode, and its listener opens the SMS verify view or the captcha
 * view. The sending flag and loadingDialog are shared state: startPhoneCheck sets them, and
 * resetSendingState or the dialog timeout clears them. The auto-login path in onCreate calls
 * sendSmsCode directly from an idle handler.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.CheckPhone;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICheckPhoneListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.adapter.sms.SmsVerifyTag;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

public class SmsPhonePresenter extends AbsBasePresenter<ISmsPhoneView> {

    /**
     * Read once in onCreate; decides whether a country picked in the selector updates the view and
     * the number pattern.
     */
    private boolean overseaSupported;

    /**
     * Passed to the SMS and captcha verify views; it can be set from saved data, launch arguments
     * or the country selector.
     */
    private Country country;
    private String countryCode;

    /**
     * Blocks repeated sends; it turns true only after local validation passes, so an invalid
     * number never locks the button.
     */
    private boolean sending = false;

    private CheckPhone phoneChecker;

    private PhoneLastLoginSaver phoneLastLoginSaver;
    private LastLoginCountrySaver lastLoginCountrySaver;

    private SendSmsCode smsCodeSender;
    /**
     * Token from the last successful send; it is kept only while lastSmsPhoneKey, the country code
     * joined to the number, stays the same.
     */
    private String smsToken = null;
    private String lastSmsPhoneKey = "";
    /**
     * Default is optional leading whitespace then exactly 11 digits; a chosen or restored country
     * replaces it.
     */
    private String phonePattern = "\\s*[0-9]{11}";

    private AccountCustomDialog loadingDialog;

    /**
     * Fires when the loading dialog times out, so the user can retry even if no server callback
     * has arrived.
     */
    private final AccountCustomDialog.ITimeoutListener timeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overseaSupported = bundle.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(overseaSupported);
        phoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        lastLoginCountrySaver = new LastLoginCountrySaver(mActivity);

        // Restores the full last login only when the caller asks for it and the last platform used
        // was "SMS".
        if (bundle.getBoolean("show_last_account") && "SMS".equals(new LastLoginPlatformSaver(mActivity).getData())) {
            SavedMobileModel savedMobileModel = phoneLastLoginSaver.getData();
            country = savedMobileModel.getCountry();
            countryCode = country.getCountryCode();
            phonePattern = country.getPattern();
            String lastLoginPhoneNumber = savedMobileModel.getPhoneNumber();
            if (country != null && !TextUtils.isEmpty(lastLoginPhoneNumber)) {
                mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(), lastLoginPhoneNumber);
            }
        } else {
            // With only a saved country code, the number field stays empty and the looser 5 to 15
            // digit pattern applies.
            if (!TextUtils.isEmpty(lastLoginCountrySaver.getData())) {
                country = new Country("", lastLoginCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
                countryCode = country.getCountryCode();
                phonePattern = country.getPattern();
                mView.setLastLoginPhoneNumber(country.getCountryCode(), country.getCountryName(), "");
            }
        }
        // Launch arguments run after the restore above, so they override any restored number or
        // country; failures here are swallowed so onCreate still completes.
        try {
            String phoneNumber = bundle.getString("_quc_subpage_auto_login_account");
            Country autoLoginCountry = bundle.getParcelable("_quc_subpage_auto_login_country");
            boolean needAutoLogin = bundle.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(phoneNumber)) {
                mView.setPhoneNumber(phoneNumber);
            }
            if (autoLoginCountry != null) {
                country = autoLoginCountry;
                countryCode = country.getCountryCode();
                phonePattern = country.getPattern();
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            }
            if (needAutoLogin && !TextUtils.isEmpty(phoneNumber)) {
                // Defers the send until the main queue is idle, after the view is set up;
                // returning false removes the handler so it runs only once.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        sendSmsCode();
                        return false;
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        // Callbacks are attached in onResume, so they exist only after the presenter has resumed.
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                // The request code must match the check in onActivityResult, or the selected
                // country is never read back.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                startPhoneCheck();
            }
        });
    }

    private void startPhoneCheck() {
        // The keyboard is hidden before the guards, so it closes even when the tap is ignored.
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) return;
        if (sending) return;
        String phoneNumber = mView.getPhoneNumber();
        String countryCode = mView.getCountryCode();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        sending = true;
        loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, timeoutListener);
        // Created on first use and reused for later checks, all reporting to checkPhoneListener.
        if (phoneChecker == null) {
            phoneChecker = new CheckPhone(mActivity, ClientAuthKey.getInstance(), checkPhoneListener);
        }
        phoneChecker.check(countryCode, phoneNumber);
    }

    /**
     * 检查手机合法性结果监听
     */
    private final ICheckPhoneListener checkPhoneListener = new ICheckPhoneListener() {

        @Override
        public void onSuccess() {
            sendSmsCode();
        }

        @Override
        public void onResultUnKnow() {
            // 结果未知时按成功处理
            onSuccess();
        }

        // Clears the sending state and dialog before showing the error, so the user can tap again.
        @Override
        public void onError(int origin, int code, String msg) {
            resetSendingState();
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, origin, code, msg));
        }
    };

    private void sendSmsCode() {
        // Built once; the same sender and listener are reused for every send.
        if (smsCodeSender == null) {
            smsCodeSender = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .smsScene("0")
                    .listener(sendSmsCodeListener)
                    .build();
        }
        String phoneKey = mView.getCountryCode() + mView.getPhoneNumber();
        if (!phoneKey.equals(lastSmsPhoneKey)) {
            // 号码变化时清空旧的短信令牌
            lastSmsPhoneKey = phoneKey;
            smsToken = null;
        }
        // The number is sent as the joined key, for example a country code followed directly by
        // the digits, with no separator.
        smsCodeSender.send(phoneKey);
    }

    private final ISendSmsCodeListener sendSmsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            resetSendingState();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            smsToken = downSmsResultInfo.vt;
            showSmsVerifyView(country, mView.getPhoneNumber(), smsToken);
        }

        @Override
        public void onSmsCodeError(int origin, int code, String msg) {
            // State is reset before either branch so the button works again when the user returns.
            resetSendingState();
            // 非网络错误，跳转至验证码页面，让用户验证
            if (!ErrorMessageManager.isNetErrorCode(code)) {
                showCaptchaVerifyView(country, mView.getPhoneNumber());
            } else {
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, origin, code, msg));
            }
        }

        // Both captcha cases open the captcha view with the current country and number.
        @Override
        public void onSmsCodeNeedCaptcha() {
            resetSendingState();
            showCaptchaVerifyView(country, mView.getPhoneNumber());
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            resetSendingState();
            showCaptchaVerifyView(country, mView.getPhoneNumber());
        }
    };

    private void showCaptchaVerifyView(Country country, String phoneNumber) {
        showView("qihoo_account_sms_captcha_verify_view", CaptchaVerifyPresenter.generateArgs(SmsVerifyTag.LOGIN, country, phoneNumber));
    }

    private void showSmsVerifyView(Country country, String phoneNumber, String smsToken) {
        showView("qihoo_account_sms_verify_view", SmsVerifyPresenter.generateArgs(SmsVerifyTag.LOGIN, country, phoneNumber, smsToken));
    }

    /**
     * Called at the start of every send and check callback so the loading dialog is closed before
     * the next view or toast appears.
     */
    private void resetSendingState() {
        sending = false;
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with the selector's request code is read; the country field always
        // changes, but the view and pattern change only when overseas numbers are supported,
        // otherwise the earlier pattern stays.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            Country country = data.getParcelableExtra("data");
            this.country = country;
            if (overseaSupported) {
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                this.phonePattern = country.getPattern();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is closed before the base teardown so it is not left attached to a finishing
        // activity.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        super.onDestroy();
    }
}
