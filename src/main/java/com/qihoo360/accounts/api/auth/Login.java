/*
 * Signs a user in with either a password or an SMS code, posting to the server's UserIntf.login
 * method and reporting through an ILoginListener. The public login and loginBySmsCode overloads
 * fill in defaults and lead into performLogin. performLogin validates input, builds the
 * UserCenterRpc parameters and launches an asynchronous post. The reply text and its cookies go to
 * handleLoginResponse, which maps certain errno values to dedicated listener callbacks and
 * otherwise builds a token from the parsed user data. The constructor rejects a null listener, so
 * later callbacks call it without checking.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.util.Map;

/**
 * 登录的接口
 */
public class Login {
    private final Context context;
    private final ClientAuthKey authKey;
    private final ILoginListener listener;

    public Login(Context context, ClientAuthKey authKey, ILoginListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
        if (this.listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * Passes no sc/uc pair, so the request carries neither parameter.
     */
    public final void loginBySmsCode(String username, String smsCode) {
        loginBySmsCode(username, smsCode, null, null);
    }

    public final void loginBySmsCode(String username, String smsCode, String sc, String uc) {
        // Defaults are head_type "s", sec_type "bool" and the same field list that performLogin
        // falls back to when fields is empty.
        loginBySmsCode(username, smsCode, sc, uc, "s", "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void loginBySmsCode(String username, String smsCode, String sc, String uc,
                                     String head_type, String sec_type, String fields) {
        // Passes an empty password, so only smscode is sent; every call to performLogin in this
        // class passes ignoreCaptcha as false.
        performLogin(username, "", smsCode, sc, uc, false, head_type, sec_type, fields);
    }

    public final void login(final String username, String password) {
        login(username, password, null, null);
    }

    public final void login(final String username, String password, String sc, String uc) {
        login(username, password, sc, uc, "s", "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void login(final String username, String password, String sc, String uc, String head_type) {
        login(username, password, sc, uc, head_type, "bool", "qid,username,nickname,loginemail,head_pic,mobile");
    }

    public final void login(final String username, String password, String sc, String uc, String head_type,
                            String sec_type, String fields) {
        // Passes an empty SMS code, so only the hashed password is sent.
        performLogin(username, password, "", sc, uc, false, head_type, sec_type, fields);
    }

    private final void performLogin(final String username, String password, String smsCode, String sc,
                                    String uc, boolean ignoreCaptcha, String head_type,
                                    String sec_type, String fields) {
        // username must be non-null, or trim() throws NullPointerException. The trimmed form is
        // used both in the request and later when building the token.
        final String trimmedUsername = username.trim();
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            listener.onLoginError(10001, 20100,
                    null, null);
            return;
        }
        // Either a password or an SMS code is enough, and if both are given both are sent. For
        // example, password "" with smsCode "123456" passes this check.
        if (TextUtils.isEmpty(trimmedUsername) || (TextUtils.isEmpty(password) && TextUtils.isEmpty(smsCode))
                || TextUtils.isEmpty(head_type)) {
            listener.onLoginError(10002, 20015, null, null);
            return;
        }
        // An sc without a uc is rejected with its own code 20016. A uc without an sc is accepted,
        // but then neither value is sent because of the pair check below.
        if (!TextUtils.isEmpty(sc) && TextUtils.isEmpty(uc)) {
            listener.onLoginError(10002, 20016, null,
                    null);
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserIntf.login");
        rpc.params("username", trimmedUsername);
        if (!TextUtils.isEmpty(password)) {
            // The password goes out only as its MD5 digest from MD5Util.
            rpc.params("password", MD5Util.getMD5code(password));
        }
        if (!TextUtils.isEmpty(smsCode)) {
            rpc.params("smscode", smsCode);
        }
        // An empty or null fields value falls back to the default list.
        if (TextUtils.isEmpty(fields)) {
            rpc.params("fields", "qid,username,nickname,loginemail,head_pic,mobile");
        } else {
            rpc.params("fields", fields);
        }
        // Unlike fields and head_type, sec_type is not checked for emptiness before it is added.
        rpc.params("sec_type", sec_type);
        rpc.params("head_type", head_type);
        rpc.params("is_keep_alive", "1");
        if (ignoreCaptcha) {
            rpc.params("ignore_captcha", "1");
        }
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            rpc.params("sc", sc);
            rpc.params("uc", uc);
        }
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                // The cookies are read from the wrapper at arrival time so handleLoginResponse can
                // store them into the user info.
                handleLoginResponse(trimmedUsername, responseText, getCookie());
            }

            @Override
            public void exceptionCaught(Exception e) {
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                listener.onLoginError(10001, localerr, e.getMessage(),
                        null);
            }

        }.execute();
    }

    private void handleLoginResponse(String username, String responseText, Map<String, String> cookie) {
        // An empty body is reported with the same codes as one that fails to parse.
        if (TextUtils.isEmpty(responseText)) {
            listener.onLoginError(10002, 20001, null,
                    null);
            return;
        }
        UserJsonInfo info = new UserJsonInfo("user");
        if (!info.from(responseText)) {
            listener.onLoginError(10002, 20001,
                    null, null);
            return;
        }
        // The specific errno values are checked before the generic errno != 0 case; moving that
        // case earlier would send them to onLoginError instead of their dedicated callbacks.
        if (info.errno == 5010) {
            listener.onLoginNeedCaptcha();
            return;
        }
        if (info.errno == 5011) {
            listener.onLoginWrongCaptcha();
            return;
        }
        // Both 20000 and 20005 lead to email activation, with the address and host URL taken from
        // the loginEmail and mailHostUrl keys of errDetail.
        if (info.errno == 20000
                || info.errno == 20005) {
            listener.onLoginNeedEmailActive(info.errDetail.optString("loginEmail"),
                    info.errDetail.optString("mailHostUrl"));
            return;
        }
        if (info.errno == 155000) {
            listener.onLoginNeedDynamicPwd(info.errno, info.errmsg, info.errDetail);
            return;
        }
        // Any other server error goes out with outer code 10000, with errDetail attached.
        if (info.errno != 0) {
            listener.onLoginError(10000, info.errno, info.errmsg,
                    info.errDetail);
            return;
        }
        /**
         * 为了防止登陆后，userJsonInfo返回错误，但是errno还是正常的情况，
         */
        if (TextUtils.isEmpty(info.qid)) {
            listener.onLoginError(10002,
                    20001, null, null);
            return;
        }
        // Even with errno 0 and a qid, the login fails with local code 20002 if updateUserCookie
        // rejects the response cookies.
        if (!info.updateUserCookie(cookie)) {
            listener.onLoginError(10002, 20002, null,
                    null);
            return;
        }
        // The token is built with the trimmed username that was sent in the request.
        listener.onLoginSuccess(info.toUserTokenInfo(username));
    }

}
