/*
 * Request parameters preset to method 1, which UrlRequestBuilder sends as GET.
 */
package com.almefen.q360.netlib.core.request;

/**
 * get 请求入参
 */

public class GetRequestParams extends RequestParams2 {
    public GetRequestParams(){
        method = 1;
    }
}
