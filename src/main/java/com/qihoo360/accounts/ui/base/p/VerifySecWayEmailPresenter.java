/*
 * Runs a screen that emails a verification code to the user and then checks the code they type as
 * a security step. onCreate reads the email, verify type, vt token, optional Q/T cookie values and
 * tip text from the incoming bundle, and onResume wires the view's send and next buttons to
 * sendCode and verifyCode. Each request shows a loading dialog and sets a busy flag that drops
 * repeated taps; the flag is cleared on success, on error or when the dialog times out. A
 * successful check adds the server's new vt to the same bundle and opens the bind-mobile view with
 * it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.tools.CaptchaCheckUtil;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.KeyboardUtil;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.IVerifySecWayEmailView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifySecWayEmailPresenter extends AbsBasePresenter<IVerifySecWayEmailView> {
    private String email;
    private String verifyType;

    /**
     * Sent as the "vt" field of the check request; it stays null when the bundle has no such key.
     */
    private String secWayVt;
    /**
     * Left null unless both Q and T are non-empty, and passed as-is to both requests.
     */
    private HashMap<String, String> cookies;

    private AccountCustomDialog sendDialog;
    private AccountCustomDialog checkDialog;
    /**
     * Busy flags: each is set just before its request and cleared by that request's success, error
     * or dialog timeout.
     */
    private boolean sending = false;
    private boolean checking = false;

    /**
     * Kept so the check success handler can forward every incoming argument, plus the new vt, to
     * the next view.
     */
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle must be non-null here, since every key is read from it directly.
        args = savedInstanceState;
        email = savedInstanceState.getString("qihoo_account_verify_email");
        verifyType = savedInstanceState.getString("qihoo_account_verify_email_type");

        secWayVt = savedInstanceState.getString("qihoo_account_sec_ways_vt");

        String q = savedInstanceState.getString("qihoo_account_q");
        String t = savedInstanceState.getString("qihoo_account_t");
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            cookies = new HashMap<String, String>();
            cookies.put("Q", q);
            cookies.put("T", t);
        }

        String msg = savedInstanceState.getString("qihoo_account_verify_email_top_tips");
        mView.setVerifyEmailTips(msg);
    }

    /**
     * Fills only email, type and tips, so a presenter started from this bundle alone has a null
     * secWayVt and no cookies.
     */
    public static Bundle generateArgsBundle(String email, String vt, String msg) {
        Bundle args = new Bundle();
        args.putString("qihoo_account_verify_email", email);
        args.putString("qihoo_account_verify_email_type", vt);
        args.putString("qihoo_account_verify_email_top_tips", msg);
        return args;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(email)) {
            mView.setVerifyEmail(email);
        }

        // 设置发送邮箱验证码回调
        mView.setSendSmsListener(new UserActionCallback() {
            @Override
            public void call() {
                sendCode();
            }
        });

        // 设置下一步回调
        mView.setNextActoin(new UserActionCallback() {
            @Override
            public void call() {
                verifyCode();
            }
        });
    }

    /**
     * Does nothing while a send is pending or when no email was given; otherwise it requests a
     * code for the email and verify type.
     */
    private void sendCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (sending) {
            return;
        }

        if (TextUtils.isEmpty(email)) {
            return;
        }

        sending = true;
        // The timeout listener resets sending, so the user can retry even if the request never
        // calls back.
        sendDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 5, sendTimeoutListener);

        QucRpc async = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo data) {
                sending = false;
                closeSendDialog();

                // Only after the server accepts the send does the view start its resend countdown.
                mView.showSendSmsCountDown120s();
            }

            @Override
            public void onRpcError(int errno, int errnoW, String errmsg, RpcResponseInfo data) {
                sending = false;
                closeSendDialog();

                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errnoW, errmsg));
            }
        });
        async.request("CommonAccount.sendEmsCode", new HashMap<String, String>() {{
            put("email", email);
            put("vtype", verifyType);
        }}, cookies);
    }

    private void closeSendDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, sendDialog);
    }

    private final AccountCustomDialog.ITimeoutListener sendTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog d) {
            sending = false;
            d.dismiss();
        }
    };

    private void verifyCode() {
        KeyboardUtil.hideSoftInput(mActivity);
        if (checking) {
            return;
        }

        String code = mView.getSmsCode();
        // An invalid code is rejected here, before the busy flag is set, so the user can correct
        // it and tap again.
        if (!CaptchaCheckUtil.isEmailCodeValidate(mActivity, code)) {
            return;
        }

        checking = true;
        checkDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity, 3, checkTimeoutListener);

        QucRpc async = new QucRpc(mActivity, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo data) {
                checking = false;
                closeCheckDialog();

                // This cast holds because the parser passed to the request builds a
                // SecWayCheckResult.
                SecWayCheckResult e = (SecWayCheckResult) data;

                // This writes into the bundle received in onCreate, so the next view sees the
                // original keys plus the bind-mobile vt.
                args.putString("qihoo_account_bind_mobile_vt", e.verifyType);
                showView("qihoo_account_bind_mobile", args, true);
            }

            @Override
            public void onRpcError(int errno, int errnoW, String errmsg, RpcResponseInfo data) {
                checking = false;
                closeCheckDialog();

                ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity, errno, errnoW, errmsg));
            }
        });

        async.request("AccountToken.checkSecWay",
            new HashMap<String, String>() {{
                put("vtype", verifyType);
                put("vc", code);
                put("vt", secWayVt);
            }}, cookies, null, new QucRpc.RpcParserListener() {
                @Override
                public RpcResponseInfo parser(String result) {
                    SecWayCheckResult e = new SecWayCheckResult();
                    e.from(result);
                    return e;
                }
            }
        );
    }

    private void closeCheckDialog() {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, checkDialog);
    }

    private final AccountCustomDialog.ITimeoutListener checkTimeoutListener = new AccountCustomDialog.ITimeoutListener() {
        @Override
        public void onTimeout(Dialog d) {
            checking = false;
            d.dismiss();
        }
    };

    /**
     * Parses the check response: the base fields, then "istrust" and "vt"; a missing vt is read as
     * an empty string by optString.
     */
    class SecWayCheckResult extends RpcResponseInfo {
        boolean trusted;
        String verifyType;

        @Override
        public void from(JSONObject json) {
            super.from(json);

            trusted = json.optBoolean("istrust");
            verifyType = json.optString("vt");
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed here because a request may still be pending when the screen goes
        // away.
        CloseDialogUtil.closeDialogsOnDestroy(sendDialog);
        CloseDialogUtil.closeDialogsOnDestroy(checkDialog);

        super.onDestroy();
    }
}
