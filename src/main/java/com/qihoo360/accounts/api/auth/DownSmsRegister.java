/*
 * Registers an account with an SMS verification code through the "CommonAccount.register" RPC,
 * sending type "2" and the MD5 hash of the password. register checks connectivity and the code
 * before building the request, and RegisterTask handles the reply asynchronously. A reply counts
 * as success only if it parses with errno 0, has a qid, and its cookies can be applied; it is then
 * turned into a UserTokenInfo for onRegSuccess. The listener is optional, and each callback is
 * guarded by a null check.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

public class DownSmsRegister {
    protected static final boolean DEBUG = false;

    private Context context;
    private ClientAuthKey clientAuthKey;
    private IRegisterListener listener;

    public DownSmsRegister(Context context, ClientAuthKey clientAuthKey,
            IRegisterListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 注册，使用默认的头像类型和返回字段
     * 
     * @param account 账号
     * @param password 密码
     * @param smsCode 验证码
     */
    public void register(String account, String password, String smsCode) {
        // Uses head type "s" and a fixed comma-separated list of fields to return.
        register(account, password, smsCode, "s", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    /**
     * 注册
     * 
     * @param account 账号
     * @param password 密码
     * @param smsCode 验证码
     */
    public void register(String account, String password, String smsCode, String headType, String fields) {
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // do nothing
        }

        boolean isNetworkAvailable = NetCheckUtil.isNetworkAvailable(context);
        // Offline is reported as 10002/20100, and nothing is sent.
        if (!isNetworkAvailable) {
            if (listener != null) {
                listener.onRegError(10002, 20100, null);
            }
            return;
        }

        // Of the inputs, only the SMS code is checked for emptiness; account and password are sent
        // as given.
        if (TextUtils.isEmpty(smsCode)) {
            if (listener != null) {
                listener.onRegError(10002, 20015, null);
            }
            return;
        }

        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey,
                "CommonAccount.register");
        rpc.params("account", account);

        // Only the MD5 hash of the password is sent.
        rpc.params("password", MD5Util.getMD5code(password));

        rpc.params("type", "2");

        rpc.params("pwdmethod", "1");

        rpc.params("is_keep_alive", "1");

        rpc.params("smscode", smsCode);


        // fields and head_type are left out entirely when empty, rather than sent blank.
        if (!TextUtils.isEmpty(fields)) {
            rpc.params("fields", fields);
        }

        if (!TextUtils.isEmpty(headType)) {
            rpc.params("head_type", headType);
        }

        RegisterTask task = new RegisterTask(context, rpc, account);
        task.execute();
    }

    private class RegisterTask extends AsyncStringPostRequestWrapper {
        /**
         * Kept so that the success result can be built with the account the caller typed.
         */
        private String account;

        public RegisterTask(Context context, IHttpPostHelper helper, String account) {
            super(context, helper);
            this.account = account;
        }

        @Override
        protected void dataArrival(String data) {
            UserJsonInfo info = new UserJsonInfo();
            // Both a parse failure and a nonzero errno enter this branch.
            if (!info.from(data) || info.errno != 0) {
                // Errnos 5010 and 5011 both lead to onRegNeedCaptcha here, with no error code.
                if (info != null && (info.errno == 5010 || info.errno == 5011)) {
                    if (listener != null) {
                        listener.onRegNeedCaptcha();
                    }
                    return;
                }

                int errno = 0;
                if (info != null) {
                    errno = info.errno;
                }

                // An empty or missing server message is passed on as "".
                String errMsg = info != null && !TextUtils.isEmpty(info.errmsg) ? info.errmsg : "";
                if (listener != null) {
                    listener.onRegError(10000, errno, errMsg);
                }
                return;
            }

            // Errno 0 without a qid is treated as an invalid reply, 10002/20002.
            if (TextUtils.isEmpty(info.qid)) {
                if (listener != null) {
                    listener.onRegError(10002, 20002, null);
                }
                return;
            }

            // The HTTP response cookies must be applied to the user info; if that fails,
            // registration is reported as failed even though the server accepted it.
            boolean isCookieResolved = info.updateUserCookie(getCookie());
            if (!isCookieResolved) {
                if (listener != null) {
                    listener.onRegError(10002, 20002, null);
                }
                return;
            }

            UserTokenInfo allInfos = info.toUserTokenInfo(account);
            if (listener != null) {
                listener.onRegSuccess(allInfos);
            }

        }

        @Override
        public void exceptionCaught(Exception e) {
            if (listener != null) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRegError(10001, errno,
                        e.getMessage());
            }
        }
    }
}
