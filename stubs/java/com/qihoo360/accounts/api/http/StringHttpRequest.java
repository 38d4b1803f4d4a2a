package com.qihoo360.accounts.api.http;

import java.io.IOException;

/**
 * Stand-in for the account SDK's blocking string request. The account server is the in-process
 * stand-in {@link AccountServer}, which answers the request on the calling thread.
 */
public class StringHttpRequest {
    private final HttpPostRequest request;

    public StringHttpRequest(HttpPostRequest request) {
        this.request = request;
    }

    public String requestString() throws IOException, HttpRequestException {
        AccountServer.Response response = AccountServer.post(request.getUri(), request.getPostParameters(),
                AccountServer.parseCookieHeader(request.getHeaders().get("Cookie")));
        return response.body;
    }
}
