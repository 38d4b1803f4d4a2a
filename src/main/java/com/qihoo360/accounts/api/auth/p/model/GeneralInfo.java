package com.qihoo360.accounts.api.auth.p.model;

/**
 * An answer that carries nothing but errno and errmsg.
 */
public class GeneralInfo extends RpcResponseInfo {
}
