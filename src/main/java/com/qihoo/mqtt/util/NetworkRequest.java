/*
 * A lazily created singleton builds HTTP requests and passes each one, with the caller's callback,
 * to a single shared client object. post copies parameters into a form and headers into the
 * request builder, then attaches "POST" and that form. get requires a non-empty url and appends
 * its parameters to the url as a query string. Neither method returns anything, and the callback
 * is handed over with the request.
 */
package com.qihoo.mqtt.util;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.mqtt.net.http.f;
import com.qihoo.mqtt.net.http.p;
import com.qihoo.mqtt.net.http.v;
import com.qihoo.mqtt.net.http.y;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 执行Http GET、POST请求
 */

public class NetworkRequest {

    private static NetworkRequest sInstance = null;
    /**
     * Created once when the class loads with new v(), and shared by every request from both
     * methods.
     */
    private static v sOkClient = new v();

    /**
     * The first call creates the instance and later calls reuse it.
     */
    public static NetworkRequest getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkRequest();
        }
        return sInstance;
    }

    private NetworkRequest() {

    }

    /**
     * Post 请求
     */
    public void post(final String url, HashMap<String, String> postParams, HashMap<String, String> inHeaders, final f callback) {
        y.a builder = new y.a();
        builder.a(url);
        p.a formBuilder = new p.a();

        // A null map still sends a POST, with an empty form body.
        if (null != postParams) {
            Set<Map.Entry<String, String>> pEntrys = postParams.entrySet();
            for (Map.Entry<String, String> entry : pEntrys) {
                formBuilder.a(entry.getKey(), entry.getValue());
            }
        }

        if (null != inHeaders) {
            Set<Map.Entry<String, String>> hEntrys = inHeaders.entrySet();
            for (Map.Entry<String, String> entry : hEntrys) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        builder.a("POST", formBuilder.a());
        sOkClient.a(builder.a()).a(callback);
    }

    /**
     * Get 请求
     */
    public void get(String url, HashMap<String, String> getParam, final f callback) {
        // Only get rejects an empty url; post passes whatever url it gets to the builder.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("get url can not be empty");
        }
        y.a builder = new y.a();

        // Entries are appended to the url as query parameters.
        if (null != getParam) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            Set<Map.Entry<String, String>> hEntrys = getParam.entrySet();
            for (Map.Entry<String, String> entry : hEntrys) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = uriBuilder.build().toString();
        }
        builder.a(url);
        sOkClient.a(builder.a()).a(callback);
    }
}
