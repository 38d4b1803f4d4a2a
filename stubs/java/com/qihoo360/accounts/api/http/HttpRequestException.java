package com.qihoo360.accounts.api.http;

/**
 * Stand-in for the account SDK's transport error: a local error number (201xx) and a message.
 */
public class HttpRequestException extends Exception {
    private final int errorCode;

    public HttpRequestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
