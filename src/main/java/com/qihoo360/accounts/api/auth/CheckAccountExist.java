/*
 * Asks the server whether an account of a given type already exists, using the
 * "CommonAccount.checkAccountExist" RPC. request checks its arguments and connectivity first and
 * reports those failures to the listener at once, without starting any request. Otherwise it posts
 * account and type, and the reply is parsed as a string-typed RpcResponseInfo. The whole parsed
 * info goes to onSuccess, so the caller reads the answer from its fields.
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

public class CheckAccountExist {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICommonListener listener;
    /**
     * Parameter names sent with the RPC.
     */
    private final String accountParam = "account";
    private final String typeParam = "type";

    public CheckAccountExist(Context context, ClientAuthKey clientAuthKey, ICommonListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 调用网络检查账号是否存在接口
     *
     * @param account 账号
     * @param type 账号类型
     */
    @SuppressLint("StaticFieldLeak")
    public final void request(String account, String type) {
        // Only null is rejected, as 10002/20015; empty strings are still sent to the server.
        if (account == null || type == null) {
            listener.onError(10002, 20015, "无效的参数");
            return;
        }

        // Offline is reported as 10001/20100 before the RPC is built, so no task starts.
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey,
                "CommonAccount.checkAccountExist");
        rpc.params(accountParam, account);
        rpc.params(typeParam, type);

        AsyncStringPostRequestWrapper task = new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo generalInfo = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // A reply that fails to parse and one with a nonzero errno both go to onError as
                // 10000, with whatever errno and errmsg the info holds.
                if (!generalInfo.from(data) || generalInfo.errno != 0) {
                    listener.onError(10000, generalInfo.errno, generalInfo.errmsg);
                    return;
                }
                listener.onSuccess(generalInfo);
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is used unless the exception is an HttpRequestException; the exception's
                // message is passed as the description.
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onError(10001, errno, e.getMessage());
            }
        };

        task.execute();
    }
}
