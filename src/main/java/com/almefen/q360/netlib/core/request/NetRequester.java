/*
 * Implements NetworkClient on top of a RequestHandler set through setRequestHandler; each request
 * method returns silently, with no callback, while no handler is set. Each method fills a
 * RequestParams2 with a path and a method code (1 GET, 2 POST) and passes it to the handler. Where
 * a ResponseCallback is given, the handler's ResultCallback is adapted to it, and a null
 * ResponseCallback simply discards the outcome. Only the directives call is started on the thread
 * pool; the others call the handler on the calling thread.
 */
package com.almefen.q360.netlib.core.request;

import com.almefen.q360.netlib.core.SdkContext;
import com.almefen.q360.netlib.core.ifaces.ConnectionListener;
import com.almefen.q360.netlib.core.ifaces.NetworkClient;
import com.almefen.q360.netlib.core.ifaces.RequestHandler;
import com.almefen.q360.netlib.core.ifaces.ResponseCallback;
import com.almefen.q360.netlib.core.ifaces.ResultCallback;
import com.almefen.q360.netlib.core.net.OkHttpCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络交互者
 */

public class NetRequester implements NetworkClient {
    private RequestHandler client;

    /**
     * A cached pool makes threads as needed and reuses idle ones.
     */
    private ExecutorService executor;

    public NetRequester() {
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void setRequestHandler(RequestHandler client) {
        this.client = client;
    }

    @Override
    public void setConnectionListener(final ConnectionListener listener) {

        if (client == null)
            return;

        // setConnectionListener returns at once, and client.directive runs later on a pool thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams2 params = new RequestParams2();
                params.path = "directives";
                params.method = 1;

                client.directive(params, listener);
            }
        });
    }

    @Override
    public void fetch(String metadata, boolean withAudio, final ResponseCallback callback) {
        if (client == null)
            return;

        RequestParams2 params = new RequestParams2();
        // VisibleType is read from config at call time; for example, the value 2 gives the path
        // events?VisibleType=2.
        params.path = "events?VisibleType=" + SdkContext.config.getVisibleType();
        params.metadata = metadata;
        params.method = 2;
        // When this is true, UrlRequestBuilder adds a streamed audio part to the multipart POST.
        params.streamAudio = withAudio;

        // 响应
        client.execute(params, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (callback != null)
                    callback.success(result);
            }

            @Override
            public void onFailure(String e) {
                if (callback != null)
                    callback.failure(e);
            }
        });
    }

    @Override
    public void request(final ResponseCallback callback) {
        if (client == null)
            return;

        RequestParams2 params = new RequestParams2();
        params.path = "ping";
        params.method = 1;
        // The ping needs the handler to be an OkHttpCall, because it is cast before use.
        OkHttpCall call = (OkHttpCall) client;
        call.execute(params, new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                if (callback != null)
                    callback.success("success");
            }

            @Override
            public void onFailure(String e) {
                if (callback != null)
                    callback.failure(e);
            }
        });
    }

    @Override
    public void sendRequest(String sn,
                            String iotSecret,
                            String appKey,
                            String option,
                            final ResponseCallback callback) {
        if (client == null)
            return;

        // Each value is URL-encoded as UTF-8, so a&b arrives as a%26b and cannot split the query;
        // a null value is formatted as the text null.
        String loginParams = String.format("login?sn=%s&iotSecret=%s&appKey=%s&option=%s",
                encode(sn), encode(iotSecret), encode(appKey), encode(option));
        RequestParams2 params = new RequestParams2();
        params.path = loginParams;

        // 登录这里用get请求
        params.method = 1;

        ResultCallback<Object> delegate = new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {

                handleResult((String) result);
            }

            public void handleResult(String result) {

                if (callback != null)
                    callback.success(result);
            }

            @Override
            public void onFailure(String e) {
                if (callback != null)
                    callback.failure(e);
            }
        };

        // Login goes through client.login instead of execute, and UrlRequestBuilder sends any path
        // containing login to the first base URL.
        client.login(params, delegate);

    }

    private static String encode(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


}
