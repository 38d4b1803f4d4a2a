/*
 * Debug switch for the core package, fixed at false.
 */
package com.qihoo360.mobilesafe.shortcutsdk.core.env;

public class AppEnv {
    public static final boolean DEBUG = false;
}
