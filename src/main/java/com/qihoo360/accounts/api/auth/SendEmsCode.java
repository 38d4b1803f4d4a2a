/*
 * Asks the server to send a verification code for the logged-in user by POSTing
 * "CommonAccount.sendEmsCode" with the uid/Qtoken cookie, an email and a vtype. request() checks
 * the arguments and the network first, then runs the call asynchronously. The reply or exception
 * becomes onSuccess or onError on the ICommonListener passed to the constructor.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class SendEmsCode {

    private Context context;
    private ClientAuthKey authKey;
    private ICommonListener listener;
    private final String emailKey = "email";
    private final String vtypeKey = "vtype";

    public SendEmsCode(Context context, ClientAuthKey authKey, ICommonListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }


    /**
     * 发送验证码
     *
     * @param __uid 登录态 UID
     * @param __qt  登录态 Qtoken
     * @param email 邮箱地址，可为空
     * @param vtype 验证码类型
     */
    @SuppressLint("StaticFieldLeak")
    public void request(String __uid, String __qt, String email, String vtype) {
        // Email is not part of this check, so a null email still reaches params(); only uid,
        // Qtoken and vtype are required.
        if (__uid == null || __qt == null || vtype == null) {
            listener.onError(10002, 20015, "无效的参数");

            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpcInfo = new UserCenterRpc(context, authKey, "CommonAccount.sendEmsCode").cookie(__uid, __qt)
                .params(emailKey, email)
                .params(vtypeKey, vtype);

        new AsyncStringPostRequestWrapper(context, rpcInfo) {
            @Override
            protected void dataArrival(String data) {
                // Uses the no-argument RpcResponseInfo constructor, unlike ModifyUserName and
                // ScanQRCodeOK, which pass RESPONSE_STRING.
                RpcResponseInfo res = new RpcResponseInfo();
                if (res.from(data)) {
                    if (res.errno == 0) {
                        if (listener != null) listener.onSuccess(res);
                    } else {
                        if (listener != null) listener.onError(10000, res.errno, res.errmsg);
                    }
                } else {
                    // A body that cannot be parsed is reported as 10002/20001 with a null message,
                    // rather than with any errno from res.
                    if (listener != null) {
                        listener.onError(10002, 20001, null);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Every listener call inside the async callbacks is guarded, so with a null
                // listener the outcome is ignored.
                if (listener != null) {
                    int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e)
                            .getErrorCode() : 20107;
                    listener.onError(10001, errorCode, e.getMessage());
                }
            }
        }.execute();
    }
}
