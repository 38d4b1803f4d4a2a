/*
 * Changes the account nickname through the UserIntf.modifyNickName RPC and routes the outcome to
 * an optional listener. On success it forwards the Q and T values found in the response cookies. A
 * response id of 260 goes to onOccupied, together with the names listed in the error detail, and
 * every other error goes to onError.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingModifyNickname {
    /**
     * 请求遇到昵称占用的错误时，通过onOccupied回调返回从rpcResponse.errDetail解析得到的昵称列表
     *
     * @param context
     * @param Q        通行证Q
     * @param T        通行证T
     * @param nickname 新昵称
     * @param listener 回调
     */
    public void request(Context context, String Q, String T, final String nickname, final IModifyNicknameListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    // The response cookies are looked up by name, so onSuccess gets the Q and T
                    // the server returned; a name missing from the map arrives as null.
                    listener.onSuccess(rpcResponse.getCookies().get("Q"), rpcResponse.getCookies().get("T"));
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                // 260: 昵称已被占用
                if (rspId == 260) {
                    if (listener != null) {
                        listener.onOccupied(msg, parseNicknames(rpcResponse.errDetail));
                    }
                } else {
                    if (listener != null) {
                        listener.onError(reqId, rspId, msg, rpcResponse);
                    }
                }
            }
        });
        qucRpc.request("UserIntf.modifyNickName", new HashMap<String, String>(){{
            put("nickname", nickname);
        }}, new HashMap<String, String>(){{
            put("Q", Q);
            put("T", T);
        }});
    }

    /**
     * Returns null when errDetail is null, an empty list when it has no "nicknames" array, and
     * otherwise one entry per element. optString turns non-string elements into text, so ["a",5]
     * gives "a" and "5".
     */
    private List<String> parseNicknames(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("nicknames");
        List<String> nicknames = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            nicknames.add(array.optString(i));
        }

        return nicknames;
    }

    public interface IModifyNicknameListener {
        void onStart();

        void onSuccess(String Q, String T);

        void onOccupied(String msg, List<String> nicknames);

        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);
    }
}
