/*
 * Keeps the login type string unchanged under a fixed key. It uses a preference file separate from
 * the country saver, so clearData on one leaves the other intact.
 */
package com.qihoo360.accounts.ui.base.tools.saver;

import android.content.Context;

/**
 * 上次登录方式总览
 */
public class LastLoginPlatformSaver extends BasicLocalSaveInfo<String> {
    public static final String SAVE_FILE_NAME = "b8c1d9da264643206fbf9e400330bf";

    public LastLoginPlatformSaver(Context context) {
        super(context, SAVE_FILE_NAME);
    }

    @Override
    protected String getSaveKey() {
        return "c2qa0v26oe2fa1oq4vzisx7xw";
    }

    @Override
    protected String getSaveContent(String s) {
        return s;
    }

    @Override
    protected String convert(String value) {
        return value;
    }

    /**
     * Returns exactly what getData returns.
     */
    @Deprecated
    public String getLoginTypes() {
        return getData();
    }
}
