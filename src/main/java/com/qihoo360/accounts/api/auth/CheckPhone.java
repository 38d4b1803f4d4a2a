/*
 * Checks a phone number with the server through the "CommonAccount.checkPhone" RPC and reports one
 * of three outcomes: onSuccess, onResultUnKnow, or onError. The connectivity check runs first and
 * stops the call early when offline. The reply is parsed as a GeneralInfo, and its errno picks the
 * callback.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICheckPhoneListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

public class CheckPhone {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICheckPhoneListener listener;

    public CheckPhone(Context context, ClientAuthKey clientAuthKey, ICheckPhoneListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    public void check(String phoneArea, String phone) {
        if(!NetCheckUtil.isNetworkAvailable(context)){
            listener.onError(10001, 20100,"网络异常，连接服务器时出错");
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey, "CommonAccount.checkPhone");
        // Area code and number are joined with no separator, so "86" and "1234" are sent as
        // "861234"; a null part becomes the text "null".
        rpc.params("account", phoneArea + phone);
        AsyncStringPostRequestWrapper task = new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                GeneralInfo generalInfo = new GeneralInfo();
                // An unparsable reply is reported as 10002/20001, separate from server errors.
                if (!generalInfo.from(data)) {
                    listener.onError(10002, 20001, null);
                    return;
                }else if(generalInfo.errno == 1109){
                    listener.onResultUnKnow();
                    return;
                } else if (generalInfo.errno != 0) {
                    listener.onError(10000, generalInfo.errno, generalInfo.errmsg);
                    return;
                }
                listener.onSuccess();
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is used unless the exception is an HttpRequestException carrying its own
                // code.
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
