/*
 * Queries the server's UserInfo.getThirdByApp method for the user identified by the Q and T
 * cookies, sending an access token under the bindapp parameter. check validates its arguments and
 * connectivity, then posts through an anonymous AsyncStringPostRequestWrapper. Its callbacks parse
 * the reply into an RpcResponseInfo and route it to onSuccess or onError of the ICommonListener
 * given at construction.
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

public class GetThirdByApp {
    /**
     * Parameter name under which accToken is sent.
     */
    private final String BIND_APP = "bindapp";
    private final Context context;
    private final ClientAuthKey authKey;
    private final ICommonListener listener;

    public GetThirdByApp(Context context, ClientAuthKey authKey,
                         ICommonListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void check(String Q, String T, String accToken) {
        // Null arguments are rejected before the network check, so invalid input is reported even
        // when offline; empty strings are not rejected and are sent as they are.
        if (accToken == null || Q == null || T == null) {

            listener.onError(10002, 20015, "无效的参数");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserInfo.getThirdByApp").cookie(Q, T).params(BIND_APP,
                accToken);
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                RpcResponseInfo info = new RpcResponseInfo();
                if (!info.from(responseText)) {
                    // A body that fails to parse is reported with an empty message here, rather
                    // than null.
                    if (null != listener) {
                        listener.onError(10002, 20001, "");
                    }
                    return;
                }
                // errno 0 means success and passes the whole parsed info on; any other value is
                // forwarded as the second code, with the server's message, under outer code 10000.
                if (info.errno == 0) {
                    if (null != listener) {
                        listener.onSuccess(info);
                    }
                } else {
                    if (null != listener) {
                        listener.onError(10000, info.errno, info.errmsg);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Non-HTTP exceptions fall back to 20107; an HttpRequestException supplies its own
                // code.
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                listener.onError(10001, localerr, e.getMessage());
            }

        }.execute();
    }

}
