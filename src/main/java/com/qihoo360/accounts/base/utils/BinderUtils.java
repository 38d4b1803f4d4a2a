package com.qihoo360.accounts.base.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager calls that cross the binder, made safe: a failing call gives an empty list, and
 * a missing package a NameNotFoundException.
 */
public class BinderUtils {
    public static List<ResolveInfo> queryIntentServices(PackageManager pm, Intent intent, int flags) {
        try {
            List<ResolveInfo> list = pm.queryIntentServices(intent, flags);
            return list == null ? new ArrayList<ResolveInfo>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<ResolveInfo>();
        }
    }

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (RuntimeException e) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
    }
}
