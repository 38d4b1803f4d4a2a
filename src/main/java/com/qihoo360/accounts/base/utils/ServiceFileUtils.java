package com.qihoo360.accounts.base.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;

/**
 * Files of the account service under an app's files directory: the stop flag (the service is
 * switched off), the in-use flag (the service has run) and the shared accounts file. Another
 * app's flags are found through its ResolveInfo.
 */
public class ServiceFileUtils {
    private static final String DIR = "qihoo_accounts";
    private static final String STOP_FLAG = "service_stop.flag";
    private static final String INUSE_FLAG = "service_inuse.flag";
    private static final String ACCOUNTS_FILE = "accounts.dat";

    public static String getPath(Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static File getStopFlagFile(Context context) {
        return new File(getPath(context), STOP_FLAG);
    }

    public static File getStopFlagFile(Context context, ResolveInfo info) {
        return otherAppFile(context, info, STOP_FLAG);
    }

    public static File getInuseFlagFile(Context context, ResolveInfo info) {
        return otherAppFile(context, info, INUSE_FLAG);
    }

    public static File getAccountsFile(Context context) {
        return new File(getPath(context), ACCOUNTS_FILE);
    }

    public static void initStopFlagFile(Context context) {
        touch(getStopFlagFile(context));
    }

    public static void deleteStopFlagFile(Context context) {
        getStopFlagFile(context).delete();
    }

    public static void initInuseFlagFile(Context context) {
        touch(new File(getPath(context), INUSE_FLAG));
    }

    public static void deleteInuseFlagFile(Context context) {
        new File(getPath(context), INUSE_FLAG).delete();
    }

    public static void deleteAccountsFile(Context context) {
        getAccountsFile(context).delete();
    }

    private static File otherAppFile(Context context, ResolveInfo info, String name) {
        if (info.serviceInfo.packageName.equals(context.getPackageName())) {
            return new File(getPath(context), name);
        }
        return new File(info.serviceInfo.applicationInfo.dataDir, "files/" + DIR + "/" + name);
    }

    private static void touch(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            file.setLastModified(System.currentTimeMillis());
        } catch (IOException ignored) {
        }
    }
}
