package com.norbelix.mobile.lbs.aitraffic.utils;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks of the links the app decorates with its statistics parameters.
 */
public class UrlUtils {

    /** True for a web address (http, https or a bare host with a path). */
    public static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }
}
