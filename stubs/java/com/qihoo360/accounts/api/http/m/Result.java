package com.qihoo360.accounts.api.http.m;

/**
 * Stand-in for the account SDK's holder of one request's result.
 */
public class Result<T> {
    public T data;
}
