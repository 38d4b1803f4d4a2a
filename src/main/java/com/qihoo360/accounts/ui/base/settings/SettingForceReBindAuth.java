/*
 * Sends the UserInfo.rebind RPC to attach a third-party identity, given as platform, uid and qid,
 * to the account whose Q and T are passed, and relays the result to an optional listener. onStart
 * is called synchronously before the request. The RPC callback then maps success to
 * onRebindSuccess and passes any error unchanged to onError.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

/**
 * 强制重新绑定第三方账号
 */
public class SettingForceReBindAuth {

    /**
     * 强制绑定第三方,用于绑定授权交付过来的第三方信息
     *
     * @param context
     * @param platfrom 授权平台
     * @param bindUid  授权交付来的用于绑定第三方的uid
     * @param bindQid  授权交付来的用于绑定第三方的qid
     * @param Q        用于谁的绑定
     * @param T        用于谁的绑定
     * @param listener 回调
     */
    public void request(Context context, String platfrom, String bindUid, String bindQid,
                             final String Q, final String T, final IForceReBindListener listener) {
        // Runs on the caller's thread before the RPC object is created, so the listener hears of
        // the start before any network work begins.
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onRebindSuccess();
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onError(reqId, rspId, msg, rpcResponse);
                }
            }
        });

        // All three bind values are request parameters; the platform argument is sent under the
        // key bindapp, and Q and T travel separately in the second map.
        qucRpc.request("UserInfo.rebind", new HashMap<String, String>(){{
            put("bindapp", platfrom);
            put("binduid", bindUid);
            put("bindqid", bindQid);
        }}, new HashMap<String, String>(){{
            put("Q", Q);
            put("T", T);
        }});
    }

    /**
     * Success carries no data; onError receives the RPC's ids, server message and raw response
     * unchanged.
     */
    public interface IForceReBindListener {
        void onStart();
        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);
        void onRebindSuccess();
    }
}
