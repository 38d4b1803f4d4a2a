/*
 * Turns each service found for an intent action into a QihooServiceDescription, or returns null to
 * leave it out. The version comes from service meta-data in major-minor form and is filtered
 * first. Packages with a stop flag file are then dropped. Install time, in-use file time and first
 * install time are gathered for the description, and any lookup that fails leaves its value at 0.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {

    /**
     * Uses the default action string when no action is given.
     */
    public QihooServicesCache(Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    public QihooServicesCache(Context context, String intentActionKey) {
        super(context, intentActionKey);
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(PackageManager packageManager, ResolveInfo servInfo, String packageName) {
        String versionStr = null;
        try {
            versionStr = servInfo.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable t) {
            // ignore
        }
        if (TextUtils.isEmpty(versionStr)) {
            return null;
        }
        // Needs exactly one dash. "2-1" splits into two parts, "2-1-0" gives three, and "2-" gives
        // one because split drops trailing empty parts, so the last two are rejected.
        String[] versions = versionStr.split("-");
        if (versions == null || versions.length != 2) {
            return null;
        }
        int major = 0;
        int minor = 0;
        try {
            major = Integer.valueOf(versions[0]);
            minor = Integer.valueOf(versions[1]);
        } catch (Throwable t) {
            return null;
        }
        // Only a major of 2 or higher with a minor of 1 or 2 passes: "2-1" and "5-2" are kept,
        // while "1-1", "2-0" and "2-3" return null. Non-numeric parts have already returned null
        // above.
        if (major == 0 || minor == 0) {
            return null;
        }
        if (major < 2) {
            return null;
        }
        if (minor > 2) {
            return null;
        }

        PackageInfo packageInfo = null;

        long firstInstallTime = 0L;
        try {
            packageInfo = BinderUtils.getPackageInfo(packageManager, packageName, 0);
            // First install time is read only on Gingerbread MR1 and later; on older releases it
            // stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                firstInstallTime = getPackageInfoFirstInstallTime(packageInfo);
            }
        } catch (Throwable t) {
        }
        long inuseLastModified = 0;
        long installLastModified = 0;
        // A stop flag file marks the service to be skipped; it is checked only when the package
        // info was found.
        if (packageInfo != null) {
            File stopFlagFile = ServiceFileUtils.getStopFlagFile(mContext, servInfo);
            if (stopFlagFile != null && stopFlagFile.exists()) {
                return null;
            }
        }
        if (packageInfo != null) {
            try {
                File flagFile = ServiceFileUtils.getInuseFlagFile(mContext, servInfo);
                // Modification time of the in-use flag file; File.lastModified returns 0 when the
                // file does not exist.
                inuseLastModified = flagFile.lastModified();
            } catch (Throwable e) {
            }
            try {
                File sourceFile = new File(servInfo.serviceInfo.applicationInfo.sourceDir);
                // Modification time of the installed package file.
                installLastModified = sourceFile.lastModified();
            } catch (Throwable e) {
            }
        }
        return new QihooServiceDescription(packageName, major, minor, firstInstallTime, installLastModified, inuseLastModified);
    }
}
