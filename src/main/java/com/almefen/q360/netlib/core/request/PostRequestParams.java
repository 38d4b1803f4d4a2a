/*
 * Request parameters preset to method 2, which UrlRequestBuilder sends as a multipart POST.
 */
package com.almefen.q360.netlib.core.request;

/**
 * post请求入参
 */

public class PostRequestParams extends RequestParams2 {
    public PostRequestParams(){
        method = 2;
    }
}
