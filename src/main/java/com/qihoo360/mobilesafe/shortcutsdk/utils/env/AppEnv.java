/*
 * Holds one compile-time debug flag, which is set to false.
 */
package com.qihoo360.mobilesafe.shortcutsdk.utils.env;

public class AppEnv {

    public static final boolean DEBUG = false;
}
