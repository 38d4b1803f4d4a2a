/*
 * Sends an SMS verification code for an account identified by Q and T, using settings fixed at
 * build time by the nested Builder. Both sendByQT overloads lead into sendSms, which checks its
 * inputs locally, builds the parameter map and calls the configured RPC method. Local check
 * failures and RPC outcomes all reach the same optional ISendSmsCodeListener. Success comes after
 * DownSmsResultInfo parses the raw response, response ids 5010 and 5011 get their own callbacks,
 * and everything else goes to onSmsCodeError.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

public class SettingSendSmsCode {
    /**
     * Every field is set once from the Builder and has no setter, so one instance can be used for
     * repeated sends.
     */
    private Context context;
    private String method;
    private String smsScene;
    private String condition;
    private ClientAuthKey authKey;
    private ISendSmsCodeListener listener;

    private SettingSendSmsCode(Builder builder) {
        context = builder.context;
        authKey = builder.authKey;
        method = builder.method;
        condition = builder.condition;
        smsScene = builder.smsScene;
        listener = builder.listener;
    }


    /**
     * 无图形验证码，用Q,T发送短信验证码
     *
     * @param Q
     * @param T
     * @param vt
     */
    public void sendByQT(String Q, String T, String vt) {
        // Sends no captcha pair, so only vt may be added to the request.
        sendSms(Q, T, null, null, vt);
    }


    /**
     * 带图形验证码，用Q,T发送短信验证码
     *
     * @param Q
     * @param T
     * @param sc 图文验证码的id
     * @param uc 用户输入的验证码
     */
    public void sendByQT(String Q, String T, String sc, String uc) {
        // The captcha variant; vt is not sent here.
        sendSms(Q, T, sc, uc, null);
    }

    /**
     * 发送短信验证码
     *
     * @param Q 通行证Q(发送短信验证码用于QT时)
     * @param T 通行证T(发送短信验证码用于QT时)
     * @param sc 图形验证码id
     * @param uc 用户输入的验证码
     * @param vt 附加参数vt
     */
    private void sendSms(final String Q, final String T, String sc, String uc, final String vt) {
        // The credential check fails only when both Q and T are empty; either one alone passes.
        // Neither early return makes an RPC.
        if (TextUtils.isEmpty(Q) && TextUtils.isEmpty(T)) {
            if (listener != null) {
                listener.onSmsCodeError(10002, 20015, null);
            }
            return;
        }

        // A user-entered code without a captcha id is rejected. The reverse case, sc set and uc
        // empty, passes this check and sends neither value, because the block further down needs
        // both.
        if (TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            if (listener != null) {
                listener.onSmsCodeError(10002, 20016, null);
            }
            return;
        }

        QucRpc qucRpc = new QucRpc(context, authKey, new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                // from() decides whether the raw response is usable; false is reported as local
                // error 20001, and onSmsCodeSuccess is not called.
                DownSmsResultInfo result = new DownSmsResultInfo();
                if (!result.from(rpcResponse.getOriginalData())) {
                    if (listener != null) {
                        listener.onSmsCodeError(10002, 20001, null);
                    }
                    return;
                }

                if (listener != null) {
                    listener.onSmsCodeSuccess(result);
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                // 5010: 需要图形验证码，5011: 图形验证码错误
                if (rspId == 5010) {
                    if (listener != null) {
                        listener.onSmsCodeNeedCaptcha();
                    }
                } else if (rspId == 5011) {
                    if (listener != null) {
                        listener.onSmsCodeWrongCaptcha();
                    }
                } else {
                    if (listener != null) {
                        listener.onSmsCodeError(reqId, rspId, msg);
                    }
                }
            }
        });

        HashMap<String, String> params = new HashMap<String, String>();
        // condition is always sent; the Builder has no setter for it, so it stays "0".
        params.put("condition", condition);
        if (!TextUtils.isEmpty(smsScene)) {
            params.put("sms_scene", smsScene);
        }
        // Both must be non-empty; for example, sc="id1" with uc="" adds neither key.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            //图形验证码
            params.put("sc", sc);
            params.put("uc", uc);
        }

        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        // method is CommonAccount.sendSmsCodeNew unless the Builder overrode it.
        qucRpc.request(method, params,
                new HashMap<String, String>() {{
                    put("Q", Q);
                    put("T", T);
                }}
        );
    }

    /**
     * Collects the settings for SettingSendSmsCode. Every setting except the Context has a
     * default, and listener and smsScene may stay null.
     */
    public static final class Builder {
        private Context context;
        /**
         * Taken from ClientAuthKey.getInstance() when the Builder is created; clientAuthKey
         * replaces it.
         */
        private ClientAuthKey authKey = ClientAuthKey.getInstance();
        private String method = "CommonAccount.sendSmsCodeNew";
        private String condition = "0";
        private String smsScene;
        private ISendSmsCodeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder clientAuthKey(ClientAuthKey val) {
            authKey = val;
            return this;
        }

        public Builder method(String val) {
            method = val;
            return this;
        }

        public Builder smsScene(String val) {
            smsScene = val;
            return this;
        }

        public Builder listener(ISendSmsCodeListener val) {
            listener = val;
            return this;
        }

        /**
         * Each call creates a new instance holding the Builder's current values.
         */
        public SettingSendSmsCode build() {
            return new SettingSendSmsCode(this);
        }
    }
}
