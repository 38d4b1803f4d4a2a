/*
 * Builds the default NetworkClient: a NetRequester whose request handler is an OkHttpCall that is
 * given a UrlRequestBuilder as its value provider.
 */
package com.almefen.q360.netlib.core.request;

import com.almefen.q360.netlib.core.ifaces.NetworkClient;
import com.almefen.q360.netlib.core.net.OkHttpCall;

/**
 * 请求构造类
 */

public class RequestFactory {
    // 创建默认网络客户端
    public static NetworkClient createDefault() {
        NetworkClient client = new NetRequester();
        UrlRequestBuilder provider = new UrlRequestBuilder();
        client.setRequestHandler(new OkHttpCall(provider));
        return client;
    }
}
