package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ISendActiveEmailListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * Stand-in for the account SDK's request that the server mail an account's activation link
 * again (UserIntf.sendActiveEmail).
 */
public class SendActiveEmail {
    private final Context context;
    private final ClientAuthKey authKey;
    private final ISendActiveEmailListener listener;

    public SendActiveEmail(Context context, ClientAuthKey authKey, ISendActiveEmailListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    public void request(String account, String captcha) {
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onSendActiveEmailError(10001, 20100, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserIntf.sendActiveEmail")
                .params("account", account).params("uc", captcha);
        new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                GeneralInfo info = new GeneralInfo();
                if (!info.from(data)) {
                    listener.onSendActiveEmailError(10002, 20001, null);
                } else if (info.errno != 0) {
                    listener.onSendActiveEmailError(10000, info.errno, info.errmsg);
                } else {
                    listener.onSendActiveEmail();
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onSendActiveEmailError(10001, errno, e.getMessage());
            }
        }.execute();
    }
}
