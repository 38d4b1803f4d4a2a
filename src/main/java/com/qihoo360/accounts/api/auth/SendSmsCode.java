/*
 * Requests a verification SMS for a mobile number through a user-center RPC and reports the
 * outcome to an ISendSmsCodeListener. An instance is configured either by the deprecated
 * constructors or by the Builder, which supplies defaults for the client key, RPC method and
 * condition. Every send overload funnels into the four-argument form. That form checks the network
 * and its inputs first, then builds the request parameters and posts the call. The response
 * handler maps the server errno to a success, captcha-needed, wrong-captcha or generic error
 * callback, and each callback is skipped when the listener is null.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class SendSmsCode {
    private ClientAuthKey clientAuthKey;

    private Context context;

    /**
     * Sent as the "condition" parameter; the deprecated constructors store their mobile argument
     * here, while the Builder defaults it to "0".
     */
    private String condition;

    private String method;

    private ISendSmsCodeListener listener;

    /**
     * Set only through the Builder; while it is null or empty, no sms_scene parameter is sent.
     */
    private String smsScene;

    @Deprecated
    public SendSmsCode(Context context, ClientAuthKey clientAuthKey, String mobile, ISendSmsCodeListener listener) {
        // Delegates with the same default RPC method that the Builder uses.
        this(context, clientAuthKey, mobile, "CommonAccount.sendSmsCodeNew", listener);
    }

    @Deprecated
    public SendSmsCode(Context context, ClientAuthKey clientAuthKey, String mobile, String method, ISendSmsCodeListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.condition = mobile;
        this.method = method;
        this.listener = listener;
    }

    /**
     * Copies every Builder field, including smsScene, which the deprecated constructors leave
     * null.
     */
    private SendSmsCode(Builder builder) {
        this.context = builder.context;
        this.clientAuthKey = builder.clientAuthKey;
        this.method = builder.method;
        this.condition = builder.condition;
        this.smsScene = builder.smsScene;
        this.listener = builder.listener;
    }

    // 发短信到要验证的手机，接收手机则为此短信的目标手机
    public void send(String mobile) {
        send(mobile, null, null);
    }

    /**
     * A captcha pair without a voice type; both captchas must be non-empty for either one to reach
     * the server.
     */
    public void send(String mobile, String serverCaptcha, String userCaptcha) {
        send(mobile, serverCaptcha, userCaptcha, null);
    }

    public void send(String mobile, String voiceType) {
        send(mobile, null, null, voiceType);
    }

    /**
     * The checks run in a fixed order (network, then mobile, then captcha pairing), and the first
     * failure reports its error and returns before any request is built.
     */
    public void send(String mobile, String serverCaptcha, String userCaptcha, String voiceType) {
        // 检查网络
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onSmsCodeError(10002,
                        20100,
                        null);
            }
            return;
        }

        if (TextUtils.isEmpty(mobile)) {
            if (listener != null) {
                listener.onSmsCodeError(10002,
                        20015,
                        null);
            }
            return;
        } else {
            // A user captcha without a server captcha is rejected; a server captcha alone passes,
            // but neither is then sent (see the pairing check below).
            if (TextUtils.isEmpty(serverCaptcha) && !TextUtils.isEmpty(userCaptcha)) {
                if (listener != null) {
                    listener.onSmsCodeError(10002,
                            20016,
                            null);
                }
                return;
            }

            // The number is trimmed only after the emptiness check, so the value sent in "account"
            // has no surrounding spaces.
            mobile = mobile.trim();
        }

        UserCenterRpc rpc = new UserCenterRpc(context, clientAuthKey, method);
        rpc.params("account", mobile);
        rpc.params("condition", condition);
        if (!TextUtils.isEmpty(smsScene)) {
            rpc.params("sms_scene", smsScene);
        }

        // "sc" and "uc" are added only together; for example, serverCaptcha "abc" with userCaptcha
        // "" sends neither.
        if (!TextUtils.isEmpty(serverCaptcha) && !TextUtils.isEmpty(userCaptcha)) {
            rpc.params("sc", serverCaptcha);
            rpc.params("uc", userCaptcha);
        }

        if (!TextUtils.isEmpty(voiceType)) {
            rpc.params("vt", voiceType);
        }

        // The result arrives through dataArrival when there is a response body and through
        // exceptionCaught when the request fails.
        new AsyncStringPostRequestWrapper(context, rpc, null) {
            @Override
            protected void dataArrival(String data) {
                DownSmsResultInfo result = new DownSmsResultInfo();
                // When from rejects the body, the listener gets error 10002/20001 with no message.
                if (result.from(data)) {
                    // errno 0 means success; 5010 and 5011 go to their dedicated callbacks, and
                    // any other errno is forwarded with the server's errmsg under 10000.
                    if (result.errno == 0) {
                        if (listener != null) {
                            listener.onSmsCodeSuccess(result);
                        }
                    } else {
                        // 判断一下是否需要验证码
                        if (result.errno == 5010) {
                            if (listener != null) {
                                listener.onSmsCodeNeedCaptcha();
                            }
                        } else  if (result.errno == 5011) {
                            // 用户手动输入的验证码错误
                            if (listener != null) {
                                listener.onSmsCodeWrongCaptcha();
                            }
                        } else if (listener != null) {
                            listener.onSmsCodeError(
                                    10000,
                                    result.errno,
                                    result.errmsg);
                        }
                    }
                } else if (listener != null) {
                    listener.onSmsCodeError(10002,
                            20001,
                            null);
                }
            }

            @Override
            public void exceptionCaught(Exception exception) {
                if (null != listener) {
                    int errorCode;
                    // An HttpRequestException supplies its own code; any other exception is
                    // reported as 20107.
                    if (exception instanceof HttpRequestException) {
                        errorCode = ((HttpRequestException)exception).getErrorCode();
                    } else {
                        errorCode = 20107;
                    }
                    listener.onSmsCodeError(10001,
                            errorCode,
                            exception.getMessage());
                }
            }
        }.execute();
    }

    public static final class Builder {

        private Context context;
        /**
         * Defaults to the shared ClientAuthKey instance unless clientAuthKey() overrides it.
         */
        private ClientAuthKey clientAuthKey = ClientAuthKey.getInstance();

        private String method = "CommonAccount.sendSmsCodeNew";

        /**
         * The default condition is the string "0", not a number.
         */
        private String condition = "0";

        private String smsScene;

        private ISendSmsCodeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder clientAuthKey(ClientAuthKey clientAuthKey) {
            this.clientAuthKey = clientAuthKey;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder condition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder smsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public Builder listener(ISendSmsCodeListener listener) {
            this.listener = listener;
            return this;
        }

        public SendSmsCode build() {
            return new SendSmsCode(this);
        }
    }

}
