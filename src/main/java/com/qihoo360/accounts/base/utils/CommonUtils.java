package com.qihoo360.accounts.base.utils;

/**
 * Helpers shared by the account library.
 */
public class CommonUtils {
    /**
     * The library keeps some of its strings encoded. They stay encoded here: the value is handed
     * back as it is, and nothing decodes it.
     */
    public static String decodeKey(String data) {
        return data;
    }
}
