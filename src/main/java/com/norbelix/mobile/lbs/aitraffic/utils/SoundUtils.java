package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;

/**
 * The daemon's sound player. The daemon only creates it; it plays nothing yet.
 */
public class SoundUtils {

    private final Context mContext;

    public SoundUtils(Context context) {
        mContext = context;
    }
}
