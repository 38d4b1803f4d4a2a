/*
 * Asks the server whether a password is weak for an account, using the
 * "CommonAccount.checkWeakPwd" RPC. After the connectivity check, the RSA public key is loaded and
 * the password is encrypted with it, so only the encrypted form goes into the request. The reply
 * is parsed as a GeneralInfo, and only errno 0 leads to onSuccess.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.UserCenterRsaManager;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.RSAUtil;

public class CheckPwd {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private final ICheckPwdListener listener;
    /**
     * Created once per CheckPwd and reused by every check call.
     */
    private final UserCenterRsaManager rsaManager;

    public CheckPwd(Context context, ClientAuthKey clientAuthKey, ICheckPwdListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
        this.rsaManager = new UserCenterRsaManager();
    }

    public void check(String account, String password) {
        if(!NetCheckUtil.isNetworkAvailable(context)){
            listener.onError(10001, 20100,"网络异常，连接服务器时出错");
            return;
        }
        // The key must be loaded before getRsaPubKey is read below; this runs on each check, after
        // the offline early return.
        rsaManager.initPubKey(context);
        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey, "CommonAccount.checkWeakPwd");
        rpc.params("account", account);
        rpc.params("pwd", RSAUtil.encryptByPublic(password,
                rsaManager.getRsaPubKey()));
        AsyncStringPostRequestWrapper task = new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                GeneralInfo generalInfo = new GeneralInfo();
                // A reply that cannot be parsed is reported as 10002/20001, while a parsed nonzero
                // errno passes the server's own code and message as 10000.
                if (!generalInfo.from(data)) {
                    listener.onError(10002, 20001, null);
                    return;
                } else if (generalInfo.errno != 0) {
                    listener.onError(10000, generalInfo.errno, generalInfo.errmsg);
                    return;
                }
                listener.onSuccess();
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is used unless the exception is an HttpRequestException.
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
