/*
 * Turns RequestParams2 into an OkHttp Request: the path chooses the base URL, and the method code
 * chooses a GET or a multipart POST. provide exposes this through the ValueProvider interface.
 */
package com.almefen.q360.netlib.core.request;

import com.almefen.q360.netlib.core.Const;
import com.almefen.q360.netlib.core.ifaces.ValueProvider;
import com.almefen.q360.netlib.core.net.RequestBodyStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求的url构造
 */
public class UrlRequestBuilder implements ValueProvider {

    @Override
    public Object provide(RequestParams2 params) {
        return buildRequest(params);
    }

    /**
     * A path that contains login anywhere goes to the first base URL, and every other path goes to
     * the second; for example, ping becomes the second base followed by /ping.
     */
    private String buildUrl(String step) {
        if (step.contains("login")){
            return String.format("%s/%s", Const.Api.baseUrls()[0], step);
        }

        return String.format("%s/%s", Const.Api.baseUrls()[1], step);
    }

    // 构造请求
    public Request buildRequest(RequestParams2 params) {
        String url = buildUrl(params.path);

        int method = params.method;
        // Stays null for any method code other than 1 or 2, and that null is returned to the
        // caller.
        Request result = null;
        if (method == 1) {
            result = new Request.Builder().url(url).get().build();
        } else if (params.method == 2) {
            String json = params.metadata;
            MultipartBody.Builder requestBody = new MultipartBody.Builder();
            requestBody.setType(MultipartBody.FORM);

            // Each part is added only when present; with neither part, OkHttp's build() throws
            // IllegalStateException, because a multipart body needs at least one part.
            if (json != null) {
                requestBody.addFormDataPart("metadata", null, RequestBody.create(MediaType.parse("application/json"), json));
            }

            if (params.streamAudio) {
                RequestBodyStream stream = new RequestBodyStream(MediaType.parse("application/octet-stream"));

                requestBody.addFormDataPart("audio", null, stream);
            }

            result = new Request.Builder().url(url).post(requestBody.build()).build();
        }

        return result;
    }

}
