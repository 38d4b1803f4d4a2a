/*
 * Sends one custom user field to the account service through QucRpc and reports the result to an
 * optional listener. A subclass supplies only the JSON key through paramKey. request wraps the new
 * value under that key and sends it with the qid, passing Q and T in a second map. onStart fires
 * synchronously before the call, and the RPC callback then leads to onSuccess or onError.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModifyCustomInfo {
    /**
     * 修改自定义信息
     *
     * @param context
     * @param qid   通行证qid
     * @param q     通行证Q
     * @param t     通行证T
     * @param value 修改后的值
     * @param listener 回调
     */
    public void request(Context context, final String qid, final String q, final String t, final String value, final IModifyCustomInfoListener listener) {
        // Every listener call is null-guarded, so with a null listener the request still goes out
        // and its outcome is dropped.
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

        // The first map holds the request parameters; the second holds the Q and T credentials,
        // kept apart from them.
        qucRpc.request("CommonAccount.modifyUserCustomInfo", new HashMap<String, String>(){{
            put("qid", qid);
            put("fields_data", buildFieldsJson(value));
        }}, new HashMap<String, String>(){{
            put("Q", q);
            put("T", t);
        }});
    }

    /**
     * Builds a one-entry JSON object keyed by paramKey(); for a key k and value "x" it yields
     * {"k":"x"}. If put throws, the exception is only printed and the object built so far, here
     * "{}", is returned and sent.
     */
    private String buildFieldsJson(String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(paramKey(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 接口参数key
     */
    protected abstract String paramKey();

    /**
     * Callbacks for request: onStart comes before sending, then onSuccess with no data or onError
     * with the RPC's request id, response id, message and raw response.
     */
    public interface IModifyCustomInfoListener {
        void onStart();

        void onSuccess();

        void onError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse);
    }
}
