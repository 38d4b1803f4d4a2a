/*
 * Changes the logged-in user's nickname through the user-center RPC method
 * "UserIntf.modifyUserName" and reports the outcome to the ICommonListener given at construction.
 * request() first rejects null arguments and an unavailable network, then builds a UserCenterRpc
 * that carries the uid/qt cookie and the username parameter, and runs it as an asynchronous POST.
 * The anonymous wrapper's callbacks turn a parsed reply or a thrown exception into onSuccess or
 * onError.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.ICommonListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ModifyUserName {
    private final Context context;
    private final ClientAuthKey authKey;
    private final ICommonListener listener;
    private final String usernameKey = "username";

    public ModifyUserName(Context context, ClientAuthKey authKey, ICommonListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    /**
     * 修改昵称
     *
     * @param __uid    登录态 UID
     * @param __qt     登录态 Qtoken
     * @param username 昵称
     */
    @SuppressLint("StaticFieldLeak")
    public final void request(String __uid, String __qt, String username) {
        // All three values are required; a null in any of them reports 20015 and returns before
        // any network work starts.
        if (__uid == null || __qt == null || username == null) {
            listener.onError(10002, 20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpcInfo = new UserCenterRpc(context, authKey, "UserIntf.modifyUserName")
                .cookie(__uid, __qt)
                .params(usernameKey, username);

        new AsyncStringPostRequestWrapper(context, rpcInfo) {
            @Override
            protected void dataArrival(String data) {
                // Cookies from the HTTP response are attached before parsing, so the result handed
                // to onSuccess carries them.
                RpcResponseInfo res = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                res.setCookies(getCookie());
                // Success needs both a parseable body and errno 0; anything else goes to onError
                // with the errno and errmsg left in res.
                if (res.from(data) && res.errno == 0) {
                    listener.onSuccess(res);
                } else {
                    listener.onError(10000, res.errno, res.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // An HttpRequestException keeps its own error code; any other exception type is
                // reported as 20107.
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e)
                        .getErrorCode() : 20107;
                listener.onError(10001, errorCode, e.getMessage());
            }
        }.execute();
    }
}
