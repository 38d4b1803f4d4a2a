/*
 * Fetches the account's profile through the UserInfo.get RPC, using the account's Q and T plus
 * optional bind and fields parameters. The int and String overloads turn their arguments into a
 * Bundle through getParams, and every path ends in the Bundle overload, which reads that Bundle
 * back into request parameters. getParams normalizes the values: a bind outside 0 and 1 becomes 0,
 * and empty fields fall back to a fixed default list. On success the listener gets the response as
 * a JSONObject.
 */
package com.qihoo360.accounts.ui.base.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingUserInfoManager {

    /**
     * Values for the bind request parameter: 0 leaves out binding information and 1 asks for it.
     */
    public static final int PARAM_GET_USERINFO_NO_BIND = 0;
    public static final int PARAM_GET_USERINFO_BIND = 1;

    public void getUserInfo(final Context context, final QihooAccount qihooAccount,
                                 final IGetUserInfoListener listener) {
        // Passes a null Bundle, so the request carries no bind or fields parameter.
        getUserInfo(context, qihooAccount, null, listener);
    }

    /**
     * 获取用户信息 先根据bind确定是否需要获取绑定信息
     *
     * @param context
     * @param qihooAccount 通行证账号实体对象
     * @param bind  是否需要获取绑定信息 0:不需要,1:需要
     */
    public void getUserInfo(final Context context, final QihooAccount qihooAccount,
                                 final int bind, final IGetUserInfoListener listener) {
        getUserInfo(context, qihooAccount, getParams(bind), listener);
    }

    public void getUserInfo(final Context context, final QihooAccount qihooAccount,
                                 final int bind, final String fields, final IGetUserInfoListener listener) {
        getUserInfo(context, qihooAccount, getParams(bind, fields), listener);
    }

    /**
     * 提供一些参数去获取用户信息
     */
    public void getUserInfo(final Context context, final QihooAccount qihooAccount,
                                 final Bundle bundle, final IGetUserInfoListener listener) {
        // A null account returns at once without calling any listener method, not even onStart.
        if (qihooAccount == null) {
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        QucRpc qucRpc = new QucRpc(context, ClientAuthKey.getInstance(), new IQucRpcListener() {
            @Override
            public void onRpcSuccess(RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    // getJsonObject() is handed over as is; callers read the profile fields from
                    // it.
                    listener.onSuccess(rpcResponse.getJsonObject());
                }
            }

            @Override
            public void onRpcError(int reqId, int rspId, String msg, RpcResponseInfo rpcResponse) {
                if (listener != null) {
                    listener.onError(reqId, rspId, msg, rpcResponse);
                }
            }
        });

        // The credentials come straight from the account's mQ and mT and go in the second map,
        // apart from the request parameters.
        HashMap<String, String> caches = new HashMap<String, String>();
        caches.put("Q", qihooAccount.mQ);
        caches.put("T", qihooAccount.mT);

        HashMap<String, String> params = new HashMap<String, String>();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a caller-built Bundle without the bind
            // key sends "0"; a missing fields key puts null into the map.
            params.put("bind", String.valueOf(bundle.getInt("param.key.bind")));
            params.put("fields", bundle.getString("param.key.fields"));
        }
        qucRpc.request("UserInfo.get", params, caches);
    }

    /**
     * 配置参数,默认不需要绑定信息
     */
    public Bundle getDefaultParams() {
        // Gives the same result as getParams(PARAM_GET_USERINFO_NO_BIND, null).
        Bundle bundle = new Bundle();
        bundle.putInt("param.key.bind", PARAM_GET_USERINFO_NO_BIND);
        bundle.putString("param.key.fields", "userName,nickName,loginEmail,sex,birthday,src,sign,head_pic,areacd,mobile");
        return bundle;
    }

    /**
     * 根据是否需要包含绑定信息，返回参数的bundle
     *
     * @param bind :是否需要绑定信息
     */
    public Bundle getParams(int bind) {
        return getParams(bind, null);
    }


    /**
     * 配置参数，bind不是0或1时按0处理，fields为空时使用默认字段
     */
    public Bundle getParams(int bind, String fields) {
        Bundle bundle = new Bundle();
        // For example, bind=2 stores 0 and bind=1 stores 1.
        if (bind == PARAM_GET_USERINFO_NO_BIND || bind == PARAM_GET_USERINFO_BIND) {
            bundle.putInt("param.key.bind", bind);
        } else {
            bundle.putInt("param.key.bind", PARAM_GET_USERINFO_NO_BIND);
        }

        // TextUtils.isEmpty treats null and "" alike, so both get the default field list.
        if (TextUtils.isEmpty(fields)) {
            bundle.putString("param.key.fields", "userName,nickName,loginEmail,sex,birthday,src,sign,head_pic,areacd,mobile");
        } else {
            bundle.putString("param.key.fields", fields);
        }
        return bundle;
    }

    /**
     * onSuccess gets the whole response object; onError mirrors the RPC error arguments.
     */
    public interface IGetUserInfoListener {
        void onStart();

        void onError(int reqid, int rspid, String msgFromServer, RpcResponseInfo rpcResponse);

        void onSuccess(JSONObject userInfoBase);
    }
}
