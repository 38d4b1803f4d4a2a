package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

/**
 * Stand-in for the account SDK's token refresh: asks the account server for the user behind a
 * Q/T pair (UserInfo.get). A pair the server no longer accepts is reported as invalid.
 */
public class RefreshUser {
    private final Context context;
    private final ClientAuthKey authKey;
    private final IRefreshListener listener;
    private String ssoTag;
    private String scene;

    public RefreshUser(Context context, ClientAuthKey authKey, IRefreshListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    public void setSsoTag(String ssoTag) {
        this.ssoTag = ssoTag;
    }

    public void setGetUserInfoScene(String scene) {
        this.scene = scene;
    }

    public void refresh(String account, String q, String t) {
        refresh(account, q, t, "s", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public void refresh(final String account, String q, String t, String headType, String fields) {
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onRefreshError(10001, 20100, null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserInfo.get").cookie(q, t)
                .params("head_type", headType).params("fields", fields)
                .params("sso_tag", ssoTag).params("scene", scene);
        new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                UserJsonInfo info = new UserJsonInfo("user");
                if (!info.from(data)) {
                    listener.onRefreshError(10002, 20001, null);
                } else if (info.errno == 5016 || info.errno == 1042 || info.errno == 1051) {
                    listener.onInvalidQT(10000, info.errno, info.errmsg);
                    listener.onInvalidQT(info.errmsg);
                } else if (info.errno != 0) {
                    listener.onRefreshError(10000, info.errno, info.errmsg);
                } else if (!info.updateUserCookie(getCookie())) {
                    listener.onRefreshError(10002, 20002, null);
                } else {
                    listener.onRefreshSuccess(info.toUserTokenInfo(account));
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRefreshError(10001, errno, e.getMessage());
            }
        }.execute();
    }
}
