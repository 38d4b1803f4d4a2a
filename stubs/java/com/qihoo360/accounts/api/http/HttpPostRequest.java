package com.qihoo360.accounts.api.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the account SDK's POST request description (uri, headers, form parameters).
 */
public class HttpPostRequest {
    private String uri;
    private final Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> postParameters = new HashMap<String, String>();

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void addHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setPostParameters(Map<String, String> params) {
        this.postParameters = params;
    }

    public Map<String, String> getPostParameters() {
        return postParameters;
    }
}
