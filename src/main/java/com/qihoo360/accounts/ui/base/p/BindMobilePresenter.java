/*
 * Drives a screen that binds a mobile number to the current account in two stages: requesting an
 * SMS code, then submitting that code. A send first validates the number and any captcha, then
 * calls CommonAccount.bindMobileCheck, whose status decides whether the code is sent directly,
 * sent after a force-bind confirmation dialog, routed through a multi-bind view, or refused. SMS
 * sending goes through one lazily built SendSmsCode whose listener stores the returned token,
 * registers an inbox observer and fetches a captcha after failures. Binding posts
 * CommonAccount.bindMobile with the code, the force-bind level and the verify token, then
 * refreshes the user with the returned Q and T cookies and exits with the account. The sending and
 * bindInProgress flags ignore repeat taps until a reply, an error or a loading-dialog timeout
 * clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.SendSmsCode;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.tools.AccountCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorDialogManager;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.MobileMaskUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginCountrySaver;
import com.qihoo360.accounts.ui.base.v.IBindMobileView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class BindMobilePresenter extends AbsBasePresenter<IBindMobileView> {

    private LastLoginCountrySaver countrySaver;
    private BindMobileActionCallback callback;
    /**
     * Verify token read from the arguments and sent unchanged as the vt field of every bind
     * request.
     */
    private String verifyToken;
    /**
     * Login cookies for the RPC calls; built only when both Q and T are present in the arguments,
     * otherwise left null and passed as null to each request.
     */
    private HashMap<String, String> cookies;
    private SendSmsCode smsCodeSender;
    /**
     * True from the moment an SMS request starts until its check or send reply, an error, or the
     * loading dialog's timeout; while set, further send taps are ignored.
     */
    private boolean sending = false;
    private AccountCustomDialog loadingDialog;
    private DxInboxContentObserver smsObserver;
    private boolean supportOversea;
    /**
     * The arguments bundle, kept so the multi-bind navigation can add tips and the mobile to it
     * and pass it on.
     */
    private Bundle savedBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedBundle = savedInstanceState;
        callback = (BindMobileActionCallback)savedInstanceState.
                getSerializable("qihoo_account_bind_mobile_callback");
        verifyToken = savedInstanceState.getString("qihoo_account_bind_mobile_vt");
        String q = savedInstanceState.getString("qihoo_account_q");
        String t = savedInstanceState.getString("qihoo_account_t");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            cookies = new HashMap<String, String>();
            cookies.put("Q", q);
            cookies.put("T", t);
        }

        // Oversea support decides whether the country picker is shown and whether a picked country
        // is applied in onActivityResult.
        this.supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        mView.showCountrySelectView(supportOversea);
        countrySaver = new LastLoginCountrySaver(mActivity);
        // A saved last-login country replaces the default eleven-digit pattern with a
        // five-to-fifteen-digit one; an explicit country in the arguments, read below, is applied
        // later and so takes precedence.
        if (!TextUtils.isEmpty(countrySaver.getData())) {
            Country country = new Country("", countrySaver.getData(), "\\s*[0-9]{5,15}", "");
            phonePattern = country.getPattern();
            countryCode = country.getCountryCode();
            mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
        }

        supportMultiBind = savedInstanceState.getBoolean("qihoo_account_support_multi_bind", false);
        // Prefill values for an automatic flow; any exception here is swallowed, keeping whatever
        // fields were already set.
        try {
            String phoneNumber = savedInstanceState.getString("_quc_subpage_auto_login_account");
            Country country = (Country)savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(phoneNumber)) {
                mView.setPhoneNumber(phoneNumber);
            }
            if (country != null) {
                phonePattern = country.getPattern();
                countryCode = country.getCountryCode();
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
            }
            // With autoLogin set and a number present, the SMS request starts at once and goes
            // through the same validation as a user tap.
            if (autoLogin && !TextUtils.isEmpty(phoneNumber)) {
                requestSmsCode();
            }
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are installed again on every resume, so the view always calls back into this
        // instance.
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                requestSmsCode();
            }
        });
        mView.setBindMobileListener(new UserActionCallback() {
            @Override
            public void call() {
                bindMobile();
            }
        });
        mView.setCountryAction(new UserActionCallback() {
            @Override
            public void call() {
                showView("qihoo_account_select_country", null, CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT);
            }
        });
    }

    private void requestSmsCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (sending) {
            // sending, do nothing
            return;
        }
        String phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        // A captcha is demanded only after one has been fetched; until then the captcha text is
        // empty and not validated.
        String captcha = captchaData != null ? mView.getCaptcha() : "";
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }
        sending = true;
        // The dialog's timeout listener clears sending, so a reply that never arrives cannot block
        // the send button for good.
        loadingDialog = LoadingDialogManager.getInstance().
                showDoingDialog(mActivity, 5, sendTimeoutListener);
        // The code is reread from the view and joined to the number with no separator, so code 86
        // and number 13800000000 become 8613800000000.
        countryCode = mView.getCountryCode();
        checkMobile(countryCode + phoneNumber);
    }


    private String lastMobile = "";
    private boolean mobileChecked = false;

    /*
     * 检查手机号
     *
     */
    private void checkMobile(final String mobile) {
        // The check RPC is skipped when the same full mobile already passed it; a second tap for
        // an unchanged number goes straight to sendSmsCode, keeping forceBind and smsToken from
        // the first round. A new number first resets the token, the force level and the checked
        // flag.
        if (!(mobile.equals(lastMobile) && mobileChecked)) {
            lastMobile = mobile;
            smsToken = null;
            forceBind = 0;
            mobileChecked = false;
            QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

                @Override
                public void onRpcSuccess(RpcResponseInfo info) {
                    JSONObject dataObj = info.getJsonObject();
                    int status = dataObj.optInt("status");
                    // Every nonzero status ends the spinner here, including 2 and 3, whose later
                    // sendSmsCode then runs without a loading dialog and with sending already
                    // false.
                    if (status != 0) {
                        sending = false;
                        closeLoadingDialog();
                    }
                    switch (status) {
                        case 0:
                            // Status 0: the number can be bound directly, so the code is sent at
                            // force level 0.
                            mobileChecked = true;
                            sendSmsCode(mobile);
                            break;
                        case 1:
                            mobileChecked = false;
                            ToastManager.
                                    getInstance().
                                    showToast(
                                            mActivity,
                                            ResourceReadUtils.getString(
                                                    mActivity,
                                                    R.string.qihoo_accounts_toast_cannot_unbind));
                            break;
                        // Status 2: the user must confirm a force bind; OK sets forceBind to 1 and
                        // sends, while close or cancel keeps it at 0 and leaves the number
                        // unchecked so the next tap checks again.
                        case 2:
                            countDownDialog = ErrorDialogManager.getInstance().
                                    showCountDownErrorDialog(mActivity,
                                            new ErrorDialogManager.ErrorDialogOnClickListener() {

                                                @Override
                                                public void onClick(Dialog dialog, int id) {
                                                    if (id == R.id.qihoo_accounts_dialog_close ||
                                                            id ==
                                                                    R.id.qihoo_accounts_dialog_cancel) {
                                                        forceBind = 0;
                                                        mobileChecked = false;
                                                        dialog.dismiss();
                                                    } else if (id == R.id.qihoo_accounts_dialog_ok) {
                                                        forceBind = 1;
                                                        mobileChecked = true;
                                                        dialog.dismiss();
                                                        sendSmsCode(mobile);
                                                    }
                                                }
                                            },
                                            11);
                            break;
                        // Status 3: with show_tips set, the multi-bind view opens with request
                        // code 170 and its answer returns through onActivityResult; without tips,
                        // sending proceeds at force level 2.
                        case 3:
                            boolean isShow = dataObj.optInt("show_tips", 0) == 1;
                            if (isShow) {
                                String tips = dataObj.optString("tips");
                                savedBundle.putString(MultiBindPresenter.EXTRA_KEY_TIPS, tips);
                                savedBundle.putString(MultiBindPresenter.EXTRA_KEY_MOBILE, mobile);
                                showView("qihoo_account_multi_bind_view", savedBundle, 170);
                            } else {
                                sendSmsForceBind(mobile);
                            }
                            break;
                        // Any other status is treated as a malformed reply.
                        default:
                            ToastManager.getInstance().showToast(mActivity,
                                    ResourceReadUtils.getString(mActivity,
                                            R.string.qihoo_accounts_dialog_error_bad_data));
                            break;
                    }
                }

                @Override
                public void onRpcError(final int errType, final int innerCode, final String msg,
                        RpcResponseInfo info) {
                    // mobileChecked is still false after an error, so the next tap repeats the
                    // check.
                    sending = false;
                    closeLoadingDialog();
                    ToastManager
                            .getInstance()
                            .showToast(mActivity,
                                    ErrorMessageManager
                                            .getErrorMessage(mActivity, errType, innerCode, msg));
                }

            });
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("mobile", mobile);
            // multi_bind=1 is added only when the arguments enable multi-bind.
            if (supportMultiBind) {
                fields.put("multi_bind", "1");
            }
            rpc.request("CommonAccount.bindMobileCheck", fields, cookies);
        } else {
            sendSmsCode(mobile);
        }

    }

    /**
     * Force-bind confirmation dialog from status 2, held so onDestroy can close it.
     */
    private Dialog countDownDialog;

    /**
     * Marks the number as checked at force level 2 and sends; reached from status 3 without tips
     * and from the multi-bind view's OK result.
     */
    private void sendSmsForceBind(String mobile) {
        mobileChecked = true;
        forceBind = 2;
        sendSmsCode(mobile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the view and the pattern change here. requestSmsCode and bindMobile both reread
        // countryCode from the view.
        if (requestCode == CountrySelectPresenter.REQUEST_CODE_COUNTRY_SELECT &&
                resultCode == Activity.RESULT_OK) {
            // Without oversea support a picked country is not applied.
            if (supportOversea) {
                Country country = data.getParcelableExtra("data");
                mView.updateSelectedCountryInfo(country.getCountryCode(), country.getCountryName());
                phonePattern = country.getPattern();
            }
        } else if (requestCode == 170 &&
                resultCode == Activity.RESULT_OK && data != null) {
            // The multi-bind view hands back the mobile to send to under the data extra.
            sendSmsForceBind(data.getStringExtra("data"));
        }
    }

    /**
     * Default pattern when no country is saved or selected: optional leading whitespace, then
     * exactly eleven digits.
     */
    private String phonePattern = "\\s*[0-9]{11}";
    private String countryCode;
    /**
     * Number read at bind time; refreshUser masks countryCode plus this value as the account name.
     */
    private String phoneNumber;
    private void sendSmsCode(String mobile) {
        String captcha = captchaData != null ? mView.getCaptcha() : "";
        // The captcha session value sc is sent only when a captcha exists and text was entered;
        // otherwise both are empty strings.
        String sc = captchaData != null && !TextUtils.isEmpty(captcha) ? captchaData.sc : "";

        // Built once and reused, so every send reports to smsCodeListener.
        if (smsCodeSender == null) {
            smsCodeSender = new SendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .condition("0")
                    .listener(smsCodeListener)
                    .smsScene("5").build();
        }

        // A mobile different from the last one drops the stored token; this matters for the
        // multi-bind result, whose mobile comes from the returned intent rather than from
        // checkMobile.
        if (!mobile.equalsIgnoreCase(lastMobile)) {
            lastMobile = mobile;
            smsToken = null;
        }
        if (smsToken != null) { // if got a smsToken, using it for sending
            smsCodeSender.send(mobile, smsToken);
        } else {
            smsCodeSender.send(mobile, sc, captcha);
        }
    }

    // SMS CODE
    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {

        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            sending = false;
            closeLoadingDialog();
            ToastManager
                    .getInstance()
                    .showToast(
                            mActivity,
                            ResourceReadUtils.getString(mActivity,
                                    R.string.qihoo_accounts_toast_sms_send_success));
            // The vt from this reply becomes smsToken, so a resend to the same number uses the
            // token instead of captcha fields; the used captcha is discarded.
            smsToken = info.vt;
            captchaData = null;
            // register observer
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int errType, int innerCode, String msg) {
            sending = false;
            closeLoadingDialog();
            // Network errors only show a message; other errors also fetch a captcha so the next
            // attempt can include one.
            if (!ErrorMessageManager.isNetErrorCode(innerCode)) {
                requestCaptcha();
            }
            ToastManager
                    .getInstance()
                    .showToast(mActivity,
                            ErrorMessageManager.getErrorMessage(mActivity, errType, innerCode, msg));
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            // A captcha is required: the spinner ends and one is fetched for the user to fill
            // before tapping send again.
            sending = false;
            closeLoadingDialog();
            ToastManager
                    .getInstance()
                    .showToast(
                            mActivity,
                            ResourceReadUtils.getString(mActivity,
                                    R.string.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            // The entered captcha was rejected, so a fresh one replaces it.
            sending = false;
            closeLoadingDialog();
            requestCaptcha();
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

    };

    /**
     * Unregisters any previous observer before creating a new one, so repeated sends keep a single
     * inbox observer, then starts the view's resend countdown.
     */
    private void registerSmsObserver() {
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        smsObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {

            @Override
            public void fillSmsCode(String smsCode) {
                // The view may already be gone when a late SMS arrives.
                if (mView != null) {
                    mView.fillSmsCodeET(smsCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    // CAPTCHA
    private final ICaptchaListener captchaListener = new ICaptchaListener() {

        // Both outcomes clear captchaLoading first, so a later requestCaptcha can run again.
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captchaLoading = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int innerCode) {
            captchaLoading = false;
            showCaptchaError(innerCode);
        }

    };

    /**
     * Timeout for the send spinner: clears sending so another tap is possible; the checked state
     * and token are left as they are.
     */
    private final AccountCustomDialog.ITimeoutListener sendTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    private void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
    }


    private boolean captchaLoading = false;
    private CaptchaData captchaData = null;

    /**
     * Only one captcha fetch runs at a time; a call while one is loading returns at once.
     */
    private void requestCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener).getCaptcha();
    }

    /**
     * Token from the last successful SMS send, tied to lastMobile and cleared whenever the mobile
     * changes.
     */
    private String smsToken = null;
    /**
     * Force-bind level sent with the bind request: 0 by default, 1 after the user confirms the
     * status 2 dialog, 2 on the multi-bind path.
     */
    private int forceBind = 0;
    /**
     * Read from the arguments; when true the check request carries multi_bind=1.
     */
    private boolean supportMultiBind;

    private void showCaptcha(final CaptchaData data) {
        // Stored before decoding and cleared below if the image cannot be shown, so the next send
        // fetches a new captcha. decodeByteArray returns null for undecodable bytes, and the
        // exception that follows is caught below.
        captchaData = data;
        byte[] captchaImageData = data.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bm = BitmapFactory.decodeByteArray(captchaImageData, 0, captchaImageData.length, options);
            bm.setDensity(240); // set captcha in high screen density
            mView.showCaptcha(bm, new UserActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaData = null;
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_bad_data));
        }
    }

    /**
     * Maps the fetch failure code through ErrorMessageManager with the fixed type 10002 and an
     * empty message.
     */
    private void showCaptchaError(int errorCode) {
        ToastManager.getInstance().showToast(
                mActivity,
                ErrorMessageManager.getErrorMessage(mActivity,
                        10002, errorCode, ""));
    }


    private AccountCustomDialog bindLoadingDialog;

    /**
     * Guards bindMobile against repeat taps; cleared on a bind RPC error, on refresh success or
     * error, on onInvalidQT with codes, and on the bind spinner's timeout.
     */
    private boolean bindInProgress = false;

    /**
     * 绑定手机号
     *
     */
    private void bindMobile() {
        KeyboardUtil.hideSoftInput(mActivity);

        if (mView == null) {
            return;
        }
        if (bindInProgress) {
            // sending, do nothing
            return;
        }
        countryCode = mView.getCountryCode();
        phoneNumber = mView.getPhoneNumber();
        if (!AccountCheckUtil.isPhoneNumberValid(mActivity, phoneNumber, phonePattern)) {
            return;
        }
        // The captcha is checked only while the view shows it and one has been fetched.
        if (mView.isCaptchaVisiable()) {
            String captcha = captchaData != null ? mView.getCaptcha() : "";
            if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
                return;
            }
        }
        String smsCode = mView.getSmsCode();
        // Each validation failure returns before bindInProgress is set, so the user can correct
        // input and tap again.
        if (!CaptchaCheckUtil.isSmsCodeValidate(mActivity, smsCode)) {
            return;
        }
        bindInProgress = true;
        bindLoadingDialog = LoadingDialogManager.getInstance().
                showDoingDialog(mActivity, 11,
                bindTimeoutListener);

        // Built the same way as on the SMS path; countryCode and phoneNumber stay in fields for
        // refreshUser.
        final String mobile = countryCode + phoneNumber;
        QucRpc rpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {

            @Override
            public void onRpcSuccess(RpcResponseInfo info) {
                // A successful bind returns new Q and T cookies, which refreshUser uses to load
                // the user; the spinner stays open until that reply.
                refreshUser(mobile, info.getCookies().get("Q"), info.getCookies().get("T"));
            }

            @Override
            public void onRpcError(
                    final int errType, final int innerCode, final String msg, RpcResponseInfo info) {
                bindInProgress = false;
                closeBindDialog();
                ToastManager.getInstance().showToast(
                        mActivity,
                        ErrorMessageManager.getErrorMessage(mActivity, errType, innerCode, msg));

            }

        });
        // Sends the full mobile, the SMS code, the force-bind level from the check step and the
        // verify token from the arguments.
        rpc.request("CommonAccount.bindMobile",
                new HashMap<String, String>() {
                    {
                        put("mobile", mobile);
                        put("smscode", smsCode);
                        put("force_bind", String.valueOf(forceBind));
                        put("vt", verifyToken);
                    }
                }, cookies);
    }

    private final AccountCustomDialog.ITimeoutListener bindTimeoutListener = new AccountCustomDialog.ITimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            bindInProgress = false;
            dialog.dismiss();
        }
    };

    private void closeBindDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, bindLoadingDialog);
    }

    /**
     * 获取user对象
     *
     */
    private void refreshUser(final String mobile, String q, final String t) {
        // Loads the user for the new cookies; the success, error and coded onInvalidQT replies
        // each clear bindInProgress and close the bind spinner.
        RefreshUser refresh = new RefreshUser(mActivity, ClientAuthKey.getInstance(), new IRefreshListener() {

            @Override
            public void onRefreshSuccess(UserTokenInfo userInfo) {
                // The account name is replaced with a masked form of the bound number, built from
                // the fields set in bindMobile.
                userInfo.u = MobileMaskUtil.mask(countryCode + phoneNumber);
                bindInProgress = false;
                closeBindDialog();
                if (callback != null) {
                    callback.bindMobileSuccess(mActivity, userInfo);
                }
                // The account is added to the activity's own intent and returned through
                // exitForBack with result code 2834.
                Intent intent = mActivity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("qihoo_account_user_info", userInfo.toQihooAccount());
                intent.putExtras(bundle);
                mActivity.exitForBack(2834, intent);
            }

            @Override
            public void onRefreshError(final int errType, final int innerCode, final String msg) {
                bindInProgress = false;
                closeBindDialog();
                ToastManager
                        .getInstance()
                        .showToast(mActivity,
                                ErrorMessageManager.getErrorMessage(mActivity, errType, innerCode, msg));
            }

            @Override
            public void onInvalidQT(int errType, int innerCode, String msg) {
                bindInProgress = false;
                closeBindDialog();
                ToastManager
                        .getInstance()
                        .showToast(mActivity,
                                ErrorMessageManager.getErrorMessage(mActivity, errType, innerCode, msg));
            }

            @Override
            public void onInvalidQT(String msg) {}
        });
        refresh.refresh(mobile, q, t);
    }

    @Override
    public void onDestroy() {
        // Closes all three dialogs, then stops the inbox observer and the shared countdown timer
        // before the base teardown.
        CloseDialogUtil.closeDialogsOnDestroy(loadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(bindLoadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(countDownDialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }

}
