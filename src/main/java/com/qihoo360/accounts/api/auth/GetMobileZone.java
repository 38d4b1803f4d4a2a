/*
 * Looks up a mobile zone for an area code by posting the area code to the server's
 * CommonAccount.getMobileZoneByAreaCode method and reporting the outcome through an
 * IGetMobileZoneListener. getZone first checks connectivity and then builds a UserCenterRpc. It
 * runs the request through an anonymous AsyncStringPostRequestWrapper, whose two callbacks turn
 * replies and exceptions into onSuccess or onError. Each getZone call starts its own request; the
 * instance only holds the context, auth key and listener that every call shares.
 */
package com.qihoo360.accounts.api.auth;

import android.annotation.SuppressLint;
import android.content.Context;

import com.qihoo360.accounts.api.auth.i.IGetMobileZoneListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.NetCheckUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileZone {
    private final Context context;
    private final ClientAuthKey authKey;
    private final IGetMobileZoneListener listener;

    public GetMobileZone(Context context, ClientAuthKey authKey,
                         IGetMobileZoneListener listener) {
        this.context = context;
        this.authKey = authKey;
        this.listener = listener;
    }

    @SuppressLint("StaticFieldLeak")
    public void getZone(String areaCode) {
        // When offline, the listener is called directly on the caller's thread and no request is
        // built.
        if (!NetCheckUtil.isNetworkAvailable(context)) {
            this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }
        UserCenterRpc rpc = new UserCenterRpc(context, authKey,
                "CommonAccount.getMobileZoneByAreaCode").params("area_code",
                areaCode);
        new AsyncStringPostRequestWrapper(context, rpc) {

            @Override
            protected void dataArrival(String responseText) {
                GeneralInfo info = new GeneralInfo();
                // GeneralInfo.from must accept the text before errno is read; a rejected body is
                // reported with the same codes as the JSON failure below.
                if (!info.from(responseText)) {
                    listener.onError(10002, 20001, null);
                    return;
                }
                if (info.errno != 0) {
                    listener.onError(10000, info.errno,
                            info.errmsg);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseText);
                    // Missing keys fall back to empty strings, so onSuccess can receive "" for
                    // either value. The local areaCode shadows the method parameter: the value
                    // passed on is the one from the response, not the caller's.
                    String zone = json.optString("zone", "");
                    String areaCode = json.optString("area_code", "");
                    listener.onSuccess(zone, areaCode);
                } catch (JSONException e) {
                    listener.onError(10002, 20001, null);
                }
            }

            @Override
            public void exceptionCaught(Exception e) {
                // 20107 is the fallback local code for any exception that is not an
                // HttpRequestException; an HttpRequestException supplies its own code instead.
                int localerr = 20107;
                if (e instanceof HttpRequestException) {
                    localerr = ((HttpRequestException) e).getErrorCode();
                }
                listener.onError(10001, localerr, e.getMessage());
            }

        }.execute();

    }
}
