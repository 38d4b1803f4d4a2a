/*
 * Drives a change-password screen that works through an SMS code, where success ends in a login
 * with the returned token. onResume wires the view's buttons: sendSms shows a loading dialog and
 * calls sendSmsRequest, and smsCodeListener then either stores the verify token and starts the
 * inbox observer and countdown, or fetches a captcha through requestCaptcha and showCaptcha.
 * resetPassword first runs a weak-password RPC with the RSA-encrypted new password, and only its
 * success calls requestPasswordReset, which sends the MD5 of the password with the SMS code.
 * rpcListener parses the reply into a token and passes it to the account listener or the activity.
 * The flags sendingSms, fetchingCaptcha and resetting block repeated requests until a callback or
 * a dialog timeout clears them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.base.utils.MD5Util;
import com.qihoo360.accounts.base.utils.RSAUtil;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.settings.SettingSendSmsCode;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.DxInboxContentObserver;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.PasswordCheckUtil;
import com.qihoo360.accounts.ui.base.tools.SmsObserverUtil;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;
import com.qihoo360.accounts.ui.base.v.IModifyPwdView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

public class ModifyPwdPresenter extends AbsBasePresenter<IModifyPwdView> {

    /**
     * Bundle key for the phone number shown in the view; the same number is later passed to
     * toUserTokenInfo when the reset reply is parsed.
     */
    public static final String KEY_DEFAULT_PHONE_NUMBER = "default_phone_number";

    /**
     * Optional callback read from the bundle; it is null when absent or when the cast fails. When
     * its handleLoginSuccess returns true, the activity's own login handling is skipped.
     */
    private IAccountListener accountListener;

    /**
     * Credentials sent as "Q" and "T" with every SMS send, both RPCs and the web page bundle.
     */
    private String accountQ;
    private String accountT;

    private String defaultPhoneNumber;

    /**
     * Each dialog is closed by its request callbacks and again in onDestroy.
     */
    private AccountCustomDialog smsLoadingDialog;
    private AccountCustomDialog rpcLoadingDialog;

    /**
     * Built on the first send and reused afterwards, so its scene and listener stay fixed for the
     * presenter's life.
     */
    private SettingSendSmsCode smsSender;

    /**
     * Replaced after each successful send; the previous observer is unregistered first so only one
     * watches the inbox.
     */
    private DxInboxContentObserver smsObserver;

    /**
     * Passed to toWebView and matched in onActivityResult to recognise that page's result.
     */
    private final int requestCode = 241;

    /**
     * True from the moment a send starts until an SMS callback or the dialog timeout clears it.
     */
    private boolean sendingSms = false;

    /**
     * Non-null means a captcha has been shown and must be filled before sending; cleared after a
     * successful send or when the image cannot be decoded.
     */
    private CaptchaData captchaData = null;

    private boolean fetchingCaptcha = false;

    private String autoLogin = "1";

    private String headIconSize;

    private String userInfoFields;

    private String userType = "user";

    /**
     * True while the weak-password check and reset RPCs are running; cleared by their callbacks or
     * by the dialog timeout.
     */
    private boolean resetting = false;

    private String accountQid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.accountListener = (IAccountListener) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            // ignore
            this.accountListener = null;
        }
        this.defaultPhoneNumber = savedInstanceState.getString(KEY_DEFAULT_PHONE_NUMBER);
        this.accountQ = savedInstanceState.getString("qihoo_account_q");
        this.accountT = savedInstanceState.getString("qihoo_account_t");
        this.accountQid = savedInstanceState.getString("qihoo_account_qid");

        // Missing values fall back to defaults, so the reset request always carries head_type and
        // fields.
        this.headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        this.userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        mView.setMobile(defaultPhoneNumber);
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
        mView.setResetPasswordListener(new UserActionCallback() {
            @Override
            public void call() {
                resetPassword();
            }
        });
        mView.setOtherWaysAction(new UserActionCallback() {
            @Override
            public void call() {
                openChangePwdWebView();
            }
        });
        mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.backView();
            }
        });
    }

    /**
     * Keyboard is hidden first; the request is skipped while a send is pending or while a shown
     * captcha fails validation.
     */
    private void sendSms() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (sendingSms) {
            //有动画、有请求不能提交
            return;
        }

        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }

        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        // Set before the dialog appears so a second tap during the request returns early.
        sendingSms = true;
        smsLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, smsTimeoutListener);
        sendSmsRequest();

    }

    /**
     * Clears the flag on timeout so the user can retry even if the request answers later.
     */
    private final AccountCustomDialog.ITimeoutListener smsTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            //处理超时之后的事件
            sendingSms = false;
            dialog.dismiss();
        }
    };

    /**
     * Every callback clears sendingSms and closes the dialog before its own handling.
     */
    private final ISendSmsCodeListener smsCodeListener = new ISendSmsCodeListener() {
        @Override
        public void onSmsCodeSuccess(DownSmsResultInfo downSmsResultInfo) {
            sendingSms = false;
            closeSmsDialog();
            ToastManager.getInstance().showToast(mActivity, ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_sms_send_success));
            // Once stored, sendSmsRequest sends with this token instead of a captcha.
            smsVerifyToken = downSmsResultInfo.vt;
            // A captcha is no longer required after a successful send.
            captchaData = null;
            registerSmsObserver();
        }

        @Override
        public void onSmsCodeError(int netType, int errorCode, String errorMsg) {
            sendingSms = false;
            closeSmsDialog();
            // Only non-network errors fetch a new captcha; a network error keeps the current
            // captcha state.
            if (!ErrorMessageManager.isNetErrorCode(errorCode)) {
                requestCaptcha();
            }
            String message = ErrorMessageManager.getErrorMessage(mActivity, netType, errorCode, errorMsg);
            ToastManager.getInstance().showToast(mActivity, message);
        }

        @Override
        public void onSmsCodeNeedCaptcha() {
            sendingSms = false;
            closeSmsDialog();
            String message = ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_toast_captcha_prompt);
            ToastManager.getInstance().showToast(mActivity, message);
            requestCaptcha();
        }

        @Override
        public void onSmsCodeWrongCaptcha() {
            sendingSms = false;
            closeSmsDialog();
            requestCaptcha();
            String errorMsg = ResourceReadUtils.getString(mActivity,R.string.qihoo_accounts_login_error_captcha);
            ToastManager.getInstance().showToast(mActivity, errorMsg);
        }
    };

    /**
     * The captcha key is sent only when a captcha is shown and its text is not empty; otherwise
     * both stay empty strings.
     */
    private final void sendSmsRequest() {
        String scene = "7";
        String captcha = "";
        if (captchaData != null) {
            captcha = mView.getCaptcha();
        }
        String captchaKey = "";
        if (captchaData != null && !TextUtils.isEmpty(captcha)) {
            captchaKey = (captchaData == null ? "" : captchaData.sc);
        }
        if (captchaData != null && !CaptchaCheckUtil.isCaptchaValid(mActivity, captcha)) {
            return;
        }

        if (smsSender == null) {
            smsSender = new SettingSendSmsCode.Builder(mActivity)
                    .clientAuthKey(ClientAuthKey.getInstance())
                    .smsScene(scene)
                    .listener(smsCodeListener)
                    .build();
        }

        // After the first successful send the stored token is used and the captcha fields are
        // ignored.
        if (smsVerifyToken != null) {
            smsSender.sendByQT(accountQ, accountT, smsVerifyToken);
        } else {
            smsSender.sendByQT(accountQ, accountT, captchaKey, captcha);
        }
    }

    private String smsVerifyToken = null;

    /**
     * The fill callback writes the code only while the view still exists; the countdown starts
     * after registration.
     */
    private void registerSmsObserver(){
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        smsObserver = SmsObserverUtil.getSmsContent(mActivity, new DxInboxContentObserver.OnFillSmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (mView != null) {
                    mView.fillSmsCodeET(smsCode);
                }
            }
        });
        mView.showSendSmsCountDown120s();
    }

    /**
     * fetchingCaptcha stops overlapping fetches; captchaListener clears it on success or error.
     */
    private final void requestCaptcha(){
        if (fetchingCaptcha) {
            return;
        }
        fetchingCaptcha = true;
        Captcha captcha = new Captcha(mActivity, ClientAuthKey.getInstance(), captchaListener);
        captcha.getCaptcha();
    }

    private final void showCaptcha(CaptchaData data) {
        // Stored before decoding and cleared below if decoding fails, so a captcha the view does
        // not show is not required.
        this.captchaData = data;
        byte[] b = data.bytes;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for bytes it cannot decode; setDensity then throws, and
            // the catch below clears captchaData.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The refresh action fetches a fresh captcha through the same guarded path.
            mView.showCaptcha(bitmap, new UserActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captchaData = null;
        }
    }

    private final void showCaptchaError(int errorCode) {
        String message = ErrorMessageManager.getErrorMessage(mActivity, 10002, errorCode, "");
        ToastManager.getInstance().showToast(mActivity, message);
    }

    private final ICaptchaListener captchaListener = new ICaptchaListener() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            fetchingCaptcha = false;
            showCaptcha(data);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            fetchingCaptcha = false;
            showCaptchaError(errorCode);
        }
    };

    private void closeSmsDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, smsLoadingDialog);
    }

    /**
     * Checks run in order: captcha only when the view shows it, then the SMS code, then the new
     * password; any failure returns with resetting still false.
     */
    private final void resetPassword() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (mView == null) {
            return;
        }
        if (resetting) {
            return;
        }

        if (this.mView.isCaptchaVisiable()) {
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
        // Set only after all checks pass, so an invalid form never blocks later taps.
        resetting = true;

        // 账号中心RPC提交服务
        this.rpcLoadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, resetTimeoutListener);
        // The public key is loaded here because the request parameters below encrypt the password
        // with it.
        final UserCenterRsaManager rsaManager = new UserCenterRsaManager();
        rsaManager.initPubKey(mActivity);
        // The weak-password check must succeed before the reset request is sent; on error the flag
        // and dialog are cleared and the error shown.
        new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo responseInfo) {
                requestPasswordReset(newPassword, smsCode);
            }

            @Override
            public void onRpcError(int netType, int errorCode, String errorMsg, RpcResponseInfo rpcRspInfo) {
                resetting = false;
                closeLoadingDialog();
                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, netType, errorCode, errorMsg));
            }
        }).request("CommonAccount.checkWeakPwd", new HashMap<String, String>() {
            {
                // The password is RSA-encrypted for this check, while the reset request sends its
                // MD5 hash instead.
                put("pwd", RSAUtil.encryptByPublic(newPassword, rsaManager.getRsaPubKey()));
            }
        }, new HashMap<String, String>() {
            {
                put("Q", accountQ);
                put("T", accountT);
            }
        });
    }

    /**
     * Clears the flag on timeout; RPC callbacks that arrive later still close the dialog and
     * handle the result.
     */
    private final AccountCustomDialog.ITimeoutListener resetTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            //处理超时之后的事件
            dialog.dismiss();
            resetting = false;
        }
    };

    /**
     * The loading dialog opened in resetPassword stays up across both RPCs and is closed only by
     * rpcListener.
     */
    private void requestPasswordReset(final  String newPassword, final String smsCode) {
        new QucRpc(mActivity, ClientAuthKey.getInstance(), rpcListener).request("CommonAccount.findAccountPwd",
                new HashMap<String, String>() {
                    {
                        put("smscode", smsCode);
                        put("newpwd", MD5Util.getMD5code(newPassword));
                        put("autoLogin", autoLogin);
                        put("head_type", headIconSize);
                        put("fields", userInfoFields);
                    }
                }, new HashMap<String, String>() {
                    {
                        put("Q", accountQ);
                        put("T", accountT);
                    }
                }, null, null, userType);
    }

    /**
     * Both callbacks clear resetting and close the dialog before handling the reply.
     */
    private final IQucRpcListener rpcListener = new IQucRpcListener() {
        @Override
        public void onRpcSuccess(RpcResponseInfo responseInfo) {
            resetting = false;
            closeLoadingDialog();
            handleRpcResult(responseInfo);
        }

        @Override
        public void onRpcError(int netType, int errorCode, String errorMsg, RpcResponseInfo rpcRspInfo) {

            resetting = false;
            closeLoadingDialog();
            showRpcError(netType, errorCode, errorMsg);
        }
    };

    private final void handleRpcResult(RpcResponseInfo responseInfo) {
        UserTokenInfo userTokenInfo = parseUserTokenInfo(responseInfo);
        handleTokenLogin(userTokenInfo);
    }

    /**
     * A null token means parsing already left the screen, so nothing more happens.
     */
    private void handleTokenLogin(UserTokenInfo userTokenInfo) {
        if (userTokenInfo == null) {
            return;
        }

        if (this.accountListener != null && this.accountListener.handleLoginSuccess(mActivity, userTokenInfo)) {
            return;
        }

        mActivity.handleLoginSuccess(userTokenInfo);
    }

    /**
     * A reply without a JSON object makes the screen go back and returns null; otherwise the user
     * data and cookies from the reply build the token.
     */
    private final UserTokenInfo parseUserTokenInfo(RpcResponseInfo responseInfo) {
        if (responseInfo.getJsonObject() == null) {
            mActivity.backView();
            return null;
        }
        UserJsonInfo uInfo = new UserJsonInfo("user");
        uInfo.from(responseInfo.getOriginalData());
        uInfo.updateUserCookie(responseInfo.getCookies());
        UserTokenInfo tokenInfo = uInfo.toUserTokenInfo(defaultPhoneNumber);
        return tokenInfo;
    }

    private final void showRpcError(int netType, int errorCode, String errorMsg) {
        //获取错误提示文案
        String message = ErrorMessageManager.getErrorMessage(mActivity, netType, errorCode, errorMsg);
        ToastManager.getInstance().showToast(mActivity, message);
    }


    /**
     * Closes only the reset dialog; the SMS dialog has its own close method.
     */
    public final void closeLoadingDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, rpcLoadingDialog);
    }

    /**
     * Opens a web page with its title, credentials and qid; its result comes back to
     * onActivityResult under requestCode.
     */
    private void openChangePwdWebView() {
        String url = "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
        Bundle b = WebViewPageHelper.generateBundle(ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_webview_chpwd), url);
        b.putString("Q", accountQ);
        b.putString("T", accountT);
        b.putString("qid", accountQid);
        toWebView(b, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_CODE_OPT_OK from that page exits. The exit runs 200 ms later on a Handler
        // bound to the current thread's looper; other results are ignored.
        if (requestCode == this.requestCode && resultCode == WebViewPresenter.RESULT_CODE_OPT_OK) {
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    mActivity.exitForBack(resultCode, data);
                }
            }, 200);
            return;
        }
    }

    /**
     * Closes both dialogs, unregisters the inbox observer and clears the countdown timer before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        CloseDialogUtil.closeDialogsOnDestroy(smsLoadingDialog);
        CloseDialogUtil.closeDialogsOnDestroy(rpcLoadingDialog);
        SmsObserverUtil.unRegisterSmsContent(mActivity, smsObserver);
        SmsObserverUtil.clearCountDownTimer();
        super.onDestroy();
    }
}
