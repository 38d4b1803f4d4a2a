package com.qihoo360.mobilesafe.shortcutsdk.core;

public final class R {
    public static final class string {
        public static final int app_name = 2131492943;
    }
}
