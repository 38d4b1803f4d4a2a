package com.qihoo360.accounts.api;

/**
 * Stand-in for the account SDK's constants: the shape in which an RPC hands back its data.
 */
public class CoreConstant {
    public enum ResponseDataType {
        RESPONSE_JSONOBJECT,
        RESPONSE_STRING,
        RESPONSE_BOOL
    }
}
