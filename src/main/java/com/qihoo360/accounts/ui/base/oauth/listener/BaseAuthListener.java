/*
 * Sends a third-party authorization result to the account server and reports the outcome to an
 * AuthLoginListener. The constructor reads settings once from the options Bundle, and they decide
 * the mode. In login mode, onComplete calls CommonAccount.oauthLogin and turns the reply into a
 * login, profile-completion or error callback. In bind mode, it calls UserInfo.bindThird with the
 * stored Q and T values and reports bind success, rebind or bind error. Subclasses supply the
 * per-platform request parameters through parseParams and the error type that onError uses through
 * getErrorType.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.SocializeException;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.oauth.SocializeConstant;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthBindInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAuthListener implements AuthListener {

    private Context context;

    private AuthLoginListener listener;

    /**
     * These defaults are always replaced by loadSettings, which applies the same fallbacks.
     */
    private String skipFill = SocializeConstant.KEY_NOT_SKIPED;

    private String headType = "s";

    private String fields = "qid,username,nickname,loginemail,head_pic,mobile";

    private boolean isBindLogic = false;

    private String accountQ;

    private String accountT;

    public BaseAuthListener(Context context, Bundle options, AuthLoginListener listener) {
        this.context = context;
        // loadSettings runs before listener is assigned, and options must be non-null because it
        // is read without a check.
        loadSettings(options);
        this.listener = listener;
    }

    private void loadSettings(Bundle options) {
        headType = options.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headType)) {
            headType = "s";
        }
        // The OAuth-specific fields key wins, the general user_info_fields key is the fallback,
        // and the built-in list comes last.
        fields = options.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(fields)) {
            fields = options.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(fields)) {
            fields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        skipFill = options.getString("socialize_login_set_userinfo");
        if (TextUtils.isEmpty(skipFill)) {
            skipFill = SocializeConstant.KEY_NOT_SKIPED;
        }
        // Only "1" stays as skip; every other value, including "2" for must complete, becomes "0",
        // so an option of "2" is sent as skip_fill=0.
        if (skipFill.equals(SocializeConstant.KEY_SKIPED)) {
            skipFill = SocializeConstant.KEY_SKIPED;
        } else {
            skipFill = SocializeConstant.KEY_NOT_SKIPED;
        }
        // Bind mode and the Q and T values are read only by the bind branch of onComplete.
        isBindLogic = options.getBoolean(SocializeConstant.KEY_IS_BIND_LOGIC, false);
        accountQ = options.getString("qihoo_account_q");
        accountT = options.getString("qihoo_account_t");
    }


    @Override
    public void onComplete(final String platformName, final int platform, Map<String, String> info) {
        // With no listener, nothing is reported and no request is sent.
        if (listener == null) {
            return;
        }
        // The listener hears about the authorization before any server request starts, so it can
        // show progress first.
        listener.onAuthComplete(platformName, platform, info);
        if (!isBindLogic) {
            QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
                @Override
                public void onRpcError(int i, int i1, String s, RpcResponseInfo rpcResponseInfo) {
                    listener.onLoginError(i, i1, s);
                }

                @Override
                public void onRpcSuccess(RpcResponseInfo rpcResponseInfo) {
                    // The cast relies on the parser passed to request below, which produces an
                    // RpcAuthInfo or null.
                    RpcAuthInfo result = (RpcAuthInfo) rpcResponseInfo;
                    String token = result.getAccessToken();
                    String openID = result.getOpenId();
                    // A returned access token means the server wants the profile completed: token
                    // "abc" leads to onNeedCompleteInfo, while an empty token leads to
                    // onLoginSuccess with the parsed user.
                    if (!TextUtils.isEmpty(token)) {

                        // 需要补全信息, 回调补全信息
                        listener.onNeedCompleteInfo(token, openID, result.isMustSetInfo(), platformName);

                    } else {

                        // 不需要补全，成功回调
                        listener.onLoginSuccess(platformName, result.getUserInfo());
                    }
                }
            });

            // The common parameters go in first, so putAll lets parseParams output replace any of
            // them that share a key.
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", platformName);
            params.put("skip_fill", skipFill);
            params.put("head_type", headType);
            params.put("fields", fields);
            params.putAll(parseParams(info));
            rpc.request("CommonAccount.oauthLogin", params, null, null, new QucRpc.RpcParserListener() {
                @Override
                public RpcResponseInfo parser(String result) {
                    RpcResponseInfo responseInfo = new RpcAuthInfo();
                    // A reply that from cannot read hands null to QucRpc instead of a half-filled
                    // object.
                    if (!responseInfo.from(result)) {
                        responseInfo = null;
                    }
                    return responseInfo;
                }
            });
        } else { // 绑定

            QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
                @Override
                public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponseInfo info) {
                    // Error code 5049 carries the details of the existing binding, read back
                    // through RpcAuthBindInfo; any other code is reported as a plain bind error.
                    if (errorCode == 5049) { // 重新绑定
                        RpcAuthBindInfo bindInfo = (RpcAuthBindInfo) info;

                        listener.onNeedReBind(platformName, bindInfo.getNickname(), bindInfo.getMobile(),
                                bindInfo.getBindUid(), bindInfo.getBindPid());
                    } else {
                        listener.onBindError(errorType, errorCode, errorMsg);
                    }
                }

                @Override
                public void onRpcSuccess(RpcResponseInfo info) {
                    // 绑定成功回调
                    listener.onBindSuccess(platformName);
                }
            });

            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", platformName);
            params.putAll(parseParams(info));
            // The account's Q and T values travel in a separate map passed with the request, not
            // in params.
            rpc.request("UserInfo.bindThird", params, new HashMap<String, String>() {
                {
                    put("Q", accountQ);
                    put("T", accountT);
                }
            }, null, new QucRpc.RpcParserListener() {
                @Override
                public RpcResponseInfo parser(String jsonStr) {
                    RpcResponseInfo responseInfo = null;
                    RpcAuthBindInfo authBindInfo = new RpcAuthBindInfo();
                    if (authBindInfo.from(jsonStr)) {
                        responseInfo = authBindInfo;
                    }
                    return responseInfo;
                }
            });
        }
    }

    @Override
    public void onError(String platformName, int platform, final SocializeException e) {
        if (listener == null) {
            return;
        }
        // Errors of type 30000 are reported as type 10003, which the presenter checks for its
        // local-error toast; all others take the platform type from getErrorType.
        if (e.getErrorType() == 30000) {
            // 本地错误
            listener.onLoginError(10003, e.getErrorCode(), e.getMessage());
        } else {
            listener.onLoginError(getErrorType(), e.getErrorCode(), e.getMessage());
        }
    }

    @Override
    public void onCancel(final String platformName, int platform) {
        if (listener == null) {
            return;
        }
        listener.onCancel(platformName);
    }

    @Override
    public void onStop(String platformName) {
        if (listener == null) {
            return;
        }
        listener.onStop(platformName);
    }

    /**
     * 解析参数，做非通用部分的参数处理
     *
     * @param params QQ/微信/微博原始回调参数
     * @return 解析后的参数
     */
    protected abstract Map<String, String> parseParams(Map<String, String> params);

    /**
     * 返回失败类型
     *
     * @return 失败类型
     */
    protected abstract int getErrorType();
}
