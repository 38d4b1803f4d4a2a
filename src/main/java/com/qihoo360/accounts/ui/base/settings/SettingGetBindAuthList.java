/*
 * Fetches, through the UserInfo.getThirdByApp RPC, the third-party binding records of one bind app
 * for the account given by Q and T. The request asks for a string response type, and the success
 * callback parses that text into a JSONArray before handing it on. A body that is not a JSON array
 * becomes an onError with fixed local codes. After onStart, the listener therefore sees either the
 * parsed array or an error.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取已绑定的第三方列表
 */
public class SettingGetBindAuthList {
    /**
     * 获取指定第三方的绑定信息
     *
     * @param context
     * @param Q        通行证Q
     * @param T        通行证T
     * @param bindApp  第三方类型
     * @param listener 回调
     */
    public void request(Context context, final String Q, final String T, final String bindApp,
                             final IGetBindListListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                // getString() is read because the request passes RESPONSE_STRING. A JSON object or
                // any other non-array text throws JSONException here.
                try {
                    JSONArray bindJSONArray = new JSONArray(rpcResponse.getString());
                    if (listener != null) {
                        listener.onGetBindListSuccess(bindJSONArray);
                    }
                } catch (JSONException e) {
                    // Parse failures reuse the local codes 10000 and 20001 and attach the original
                    // response, so callers can handle them the same way as server errors.
                    if (listener != null) {
                        listener.onError(10000, 20001, "server response json exception", rpcResponse);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onError(reqId, rspId, msg, rpcResponse);
                }
            }
        });

        // Only bindapp is a request parameter; the credentials go in the second map.
        qucRpc.request("UserInfo.getThirdByApp", new HashMap<String, String>(){{
            put("bindapp", bindApp);
        }}, new HashMap<String, String>(){{
            put("Q", Q);
            put("T", T);
        }}, CoreConstant.ResponseDataType.RESPONSE_STRING);
    }

    public interface IGetBindListListener {
        void onStart();

        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);

        void onGetBindListSuccess(JSONArray userThirdByApp);
    }
}
