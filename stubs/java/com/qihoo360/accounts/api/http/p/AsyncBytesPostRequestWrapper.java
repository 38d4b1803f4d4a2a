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
 * Stand-in for the account SDK's asynchronous POST whose answer is binary (the captcha image).
 * The in-process {@link AccountServer} answers; the bytes arrive later on the main thread.
 */
public abstract class AsyncBytesPostRequestWrapper {
    private final Context context;
    private final IHttpPostHelper helper;
    private final List<String> wantedHeaders;
    private final Map<String, String> responseHeaders = new HashMap<String, String>();

    public AsyncBytesPostRequestWrapper(Context context, IHttpPostHelper helper, List<String> headers) {
        this.context = context;
        this.helper = helper;
        this.wantedHeaders = headers;
    }

    protected abstract void dataArrival(byte[] data);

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
                for (Map.Entry<String, String> e : response.headers.entrySet()) {
                    if (wantedHeaders == null || wantedHeaders.contains(e.getKey())) {
                        responseHeaders.put(e.getKey(), e.getValue());
                    }
                }
                if (response.bytes == null) {
                    exceptionCaught(new HttpRequestException(20001, response.body));
                    return;
                }
                dataArrival(response.bytes);
            }
        });
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
