package com.example.qpushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.qihoo360.mobilesafe.shortcutsdk.api.ShortcutSDK;
import com.norbelix.mobile.lbs.sharedpreference.SharedPreferenceUtils;

public class BadgeControl {
    static String Tag = "BadgeControl";
    static String BADGENUM = "BADGENUM";

    //desc 增加桌面角标
    public static void addBadge(Context context) {
        // The stored count is clamped to 0..98 before the increment, so the value written is at
        // most 99.
        int count = new SharedPreferenceUtils(context).getInt(BADGENUM, 0);
        if (count < 0)
            count = 0;
        if (count > 98)
            count = 98;

        Log.d(Tag, "addBadge, count:  " + count);
        setBadge(context, ++count);

    }

    //desc 设置桌面角标
    public static void subBadge(Context context, int count) {
        Log.d(Tag, "subBadge, count:  " + count);
        setBadge(context, count);
    }

    public static void subBadge(Context context) {
        int count = new SharedPreferenceUtils(context).getInt(BADGENUM, 0);
        Log.d(Tag, "subBadge, count:  " + count);
        // Decrements from the stored value and never goes below 0.
        count--;
        if (count < 0) {
            count = 0;
        }
        subBadge(context, count);

    }

    static void setBadge(Context context, int count) {
        try {
            // On Xiaomi devices nothing is stored or shown, so BADGENUM keeps its old value.
            if (Build.BRAND.toLowerCase() != null && Build.BRAND.toLowerCase().equals("xiaomi")) {
                return;
            }
            // The count is saved before the ShortcutSDK call, so it stays updated even if that
            // call throws.
            new SharedPreferenceUtils(context).putInt(BADGENUM, count);
            ShortcutSDK.setBadge(context, "traffic", new Intent(), count, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static int getBadgeNum(Context context) {
        return new SharedPreferenceUtils(context).getInt(BADGENUM, 0);
    }
}
