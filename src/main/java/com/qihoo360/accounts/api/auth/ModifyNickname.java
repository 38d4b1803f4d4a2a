/*
 * Changes a user's nickname by posting the trimmed name, with the Q and T cookies, to
 * UserIntf.modifyNickName. request checks connectivity and the name. An anonymous
 * AsyncStringPostRequestWrapper then reports the result to the IRequestListener given at
 * construction: onRequestSuccess carries no data, and every failure goes through onRequestError.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRequestListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class ModifyNickname {
    private final Context context;
    private final ClientAuthKey authKey;
    private final IRequestListener listener;

    public ModifyNickname(Context context, ClientAuthKey authKey, IRequestListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    public final void request(String Q, String T, String nickname) {
        // nickname must be non-null. It is trimmed before the network check, so a null name throws
        // even when offline. A name made only of spaces becomes empty and is rejected below.
        String trimmedNickname = nickname.trim();
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onRequestError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }
        if (TextUtils.isEmpty(trimmedNickname)) {
            listener.onRequestError(10002, 20015, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserIntf.modifyNickName")
                .params("nickname", trimmedNickname)
                .cookie(Q, T);
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                GeneralInfo generalInfo = new GeneralInfo();
                // A parse failure and a server error share this branch and both use outer code
                // 10000, with errno and errmsg read from generalInfo in either case.
                if (!generalInfo.from(responseText) || generalInfo.errno != 0) {
                    int errno = generalInfo.errno;
                    // An empty message is passed on as null.
                    String errMsg = TextUtils.isEmpty(generalInfo.errmsg) ? null : generalInfo.errmsg;
                    listener.onRequestError(10000, errno, errMsg);
                    return;
                }
                listener.onRequestSuccess();
            }

            @Override
            public void exceptionCaught(Exception e) {
                // Non-HTTP exceptions fall back to 20107; an HttpRequestException supplies its own
                // code.
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRequestError(10001, localerr, e.getMessage());
            }

        }.execute();
    }

}
