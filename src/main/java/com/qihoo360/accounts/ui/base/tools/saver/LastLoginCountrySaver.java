/*
 * Stores one country string unencrypted, as is, under a fixed key in its own preference file. A
 * saved null or empty string reads back as null.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

/**
 * 上次登录国家信息
 */
public class LastLoginCountrySaver extends BasicLocalSaveInfo<String> {

    public static final String SAVE_FILE_NAME = "b8c1d9da264643206fbf1627496082";

    public LastLoginCountrySaver(Context context) {
        super(context, SAVE_FILE_NAME);
    }

    @Override
    protected String getSaveKey() {
        return "c2qa0v26oe2fa1o1627496082";
    }

    @Override
    protected String getSaveContent(String s) {
        return s;
    }

    @Override
    protected String convert(String value) {
        return value;
    }
}
