/*
 * Uploads information about a scanned login QR code to the user-center service, using the caller's
 * session cookie. requestByQid and requestByAccount both call request, each passing an empty
 * string for the identifier it does not use. request rejects null arguments, checks the network,
 * then posts "CommonAccount.upLoginQrcodeInfo" with qid, account, code and a method parameter. On
 * a response, the cookies from the HTTP exchange are attached to the parsed result before it is
 * handed to the listener. The listener is called without null checks, so it must be non-null.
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

/**
 * 扫码信息上报
 */
public class UpLoginQRCodeInfo {

    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICommonListener listener;

    /**
     * The request's parameter keys; qid and account are both always sent, one of them as an empty
     * string.
     */
    private final String qidKey = "qid";
    private final String accountKey = "account";
    private final String codeKey = "code";
    private final String methodKey = "method";


    public UpLoginQRCodeInfo(Context context, ClientAuthKey clientAuthKey, ICommonListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 通过 qid 发起请求，account 传空
     */
    public final void requestByQid(String cookieKey, String cookieValue, String qid, String code) {
        // An empty account, rather than null, is needed here because request rejects null
        // arguments.
        request(cookieKey, cookieValue, qid, "", code);
    }

    /**
     * 通过 account 发起请求，qid 传空
     */
    public final void requestByAccount(String cookieKey, String cookieValue, String account, String code) {
        request(cookieKey, cookieValue, "", account, code);
    }

    @SuppressLint("StaticFieldLeak")
    public final void request(String cookieKey, String cookieValue, String qid, String account, String code) {
        // Empty strings pass this check, which is how the two wrapper methods leave out the
        // identifier they don't use.
        if (cookieKey == null || cookieValue == null || qid == null || account == null || code == null) {
            listener.onError(10002,
                    20015, "无效的参数");
            return;
        }

        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100,
                    "网络异常，连接服务器时出错");
            return;
        }

        // The method name is sent both as the RPC method and as an explicit "method" parameter.
        UserCenterRpc rpc = new UserCenterRpc(context, clientAuthKey, "CommonAccount.upLoginQrcodeInfo")
                .cookie(cookieKey, cookieValue)
                .params(qidKey, qid)
                .params(accountKey, account)
                .params(codeKey, code)
                .params(methodKey, "CommonAccount. upLoginQrcodeInfo");

        new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                // The response is read as string data, and the cookies returned by getCookie are
                // attached before parsing, so onSuccess receives them with the result.
                RpcResponseInfo responseInfo = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
                responseInfo.setCookies(getCookie());
                // A body that from rejects and a nonzero errno both go to the 10000 error path,
                // carrying whatever errno and errmsg the response object holds.
                if (responseInfo.from(data) && responseInfo.errno == 0) {
                    listener.onSuccess(responseInfo);
                } else {
                    listener.onError(10000, responseInfo.errno, responseInfo.errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception exception) {
                int errorCode;
                if (exception instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException)exception).getErrorCode();
                } else {
                    errorCode = 20107;
                }
                // An HttpRequestException supplies its code, and any other exception is reported
                // as 20107.
                listener.onError(10001, errorCode, exception.getMessage());
            }
        }.execute();
    }

}
