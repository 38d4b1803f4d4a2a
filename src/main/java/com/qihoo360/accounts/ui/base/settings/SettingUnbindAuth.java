/*
 * Removes a third-party binding, given by bind app and uid, from the account identified by Q and T
 * through the UserInfo.unbindThird RPC. onStart fires before the request. The RPC callback then
 * reports onSuccess with no data, or onError with the server's ids, message and raw response.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

public class SettingUnbindAuth {

    /**
     * 解绑第三方帐号
     *
     * @param context
     * @param Q        通行证Q
     * @param T        通行证T
     * @param bindApp  第三方类型
     * @param bindUid  第三方uid
     * @param listener 回调
     */
    public void request(Context context, final String Q, final String T, final String bindApp, final String bindUid,
                             final IUnBindAuthListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onError(reqId, rspId, msg, rpcResponse);
                }
            }
        });

        // Both values identify the binding to remove; the credentials go separately in the second
        // map.
        qucRpc.request("UserInfo.unbindThird", new HashMap<String, String>(){{
            put("bindapp", bindApp);
            put("binduid", bindUid);
        }}, new HashMap<String, String>(){{
            put("Q", Q);
            put("T", T);
        }});
    }

    /**
     * onSuccess carries no data, so a caller that needs the updated binding list must fetch it
     * again.
     */
    public interface IUnBindAuthListener {
        void onStart();
        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);
        void onSuccess();
    }
}
