/*
 * Asks the user-center service to unbind a third-party account from the session identified by a
 * caller-supplied cookie. check validates its arguments and the network synchronously, then posts
 * "UserInfo.unbindThird" with the bindapp and bindUid parameters. The response is parsed into an
 * RpcResponseInfo and routed to onSuccess or onError. The validation, network and exception paths
 * call the listener without a null check, so a non-null listener is a precondition.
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

/**
 * 解绑第三方账号
 */
public class UnBindThird {

    /**
     * These parameter names are sent verbatim, so their exact spelling and case matter to the
     * server.
     */
    private final String bindAppKey = "bindapp";
    private final String bindUidKey = "bindUid";

    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICommonListener listener;

    public UnBindThird(Context context, ClientAuthKey clientAuthKey, ICommonListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void check(String cookieKey, String cookieValue, String bindApp, String bindUid) {

        // 参数校验
        if (null == cookieKey || null == cookieValue || null == bindApp || null == bindUid) {
            listener.onError(10002,
                    20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        // The cookie carries the session the unbind applies to, and the two params name the linked
        // account.
        UserCenterRpc rpc = new UserCenterRpc(context, clientAuthKey, "UserInfo.unbindThird")
                .cookie(cookieKey, cookieValue)
                .params(bindAppKey, bindApp)
                .params(bindUidKey, bindUid);

        new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo responseInfo = new RpcResponseInfo();
                // Error 10000 carries the server's errno and errmsg, while a body that from
                // rejects yields 10002/20001 with an empty message.
                if (responseInfo.from(data)) {
                    if (responseInfo.errno == 0) {
                        if (listener != null) {
                            listener.onSuccess(responseInfo);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(10000, responseInfo.errno, responseInfo.errmsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(10002,
                                20001, "");
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception exception) {
                // This uses the same exception mapping as the other calls: an HttpRequestException
                // supplies its code, and anything else becomes 20107.
                int errorCode;
                if (exception instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException)exception).getErrorCode();
                } else {
                    errorCode = 20107;
                }
                listener.onError(10001, errorCode, exception.getMessage());
            }
        }.execute();
    }
}
