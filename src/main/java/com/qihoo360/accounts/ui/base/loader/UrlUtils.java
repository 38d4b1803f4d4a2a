package com.qihoo360.accounts.ui.base.loader;

import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.MD5Util;

/**
 * Cache keys of loaded images.
 */
public class UrlUtils {
    /** The MD5 of the url, marked when the image is cropped to a circle; "" without a url. */
    public static String getImageUrlKey(String url, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return MD5Util.getMD5code(url) + (circle ? "_circle" : "");
    }
}
