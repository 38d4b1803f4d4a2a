/*
 * Asks the server, through CommonAccount.bindMobileCheck, whether a mobile number can be bound to
 * the logged-in account, and routes the answer to one of several IBindMobileCheck callbacks.
 * request checks the cookie, the mobile number and the network before sending anything, then posts
 * the RPC with multi_bind as "1" or "0". When a reply parses and errno is 0, its integer "status"
 * field picks the callback, and status 3 is split further on "show_tips". Parse failures, nonzero
 * errno and transport exceptions all go to onError. The asynchronous callbacks skip the listener
 * when it is null.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IBindMobileCheck;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONObject;

public class BindMobileCheck {

    /**
     * These values are compared against the reply's "status" field.
     */
    private final int statusUnregistered = 0, statusNotUnbindable = 1, statusUnbindable = 2, statusMultiBindable = 3;
    private final String mobileKey = "mobile";
    private final String multiBindKey = "multi_bind";
    private final IBindMobileCheck listener;
    // 登录授权信息
    private final ClientAuthKey authKey;
    private final Context context;

    public BindMobileCheck(Context context, ClientAuthKey authKey, IBindMobileCheck listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void request(String authCookieName, String authCookie, String mobile,
                        boolean multiBind) {
        if (authCookieName == null || authCookie == null || mobile == null) {
            listener.onError(10002, 20015, "无效的参数");
            return;
        }
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        String method = "CommonAccount.bindMobileCheck";
        final UserCenterRpc ucrpc = new UserCenterRpc(context, authKey, method);
        ucrpc.cookie(authCookieName, authCookie)
                .params(mobileKey, mobile)
                .params(multiBindKey, multiBind ? "1" : "0");

        new AsyncStringPostRequestWrapper(context, ucrpc) {
            @Override
            protected void dataArrival(String data) {

                RpcResponseInfo info = new RpcResponseInfo();
                // A reply that cannot be parsed is reported as 20001 with no message.
                if (!info.from(data)) {
                    if (listener != null) {
                        listener.onError(10000,
                                20001, null);
                    }
                    return;
                }
                if (info.errno == 0) {
                    if (listener != null) {
                        JSONObject json = info.getJsonObject();
                        // optInt gives 0 when "status" is missing, so such a reply is treated as
                        // unregistered and reaches onMobileUnregister.
                        int status = json.optInt("status");
                        if (status == statusUnregistered) {
                            listener.onMobileUnregister(info);
                        } else if (status == statusNotUnbindable) {
                            listener.onMobileExistCanNotUnBind(info);
                        } else if (status == statusUnbindable) {
                            listener.onMobileExistCanUnBind(info);
                        } else if (status == statusMultiBindable) {
                            // Only a show_tips value of 1 selects the tips callback. If the field
                            // is missing it defaults to 0, which selects the no-tips callback.
                            boolean isShowTips = json.optInt("show_tips", 0) == 1;
                            if (isShowTips) {
                                listener.onMobileCouldMultiBindWithTips(info);
                            } else {
                                listener.onMobileCouldMultiBindNoTips(info);
                            }

                        } else {
                            // Any other status, such as 4 or -1, is passed on with the full info
                            // so the caller can inspect it.
                            listener.onErrorNoSuchStatus(10000, info);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(10000, info.errno, info.errmsg);
                    }
                }

            }

            @Override
            public void exceptionCaught(Exception e) {
                // Uses the same code mapping as BindMobile: an HttpRequestException supplies its
                // own code, and any other exception is reported as 20107.
                int errorCode = e instanceof HttpRequestException ? ((HttpRequestException) e).getErrorCode() : 20107;
                if (listener != null) {
                    listener.onError(10001, errorCode, e.getMessage());
                }
            }
        }.execute();
    }


}
