/*
 * HTTP client contract built on OkHttp Request and org.json types. It is configured with a
 * RequestHandler and a ConnectionListener, then issues requests whose outcome comes back through a
 * generic ResponseCallback. The nested interfaces supply an OkHttp Request or a RequestParams2
 * config, or transform results.
 */
package com.almefen.q360.netlib.core.ifaces;

import com.almefen.q360.netlib.core.request.RequestParams2;

import okhttp3.Request;

import org.json.JSONObject;

public interface NetworkClient {

    interface RequestProvider
    {
        Request buildRequest();
    }

    interface ConfigProvider
    {
        RequestParams2 getConfig();
    }
    /**
     * A Transformer is also a RequestProvider, so one object both builds the request and folds a
     * response of type T into a result of type V.
     */
    interface Transformer<T,V> extends RequestProvider
    {
        V transform(T r,V result);
    }

    /* ========================= 配置接口 ========================= */

    void setRequestHandler(RequestHandler requestHandler);

    void setConnectionListener(ConnectionListener connectionListener);

    /* ========================= 请求接口 ========================= */

    <T> void request(ResponseCallback<T> callback);

    /**
     * Splits a JSON reply into a JSONObject on success and an Error on failure.
     */
    public interface JsonResponseCallback
    {
        void onSuccess(JSONObject out);
        void onError(Error out);
    }

    <T> void  sendRequest(String pathorUrl, String method, String contentType, String postBody,
                         ResponseCallback<T> callback);

    <T> void fetch(String pathOrUrl,boolean updateConfig,
                   ResponseCallback<T> success);

}
