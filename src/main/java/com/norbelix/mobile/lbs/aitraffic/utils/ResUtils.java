/*
 * Looks up resource ids by type and name, and entry names by id, in the application's own package,
 * through the context from AppGlobal.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.content.Context;

public class ResUtils {

    public static int getId(String defType, String name) {
        try {
            Context context = AppGlobal.getBaseApplication();
            // getIdentifier returns 0 for an unknown name, so -1 appears only when an exception
            // was caught.
            return context.getResources().getIdentifier(name, defType, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }


    public static String getName(int id) {
        try {
            return AppGlobal.getBaseApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
