/*
 * Runs a phone-based password recovery screen: the user requests an SMS code, then submits that
 * code with a new password, which resets the password and logs the user in. A send first validates
 * the input, then makes a checkAccount RPC, and only on success sends the SMS through
 * smsCodeListener. Any SMS error other than a network one fetches a captcha that must be filled in
 * before the next send. A reset runs validation, a CheckPwd call, the findAccountPwd RPC, token
 * parsing and the login hand-off. The sending flags, captchaData and verifyToken are shared across
 * these asynchronous callbacks, and onCreate must run before onResume because it reads the bundle
 * and builds the savers.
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
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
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
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;
import com.qihoo360.accounts.ui.base.tools.saver.PhoneLastLoginSaver;
import com.qihoo360.accounts.ui.base.tools.saver.SavedMobileModel;
import com.qihoo360.accounts.ui.base.v.IFindPwdView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Presenter that keeps per-screen state between asynchronous server callbacks. Each callback
 * clears the in-flight flag for its flow and closes that flow's loading dialog before doing
 * anything else.
 */
public class FindPwdPresenter extends AbsBasePresenter<IFindPwdView> {

    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";
    /**
     * Request code for the web page opened by openFindPwdWebView; onActivityResult compares
     * against this.requestCode because its parameter has the same name.
     */
    private final int requestCode = 241;
    private AccountCustomDialog sendingDialog;
    private SendSmsCode sendSmsCode;
    /**
     * Set before checkAccount starts and cleared by every SMS callback, the checkAccount error
     * path and the dialog timeout, so taps made while a send is in flight are ignored.
     */
    private boolean smsSending = false;
    /**
     * Non-null means a captcha is currently required: its text is validated and its sc value goes
     * with the SMS request. It is cleared after a successful send or when the image cannot be
     * decoded.
     */
    private CaptchaData captchaData = null;
    /**
     * Stops overlapping captcha requests when several error callbacks ask for one in a row.
     */
    private boolean captchaRequesting = false;
    private String autoLogin = "1";
    private String userScene = "user";
    private String headIconSize;
    private String userInfoFields;
    private String defaultPhoneNumber;
    private Bundle extras;
    private DxInboxContentObserver smsObserver;
    /**
     * Token returned by a successful SMS send; while set, a resend for the same account uses it
     * instead of the captcha fields.
     */
    private String verifyToken = null;
    private IAccountListener accountListener;
    /**
     * Account (country code plus number) of the last send; a change of account discards
     * verifyToken.
     */
    private String lastSmsPhone = "";
    /**
     * Default allows optional leading whitespace followed by exactly 11 digits; a saved or
     * selected country replaces it with that country's pattern.
     */
    private String phonePattern = "\\s*[0-9]{11}";
    private boolean supportOversea;
    private Country country;
    private PhoneLastLoginSaver phoneLastLoginSaver;
    private LastLoginCountrySaver lastLoginCountrySaver;
    /**
     * Clearing smsSending on timeout lets the user tap send again even though the request was
     * never answered.
     */
    private final AccountCustomDialog.ITimeoutListener smsTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            smsSending = false;
            dialog.dismiss();
        }
    };
    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo smsResultInfo) {
            smsSending = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));

            // Stored so sendSms can resend to the same account with the token and without a
            // captcha.
            verifyToken = smsResultInfo.vt;
            // The captcha has been used, so the next send does not ask for one unless the server
            // requests it again.
            captchaData = null;
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int qid, int errno, String errmsg) {
            smsSending = false;
            closeSendDialog();
            // Network failures do not fetch a captcha; every other error does, because the next
            // send has to carry a fresh one.
            if (!ErrorMessageManager.isNetErrorCode(errno)) {
                requestCaptcha();
            }
            ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, qid, errno, errmsg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            smsSending = false;
            closeSendDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            smsSending = false;
            closeSendDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * These two fields are captured by resetPassword at tap time and read later by
     * requestPasswordReset, onFindAccountSuccess and onLoginSuccess.
     */
    private String countryCode;
    private String phoneNumber;

    private AccountCustomDialog dialog;
    private AccountCustomDialog resetPwdDialog;
    private boolean resetPwdSending = false;
    /**
     * Snapshot of the selected country taken in resetPassword, saved with the phone number after a
     * successful login.
     */
    private Country resetCountry;
    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData captcha) {
            captchaRequesting = false;
            showCaptcha(captcha);
        }

        @Override
        public void onCaptchaError(int errno) {
            captchaRequesting = false;
            showCaptchaError(errno);
        }

    };


    /**
     * Clears resetPwdSending so a stalled reset does not block further taps on the reset button.
     */
    private final AccountCustomDialog.ITimeoutListener resetTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
            resetPwdSending = false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creation bundle is kept because checkAccount later adds title and url to it and
        // passes it to the web view. Only the listener read is wrapped in try, so a missing or
        // wrongly typed listener entry becomes null. A null bundle still fails at the reads that
        // follow.
        extras = savedInstanceState;
        try {
            accountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            accountListener = null;
        }
        defaultPhoneNumber = savedInstanceState.getString(KEY_DEFAULT_PHONE_NUMBER);

        headIconSize = savedInstanceState.getString("user_head_icon_size");
        // Missing or empty values fall back to head icon size "s" and a fixed list of user fields,
        // both sent with the reset request.
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        phoneLastLoginSaver = new PhoneLastLoginSaver(mActivity);
        lastLoginCountrySaver = new LastLoginCountrySaver(mActivity);

        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        // A previously saved country restores the selection shown in the view and switches
        // validation to a pattern of 5 to 15 digits.
        if (!TextUtils.isEmpty(lastLoginCountrySaver.getData())) {
            country = new Country("", lastLoginCountrySaver.getData(), "\\s*[0-9]{5,15}", "");
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            phonePattern = country.getPattern();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on every resume, each replacing the one from the previous
        // resume.
        mView.setSendSmsListener(new UserActionCallback() {

            @Override
            public void call() {
                onSendSmsClicked();
            }
        });

        mView.setResetPasswordListener(new UserActionCallback() {
            @Override
            public void call() {
                resetPassword();
            }
        });

        mView.setCountryAction(new UserActionCallback() {

            @Override
            public void call() {
                // The request code is matched in onActivityResult to pick up the chosen country.
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
        mView.setOtherWaysAction(new UserActionCallback() {
            @Override
            public void call() {
                openFindPwdWebView();
            }
        });
    }

    private void onSendSmsClicked() {
        KeyboardUtil.hideSoftInput(mActivity);
        // The keyboard is hidden first, so a repeated tap during a send still dismisses it.
        if (smsSending) {
            return;
        }

        final String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }

        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        // The captcha is validated only when one has been issued; with captchaData null the send
        // proceeds with an empty captcha.
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        smsSending = true;
        sendingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, smsTimeoutListener);
        // The view's country code is joined directly to the number, for example "+86" and
        // "13800000000" give "+8613800000000".
        final String account = mView.getCountryCode() + phoneNumber;

        // The account is checked on the server before any SMS is sent; the SMS is sent only from
        // that call's success callback.
        checkAccount(account);

    }

    /**
     * The custom parser turns every response into an ErrorResponseInfo, which is what makes the
     * cast in onRpcError valid.
     */
    private final void checkAccount(final String account) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                sendSms(account);
            }

            @Override
            public void onRpcError(int qid, int errno, String errmsg, RpcResponseInfo responseInfo) {
                smsSending = false;
                closeSendDialog();
                if (errno == 1040503) {
                    // the account has to be handled on a web page given in the error detail
                    ErrorResponseInfo errorInfo = (ErrorResponseInfo) responseInfo;
                    // Title and url are read from the errdetail object of the error response. They
                    // are written into the creation bundle, so they stay in it for any later use
                    // of extras.
                    extras.putString("title", errorInfo.detail.title);
                    extras.putString("url", errorInfo.detail.jumpTo);
                    showView("qihoo_account_web_view", extras);
                } else {
                    showRpcError(qid, errno, errmsg);
                }
            }
        }).request("UserIntf.checkAccount", new HashMap<String, String>() {
                    {
                        // The account is trimmed only for this check; sendSms receives it
                        // untrimmed.
                        put("account", account.trim());
                    }
                },
                null, null, new QucRpc.RpcParserListener() {
                    @Override
                    public RpcResponseInfo parser(String originalData) {
                        ErrorResponseInfo info = new ErrorResponseInfo();
                        info.from(originalData);
                        return info;
                    }
                });
    }

    /**
     * Captcha text is read again here because this runs after the checkAccount round trip, and the
     * field may have changed since the tap.
     */
    private final void sendSms(final String account) {

        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        String sc = "";
        // sc is attached only when captcha text is present, so an empty entry is sent with an
        // empty sc.
        if (captchaData != null && !TextUtils.isEmpty(captcha)) {
            sc = captchaData.sc;
        }

        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        // Built once and reused for every send, with scene and condition both fixed to "1".
        if (sendSmsCode == null) {
            sendSmsCode = new SendSmsCode.Builder(mActivity).clientAuthKey(ClientAuthKey.getInstance()).smsScene("1").condition("1")
                    .listener(smsCodeListener).build();
        }
        // Example: a send to account A stores A's token. If the user then enters account B, the
        // token is dropped and B goes through the sc and captcha path.
        if (!account.equals(lastSmsPhone)) {
            lastSmsPhone = account;
            verifyToken = null;
        }
        if (verifyToken != null) {
            sendSmsCode.send(account, verifyToken);
        } else {
            sendSmsCode.send(account, sc, captcha);
        }
    }

    private final void showRpcError(int qid, int errno, String errmsg) {
        String errmsgString = "";
        // These two error numbers are shown with the screen's valid-phone message; any other error
        // keeps the server's text. Both go through ErrorMessageManager.
        if (errno == 1660 || errno == 1105) {
            errmsgString = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_valid_phone);
        } else {
            errmsgString = errmsg;
        }
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, qid, errno, errmsgString));
    }

    private void registerSmsObserver() {
        // Any earlier observer is unregistered first, so repeated successful sends do not leave
        // several observers filling the code field.
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        smsObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {

            @Override
            public void fillSmsCode(String code) {
                // The SMS can arrive after the view is gone, hence the null check before filling
                // the field.
                if (mView != null)
                    mView.fillSmsCodeET(code);
            }
        });
        // The countdown starts only after a successful send, not when the button is tapped.
        mView.showSendSmsCountDown120s();
    }

    private final void requestCaptcha() {
        // Extra requests made while one is pending are dropped rather than queued.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;

        new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener).getCaptcha();
    }

    private final void showCaptcha(CaptchaData captcha) {
        // This is stored before decoding and cleared below if the image cannot be shown.
        captchaData = captcha;
        byte[] bytes = captcha.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded at full size in ARGB_8888 and marked high density, so the bitmap is scaled
            // as a high-density image when drawn.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // If decodeByteArray returns null, this call throws and the catch below clears
            // captchaData.
            bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bmp, new UserActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            // an undecodable captcha image is dropped, so sending is not blocked on a captcha the
            // user cannot see
            captchaData = null;
        }
    }

    private final void showCaptchaError(int errno) {
        // The first argument is a fixed value rather than a qid from the server, so captcha
        // failures always resolve through the same message lookup.
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, 10002, errno, ""));
    }

    private void closeSendDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, sendingDialog);
    }

    private final void resetPassword() {
        KeyboardUtil.hideSoftInput(mActivity);
        // Unlike the send path, the reset path returns early when the view is already detached.
        if (mView == null) {
            return;
        }
        if (resetPwdSending) {
            return;
        }

        // Kept in fields because requestPasswordReset, onFindAccountSuccess and onLoginSuccess use
        // the values read at tap time, not the current view.
        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();
        resetCountry = country;
        // Validation runs in this order: phone number, captcha, SMS code, then new password. The
        // first failing check stops the reset before any dialog is shown.
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        // The captcha is checked only when the view shows it and data for it exists; a visible
        // captcha with no captchaData is ignored.
        if (mView.isCaptchaVisiable()) {
            String captcha = "";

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
        final String newPassword = mView.getNewPassword();
        if (!PasswordCheckUtil.isPasswordValid(mActivity, newPassword)) {
            return;
        }

        // The flag and dialog are set just before the first network call; rpcListener, the
        // CheckPwd error path or the timeout clear them.
        resetPwdSending = true;
        resetPwdDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, resetTimeoutListener);
        // The new password is checked on the server together with the phone number. Only a passing
        // check continues to the reset request; a failure ends the flow with a toast.
        new CheckPwd(mActivity, ClientAuthKey.getInstance(), new ICheckPwdListener() {
            @Override
            public void onSuccess() {
                requestPasswordReset(newPassword, smsCode);
            }

            @Override
            public void onError(int qid, int errno, String errmsg) {
                resetPwdSending = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, qid, errno, errmsg));
            }
        }).check(phoneNumber, newPassword);
    }

    private void requestPasswordReset(final String newPassword, final String smsCode) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), rpcListener)
                .request("CommonAccount.findAccountPwd", new HashMap<String, String>() {
                    {
                        // The account is built from fields captured at tap time, so edits made
                        // during the request do not change what is sent.
                        put("account", countryCode + phoneNumber);
                        put("smscode", smsCode);
                        // The password is sent as an MD5 hash. autoLogin "1" asks the server for
                        // login data in the same response, which onFindAccountSuccess parses.
                        put("newpwd", MD5Util.getMD5code(newPassword));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                    }
                }, null, null, null, userScene);
    }

    /**
     * This listener is shared by every reset request and always ends the in-flight state before
     * reporting success or error.
     */
    private final IQucRpcListener rpcListener = new IQucRpcListener() {

        @Override
        public void onRpcSuccess(RpcResponseInfo response) {
            resetPwdSending = false;
            closeLoadingDialog();
            onFindAccountSuccess(response);
        }

        @Override
        public void onRpcError(int qid, int errno, String errmsg, RpcResponseInfo response) {
            resetPwdSending = false;
            closeLoadingDialog();
            showError(qid, errno, errmsg);
        }
    };


    private final void onFindAccountSuccess(RpcResponseInfo response) {
        // The account passed here is masked later and used as the display name of the resulting
        // token.
        UserTokenInfo data = parseUserToken(countryCode + phoneNumber, response);

        onLoginSuccess(data);
    }

    private void onLoginSuccess(UserTokenInfo data) {
        // A null token means the response had no JSON body; parseUserToken has already navigated
        // back in that case.
        if (data == null) {
            return;
        }
        // Exactly "+86" records one login platform and any other code records the other, so a code
        // spelled differently falls into the second branch.
        if (countryCode.equals("+86")) {
            new LastLoginPlatformSaver(mActivity).saveData("default_360");
        } else {
            new LastLoginPlatformSaver(mActivity).saveData("PhonePwd");
        }
        if (phoneLastLoginSaver != null) {
            // The number is saved with the country captured at tap time, not with the current
            // selection.
            phoneLastLoginSaver.saveData(new SavedMobileModel(phoneNumber, resetCountry));
        }

        if (accountListener != null) {
            // A caller-supplied listener returning true takes over the login; otherwise the
            // activity handles it.
            boolean result = accountListener.handleLoginSuccess(mActivity, data);
            if (result) {
                return;
            }
        }
        mActivity.handleLoginSuccess(data);
    }

    private final UserTokenInfo parseUserToken(String phoneNumberMask, RpcResponseInfo data) {
        // The JSON body is checked before parsing; without it the screen goes back and no login
        // follows.
        if (data.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }
        UserJsonInfo jsonInfo = new UserJsonInfo("user");
        jsonInfo.from(data.getOriginalData());
        // Cookies from the response are added to the user info before it becomes a token.
        jsonInfo.updateUserCookie(data.getCookies());
        return jsonInfo.toUserTokenInfo(MobileMaskUtil.mask(phoneNumberMask));
    }


    private final void showError(int type, int errno, String errmsg) {
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, type, errno, errmsg));
    }

    /**
     * Closes only the reset dialog; the send dialog is closed by closeSendDialog.
     */
    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, resetPwdDialog);
    }

    private void openFindPwdWebView() {
        String title = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_findpwd);
        Bundle bundle = WebViewPageHelper.generateBundle(title, "https://account.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
        // The result for this request code is handled first in onActivityResult.
        toWebView(bundle, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the recovery web page needs no action here.
        if (requestCode == this.requestCode && resultCode == WebViewPresenter.RESULT_CODE_OPT_OK) {
            return;
        }
        // A country result is applied only when oversea support is on. Applying it updates both
        // the shown country and the phone pattern used by both validations. The intent must carry
        // a Country under "data".
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT && resultCode == Activity.RESULT_OK) {
            if (supportOversea) {
                Country country = data.getParcelableExtra("data");
                this.country = country;
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                phonePattern = country.getPattern();
            }
        }
    }

    @Override
    public void onDestroy() {
        // All three dialogs are closed, and the SMS observer and countdown are released, before
        // the base cleanup.
        CloseDialogUtil.closeDialogsOnDestroy(sendingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(resetPwdDialog);
        CloseDialogUtil.closeDialogsOnDestroy(dialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }


    /**
     * Holds the errdetail object of a checkAccount error. Its fields stay null when errdetail is
     * absent, and optString returns an empty string for a missing key.
     */
    class ErrorDetail {
        private String jumpTo;

        private String title;

        public void parseErrorDetail(JSONObject obj) {
            if (obj != null) {
                jumpTo = obj.optString("jump_to");
                title = obj.optString("title");
            }
        }
    }

    /**
     * Response type produced by checkAccount's parser. It reads the standard fields through
     * super.from and then the optional errdetail object.
     */
    class ErrorResponseInfo extends RpcResponseInfo {
        ErrorDetail detail;

        @Override
        public void from(JSONObject obj) {
            super.from(obj);
            detail = new ErrorDetail();
            detail.parseErrorDetail(obj.optJSONObject("errdetail"));
        }
    }

}
