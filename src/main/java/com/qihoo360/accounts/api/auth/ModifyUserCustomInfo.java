/*
 * Updates custom profile data for a user by posting a qid and a fields_data value, with the Q and
 * T cookies, to CommonAccount.modifyUserCustomInfo. request rejects null arguments and the offline
 * state. An anonymous AsyncStringPostRequestWrapper then parses the reply as a string-typed
 * RpcResponseInfo that carries the response cookies and hands it to the ICommonListener.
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

public class ModifyUserCustomInfo {
    private final Context context;
    private final ClientAuthKey authKey;
    /**
     * Parameter names under which qid and fields_data are sent.
     */
    private final String qidKey = "qid";
    private final String fieldsDataKey = "fields_data";
    private final ICommonListener listener;

    public ModifyUserCustomInfo(Context context, ClientAuthKey authKey,
                                ICommonListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public final void request(String Q, String T, String qid, String fields_data) {


        // Any null argument is rejected before the network check; empty strings are sent as they
        // are.
        if (Q == null || T == null || qid == null || fields_data == null) {
            this.listener.onError(10002, 20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "CommonAccount.modifyUserCustomInfo").cookie(Q, T)
                .params(qidKey, qid).params(fieldsDataKey, fields_data);
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                // Cookies are attached before parsing, so the info passed to onSuccess already
                // holds them.
                info.setCookies(this.getCookie());
                // A parse failure uses the same outer code 10000 as a server error, with whatever
                // errno and errmsg the info holds.
                if (!info.from(responseText) || info.errno != 0) {
                    listener.onError(10000, info.errno, info.errmsg);
                } else {
                    listener.onSuccess(info);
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
