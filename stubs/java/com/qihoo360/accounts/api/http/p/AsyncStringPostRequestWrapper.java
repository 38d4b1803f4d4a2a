package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.http.AccountServer;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the account SDK's asynchronous POST whose answer is text. The request goes to the
 * in-process {@link AccountServer}; the answer arrives later on the main thread through
 * dataArrival, or exceptionCaught on a transport error.
 */
public abstract class AsyncStringPostRequestWrapper {
    private final Context context;
    private final IHttpPostHelper helper;
    private final List<String> wantedHeaders;
    private Map<String, String> cookie = new HashMap<String, String>();
    private final Map<String, String> responseHeaders = new HashMap<String, String>();

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        this(context, helper, null);
    }

    /** headers: names of the response headers the caller reads through getResponseHeaders. */
    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper, List<String> headers) {
        this.context = context;
        this.helper = helper;
        this.wantedHeaders = headers;
    }

    protected abstract void dataArrival(String data);

    public abstract void exceptionCaught(Exception e);

    public void execute() {
        final String uri = helper.getUri();
        final Map<String, String> params = helper.getCryptedParams();
        final Map<String, String> cookies = AccountServer.parseCookieHeader(helper.getCookie());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccountServer.Response response;
                try {
                    response = AccountServer.post(uri, params, cookies);
                } catch (HttpRequestException e) {
                    AccountReportUtils.reportNetException(context, params.get("method"), params, e);
                    exceptionCaught(e);
                    return;
                }
                cookie = response.cookies;
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    if (wantedHeaders == null || wantedHeaders.contains(e.getKey())) {
                        responseHeaders.put(e.getKey(), e.getValue());
                    }
                }
                dataArrival(response.body);
            }
        });
    }

    /** The cookies the server set (Q and T after a sign-in). */
    public Map<String, String> getCookie() {
        return cookie;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
