package com.syvodor.aitraffic.util;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5 {

    /** The MD5 of the string's bytes, 32 lower-case hex digits. */
    public static String getStringMd5(String text) {
        return DeviceUtils.md5(text);
    }
}
