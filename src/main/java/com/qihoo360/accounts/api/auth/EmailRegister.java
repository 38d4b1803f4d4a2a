/*
 * Registers an account by email through the "CommonAccount.register" RPC, sending type "1" and the
 * MD5 hash of the password, in one of two modes. register returns a full UserTokenInfo.
 * registerNeedActiveEmail asks the server for an activation step and passes back only the mail
 * host URL. Both build the request through buildRpc, which reports its own failures to the
 * listener and then returns null, so callers just stop. In both reply handlers errno 5010 means a
 * captcha is needed and 5011 means the captcha was wrong. The listener is called without null
 * checks.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.i.IRegisterListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

public class EmailRegister {
    private final Context context;
    private final ClientAuthKey clientAuthKey;
    private IRegisterListener listener;

    public EmailRegister(Context context, ClientAuthKey clientAuthKey, IRegisterListener listener) {
        this.context = context;
        this.clientAuthKey = clientAuthKey;
        this.listener = listener;
    }

    /**
     * 注册，使用默认的头像类型和返回字段
     * @param email 注册邮箱
     * @param password 注册密码
     * @param sc 上一步请求成功返回的sc
     * @param uc 用户在验证码输入框中输入的值
     */
    @Deprecated
    public final void register(String email, String password, String sc, String uc) {
        // Uses head type "s" and a fixed list of fields to return.
        register(email, password, sc, uc, "s", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    /**
     * 注册
     * @param email 注册邮箱
     * @param password 注册密码
     * @param sc 上一步请求成功返回的sc
     * @param uc 用户在验证码输入框中输入的值
     * @param headType 头像大小类型
     * @param fields 需要返回的json数据
     */
    @Deprecated
    public final void register(String email, String password, String sc, String uc, String headType, String fields) {
        email = email.trim();
        final String accountTrimmed = email;
        UserCenterRpc rpc = buildRpc(accountTrimmed, password, sc, uc, false, headType, fields);
        // buildRpc has already notified the listener when it returns null.
        if (rpc == null) {
            return;
        }
        AsyncStringPostRequestWrapper task = new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                UserJsonInfo info = new UserJsonInfo();
                if (!info.from(data) || info.errno != 0) {
                    // Captcha errnos get their own callbacks: 5010 means a captcha must be shown,
                    // and 5011 reports the wrong captcha with the server's message; every other
                    // failure goes to onRegError.
                    if (accountTrimmed != null && info.errno == 5010) {
                        listener.onRegNeedCaptcha();
                    } else if (accountTrimmed != null && info.errno == 5011) {
                        listener.onRegWrongCaptcha(10000, info.errno, info.errmsg);
                    } else {
                        int errno = info.errno;
                        String errMsg = !TextUtils.isEmpty(info.errmsg) ? info.errmsg : "";
                        listener.onRegError(10000, errno, errMsg);
                    }
                    return;
                }

                // Errno 0 without a qid is treated as an invalid reply, 10002/20002.
                if (TextUtils.isEmpty(info.qid)) {
                    listener.onRegError(10002, 20002, null);
                    return;
                }

                // Fails with the same code when the response cookies cannot be applied to the user
                // info.
                boolean isCookieResolved = info.updateUserCookie(getCookie());
                if (!isCookieResolved) {
                    listener.onRegError(10002, 20002, null);
                    return;
                }

                UserTokenInfo allInfos = info.toUserTokenInfo(accountTrimmed);
                listener.onRegSuccess(allInfos);

            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRegError(10001, errno, e.getMessage());
            }
        };
        task.execute();
        
    }

    /**
     * 注册，需要激活邮箱
     * @param email 注册邮箱
     * @param password 注册密码
     * @param sc 上一步请求成功返回的sc
     * @param uc 用户在验证码输入框中输入的值
     */
    public final void registerNeedActiveEmail(String email, String password, String sc, String uc) {
        email = email.trim();
        final String accountTrimmed = email;
        // Always asks for activation and uses the default head type and fields.
        UserCenterRpc rpc = buildRpc(accountTrimmed, password, sc, uc, true, "s", "qid,username,nickname,loginemail,head_pic,mobile");
        if (rpc == null) {
            return;
        }
        AsyncStringPostRequestWrapper task = new AsyncStringPostRequestWrapper(context, rpc) {
            @Override
            protected void dataArrival(String data) {
                EmailActiveRegisterInfo info = new EmailActiveRegisterInfo();
                if (!info.from(data) || info.errno != 0) {
                    // The captcha errnos are handled the same way as in register.
                    if (info.errno == 5010) {
                        listener.onRegNeedCaptcha();
                    } else if (info.errno == 5011) {
                        listener.onRegWrongCaptcha(10000, info.errno, info.errmsg);
                    } else {
                        int errno = info.errno;
                        String errMsg = !TextUtils.isEmpty(info.errmsg) ? info.errmsg : "";
                        listener.onRegError(10000, errno, errMsg);
                    }
                    return;
                }

                String mailHostUrl = info.mailHostUrl;
                // The mail host URL is delivered only to an IEmailRegisterListener; with a plain
                // IRegisterListener a successful reply triggers no callback.
                if(listener instanceof IEmailRegisterListener){
                    ((IEmailRegisterListener)listener).onRegSuccess(mailHostUrl);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                int errno = 20107;
                if (e instanceof HttpRequestException) {
                    errno = ((HttpRequestException) e).getErrorCode();
                }
                listener.onRegError(10001, errno, e.getMessage());
            }
        };
        task.execute();

    }

    /**
     * Checks connectivity and then the required inputs, reporting offline as 10001/20100 and an
     * empty email or password as 10002/20015. Only after both pass does it build the register RPC.
     */
    private final UserCenterRpc buildRpc(String email, String password, String sc, String uc, boolean needActive, String headType, String fields) {
        boolean isNetworkAvailable = NetCheckUtil.isNetworkAvailable(context);
        if (!isNetworkAvailable) {
            listener.onRegError(10001, 20100,"网络异常，连接服务器时出错");
            return null;
        }

        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            listener.onRegError(10002, 20015, null);
            return null;
        }

        UserCenterRpc rpc = new UserCenterRpc(this.context, this.clientAuthKey, "CommonAccount.register");
        rpc.params("account", email);
        rpc.params("password", MD5Util.getMD5code(password));
        rpc.params("type", "1");
        rpc.params("pwdmethod", "1");
        rpc.params("is_keep_alive", "1");
        // needActive becomes "1" or "0"; only registerNeedActiveEmail passes true.
        rpc.params("is_need_active", needActive ? "1" : "0");

        if (!TextUtils.isEmpty(fields)) {
            rpc.params("fields", fields);
        }

        if (!TextUtils.isEmpty(headType)) {
            rpc.params("head_type", headType);
        }

        // sc and uc are sent only as a pair: with sc "abc" and an empty uc, neither is added.
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }
        return rpc;
    }

}
