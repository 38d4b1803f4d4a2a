/*
 * Holds one response's HTTP status, business code, data, error and raw bytes; success means HTTP
 * 200 and business code 0.
 */
package com.almefen.q360.netlib.core.request;

public class ApiResult {
    public int httpCode;

    public Object data;

    public Object error;

    public int bizCode;
    public byte[] bytes;

    public static boolean isHttpOk(int code) {
        return code == 200;
    }

    public static boolean isBizOk(int code) {
        return code == 0;
    }
}
