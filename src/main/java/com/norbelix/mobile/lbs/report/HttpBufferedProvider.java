package com.norbelix.mobile.lbs.report;

import java.util.Map;

/**
 * The HTTP client the statistics use; params are request headers.
 */
public interface HttpBufferedProvider {
    HttpBufferedResponse doPost(String url, Map<String, String> params, byte[] content) throws Exception;

    HttpBufferedResponse doGet(String url, Map<String, String> params) throws Exception;
}
