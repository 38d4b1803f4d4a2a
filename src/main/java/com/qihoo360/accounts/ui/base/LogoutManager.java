/*
 * Logs an account out by sending a UserIntf.logout request whose second map carries the account's
 * Q and T values, and expects a boolean response. A successful response, one of three listed error
 * codes, or any other error when the listener asks for a forced logout all lead to deleting the
 * local SSO accounts and then to onSuccess. Otherwise the listener gets onError with the server's
 * values. The listener is optional, and each callback is skipped when it is null.
 */
package com.qihoo360.accounts.ui.base;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

public class LogoutManager {
    /**
     * Callbacks for one logout; isForceLogout is read only after an error outside the three listed
     * codes.
     */
    public interface ILogoutListener {
        void onStart();

        void onSuccess();

        void onError(int type, int code, String message, RpcResponseInfo info);

        boolean isForceLogout();
    }

    /**
     * onStart fires before the request is built; account must not be null, since its Q and T are
     * read while the request is built.
     */
    public void logout(final Context context, final QihooAccount account, final ILogoutListener listener) {
        if (null != listener) {
            listener.onStart();
        }
        QucRpc rpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo respoinse) {
                deleteSsoAccounts(context, account, new IAccountManager.IAccountManagerListener<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }
                });
            }

            // Codes 5016, 1042 and 1051 take the same path as a successful response.
            @Override
            public void onRpcError(int type, int code, String text, RpcResponseInfo respoinse) {
                // 以下错误码同样删除本地账号并视为登出成功
                if (code == 5016
                        || code == 1042
                        || code == 1051
                ) {
                    deleteSsoAccounts(context, account, new IAccountManager.IAccountManagerListener<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (null != listener) {
                                listener.onSuccess();
                            }
                        }
                    });
                } else {
                    // A null listener counts as not forced, and the error is then dropped without
                    // any callback.
                    boolean isForceLogout = null == listener ? false : listener.isForceLogout();
                    if (isForceLogout) {
                        deleteSsoAccounts(context, account, new IAccountManager.IAccountManagerListener<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                if (null != listener) {
                                    listener.onSuccess();
                                }
                            }
                        });
                    } else if (null != listener) {
                        listener.onError(type, code, text, respoinse);
                    }
                }
            }
        });
        // The first map is sent empty.
        rpc.request("UserIntf.logout", new HashMap<String, String>(),
                new HashMap<String, String>() {{
                    put("Q", account.mQ);
                    put("T", account.mT);
                }}, CoreConstant.ResponseDataType.RESPONSE_BOOL);
    }

    /**
     * The SSO manager is loaded by class name at runtime; if the class is absent, or creation or
     * deletion throws, the listener is told true directly, so logout still completes.
     */
    private void deleteSsoAccounts(final Context context, final QihooAccount user, final IAccountManager.IAccountManagerListener<Boolean> listener) {
        try {
            IAccountManager manager = (IAccountManager) Class.forName("com.qihoo360.accounts.sso.SsoAccountManager").newInstance();
            manager.deleteAccounts(context, user, listener);
        } catch (Exception ignored) {
            listener.onResult(true);
        }
    }
}
