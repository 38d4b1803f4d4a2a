/*
 * Binds a mobile number to a logged-in account through the CommonAccount.bindMobile RPC. request
 * first checks its arguments and the network on the caller's thread and reports any problem
 * through listener.onError before any request is made. It then builds a UserCenterRpc with the
 * auth cookie and four parameters and posts it with AsyncStringPostRequestWrapper. The reply is
 * parsed into RpcResponseInfo: errno 0 reaches onSuccess, and every other outcome reaches onError.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class BindMobile {

    private final String mobileKey = "mobile";
    private final String smsCodeKey = "smscode";
    private final String forceBindKey = "force_bind";
    private final ICommonListener listener;
    // 登录授权信息
    private final ClientAuthKey authKey;
    private final Context context;

    // forceBind 的三个选项
    private final String optionZero = "0";
    private final String optionOne = "1";
    private final String optionTwo = "2";
    private final String verifyTypeKey = "vt";

    public BindMobile(Context context, ClientAuthKey authKey, ICommonListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public final void request(String authCookieName, String authCookie, String mobile,
                              String smsCode, String forceBind, String verifyType) {

        // authCookieName and authCookie are not checked here; only the four request values are.
        if (mobile == null || smsCode == null || forceBind == null || verifyType == null) {
            listener.onError(
                    10002, 20015, "无效的参数");
            return;
        }
        // forceBind must be exactly "0", "1" or "2". For example, "3" or "" fails with the same
        // codes as a null argument.
        if (!TextUtils.equals(forceBind, optionZero) &&
                !TextUtils.equals(forceBind, optionOne) &&
                !TextUtils.equals(forceBind, optionTwo)) {
            listener.onError(
                    10002, 20015, "无效的参数");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(
                    10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }
        String method = "CommonAccount.bindMobile";
        final UserCenterRpc ucrpc = new UserCenterRpc(context, authKey, method);
        ucrpc.cookie(authCookieName, authCookie)
                .params(mobileKey, mobile)
                .params(smsCodeKey, smsCode)
                .params(forceBindKey, forceBind)
                .params(verifyTypeKey, verifyType);

        new AsyncStringPostRequestWrapper(context, ucrpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // Cookies from the response are attached before parsing, so the info passed to
                // onSuccess carries them.
                info.setCookies(getCookie());
                // A reply that cannot be parsed and a nonzero errno both go to onError with
                // whatever errno and errmsg the info holds.
                if (info.from(data) && (info.errno == 0)) {
                    /**
                     * 绑定号码成功
                     */
                    listener.onSuccess(info);
                } else {
                    listener.onError(10000, info.errno, info.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // An HttpRequestException supplies its own code; any other exception is reported
                // as 20107.
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
                listener.onError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }

}
