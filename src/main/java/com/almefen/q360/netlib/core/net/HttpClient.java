/*
 * Holds one process-wide OkHttp client, created on first use through a holder class. Callers fetch
 * the client for each request. Each changeApiHeader call replaces the client with a derived one
 * that has one more application interceptor. Calls made earlier keep the old configuration, and
 * repeated changes stack interceptors rather than swapping them.
 */
package com.almefen.q360.netlib.core.net;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient {

    private OkHttpClient client;

    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return HttpClient.SingletonHolder.INSTANCE;
    }

    private HttpClient() {
        initClient();
    }

    public OkHttpClient.Builder okHttpBuilder;

    private void initClient() {
        // The client logs headers at network level, waits at most 10 seconds to connect or write,
        // and has no read timeout (zero means unlimited), so long streaming responses are not cut
        // off.
        okHttpBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(new HttpLoggingInterceptor(new HttpLogger())
                        .setLevel(HttpLoggingInterceptor.Level.HEADERS))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool());
        client = okHttpBuilder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void changeApiHeader(Map<String, String> headerMap) {
        if (null != headerMap && !headerMap.isEmpty()) {
            client = client.newBuilder().addInterceptor(new HeaderInterceptor(headerMap)).build();
        }
    }

    public void changeApiHeader(Interceptor aiInterceptor) {
        client = client.newBuilder().addInterceptor(aiInterceptor).build();
    }
}
