/*
 * Changes the account username through the UserIntf.modifyUserName RPC, calling onStart first and
 * then onSuccess or onError from the RPC callback. On success the listener receives the Q and T
 * values read from the response cookies.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

public class SettingModifyUsername {

    /**
     * 修改用户名
     *
     * @param context
     * @param Q        通行证Q
     * @param T        通行证T
     * @param username 新用户名
     * @param listener 回调
     */
    public void request(Context context, final String Q, final String T, final String username, final IModifyUsernameListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    // Q and T are looked up by name in the response cookies; a name that is not
                    // present yields null.
                    listener.onSuccess(rpcResponse.getCookies().get("Q"), rpcResponse.getCookies().get("T"));
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onError(reqId, rspId, msg, rpcResponse);
                }
            }
        });

        // The new username is the only request parameter; the current Q and T identify the account
        // in the second map.
        qucRpc.request("UserIntf.modifyUserName", new HashMap<String, String>(){{
            put("username", username);
        }}, new HashMap<String, String>(){{
            put("Q", Q);
            put("T", T);
        }});
    }

    /**
     * Same callback shape as the nickname change, but with no occupied case.
     */
    public interface IModifyUsernameListener {
        void onStart();

        void onSuccess(String Q, String T);

        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);
    }
}
