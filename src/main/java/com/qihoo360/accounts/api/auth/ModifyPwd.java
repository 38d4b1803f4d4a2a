/*
 * Changes an account's password by posting the account name, with MD5 digests of the old and new
 * passwords, to CommonAccount.modifyAccountPwd. Unlike the other request classes here, results do
 * not go straight to the listener. Every outcome, including the early validation failures, is
 * posted as a Message to a ResultHandler bound to the Looper given at construction, so
 * IModifyPwdListener callbacks run on that Looper's thread. Message what 0 carries the response
 * cookies for success; what 1 carries two codes and an optional message for errors.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IModifyPwdListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.Map;

/**
 * 修改密码接口
 */
@Deprecated
public class ModifyPwd {
    private final Context context;
    private final ClientAuthKey authKey;
    /**
     * Delivers every result to listener; its Looper decides the thread the callbacks run on.
     */
    private final ResultHandler handler;
    private final IModifyPwdListener listener;

    public ModifyPwd(Context context, ClientAuthKey authKey, Looper looper, IModifyPwdListener listener) {
        this.context = context;
        this.authKey = authKey;
        handler = new ResultHandler(looper);
        this.listener = listener;
    }

    public final void request(final String username, String oldpassword, String newpassword) {
        // username must be non-null, or trim() throws before any message is sent.
        final String trimmedUsername = username.trim();
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            // Even this immediate failure goes through the handler, so the listener is called
            // later from the Looper's queue rather than inside request.
            handler.obtainMessage(1, 10001, 20100)
                    .sendToTarget();
            return;
        }
        if (TextUtils.isEmpty(trimmedUsername) || TextUtils.isEmpty(oldpassword) || TextUtils.isEmpty(newpassword)) {
            // arg1 and arg2 carry the outer and inner codes; obj stays null, so the listener
            // receives a null message.
            handler.obtainMessage(1, 10002, 20015)
                    .sendToTarget();
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "CommonAccount.modifyAccountPwd")
                .params("account", trimmedUsername)
                .params("oldpwd", MD5Util.getMD5code(oldpassword))
                .params("newpwd", MD5Util.getMD5code(newpassword));
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                GeneralInfo generalInfo = new GeneralInfo();
                if (!generalInfo.from(responseText) || generalInfo.errno != 0) {
                    // generalInfo is never null here, so errno and errmsg are taken from it, and
                    // an empty errmsg is sent as null.
                    int errno = (null != generalInfo ? generalInfo.errno : 0);
                    String errMsg = (null == generalInfo || TextUtils.isEmpty(generalInfo.errmsg)) ? null : generalInfo.errmsg;
                    handler.obtainMessage(1, 10000, errno, errMsg).sendToTarget();
                    return;
                }

                // On success only the response cookies are forwarded; the body is not passed on.
                Map<String, String> cookies = getCookie();
                handler.obtainMessage(0, cookies).sendToTarget();
            }

            @Override
            public void exceptionCaught(Exception e) {
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                handler.obtainMessage(1, 10001, localerr, e.getMessage())
                        .sendToTarget();
            }

        }.execute();

    }

    /**
     * Turns the two message kinds, what 0 and what 1, into listener calls on the Looper given to
     * ModifyPwd.
     */
    private class ResultHandler extends Handler {

        ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Q and T stay null when the cookie map is null or lacks those keys, and are
                    // passed to onModifyPwdSuccess as null.
                    Map<String, String> cookies = (Map<String, String>) msg.obj;
                    String Q = null;
                    String T = null;
                    if (cookies != null) {
                        if (cookies.containsKey("Q")) {
                            Q = cookies.get("Q");
                        }
                        if (cookies.containsKey("T")) {
                            T = cookies.get("T");
                        }
                    }
                    listener.onModifyPwdSuccess(Q, T);
                    break;
                case 1:
                    // Only a String obj is used as the message; anything else, including the null
                    // obj from validation failures, gives null.
                    String errmsg = msg.obj != null && msg.obj instanceof String ? (String) msg.obj : null;
                    listener.onModifyPwdError(msg.arg1, msg.arg2, errmsg);
                    break;
                // Other what values reach no listener callback.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
