package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the account SDK's generic RPC call: sends one account-server method with its
 * parameters and Q/T cookies, parses the answer into a RpcResponseInfo (or what the caller's
 * parser makes of it) and reports success or the server's error number to the listener.
 */
public class QucRpc {

    /** Turns the server's answer into a response object; null when it can't be read. */
    public interface RpcParserListener {
        RpcResponseInfo parser(String data);
    }

    private final Context context;
    private final ClientAuthKey authKey;
    private final IQucRpcListener listener;

    public QucRpc(Context context, ClientAuthKey authKey, IQucRpcListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies) {
        request(method, params, cookies, null, CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        CoreConstant.ResponseDataType type) {
        request(method, params, cookies, null, type, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        ArrayList<String> headers, CoreConstant.ResponseDataType type) {
        request(method, params, cookies, headers, type, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        ArrayList<String> headers, final CoreConstant.ResponseDataType type, final String keyName) {
        send(method, params, cookies, headers, new RpcParserListener() {
            @Override
            public RpcResponseInfo parser(String data) {
                RpcResponseInfo info = new RpcResponseInfo(type);
                if (keyName != null) {
                    info.setReponseInfoKeyName(keyName);
                }
                return info.from(data) ? info : null;
            }
        });
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        ArrayList<String> headers, RpcParserListener parser) {
        send(method, params, cookies, headers, parser);
    }

    private void send(String method, Map<String, String> params, Map<String, String> cookies,
                      ArrayList<String> headers, final RpcParserListener parser) {
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onRpcError(10001, 20100, null, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, method).params(params).cookie(cookies);
        new AsyncStringPostRequestWrapper(context, rpc, headers) {
            @Override
            protected void dataArrival(String data) {
                RpcResponseInfo info = parser == null ? null : parser.parser(data);
                if (info == null) {
                    listener.onRpcError(10002, 20001, null, null);
                    return;
                }
                info.setCookies(getCookie());
                if (info.errno != 0) {
                    listener.onRpcError(10000, info.errno, info.errmsg, info);
                    return;
                }
                listener.onRpcSuccess(info);
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRpcError(10001, errno, e.getMessage(), null);
            }
        }.execute();
    }
}
