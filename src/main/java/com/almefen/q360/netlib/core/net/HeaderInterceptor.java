/*
 * Adds a fixed set of headers to every request passing through an OkHttp interceptor chain: the
 * map given at construction is read on each call, each entry is added to a copy of the outgoing
 * request, and the rebuilt request is passed on.
 */
package com.almefen.q360.netlib.core.net;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    private static final String TAG = "HeaderInterceptor";
    protected Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> heardItem) {
        this.headers = heardItem;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder newBuilder = original.newBuilder();
        if (null != headers && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                // addHeader appends rather than replaces, so a header name already on the request
                // ends up with two values.
                newBuilder.addHeader(headerKey, headers.get(headerKey));
            }
        }
        return chain.proceed(newBuilder.build());
    }
}
