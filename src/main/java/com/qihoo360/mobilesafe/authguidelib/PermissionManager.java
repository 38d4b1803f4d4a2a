/*
 * Decides whether a calling uid may use the SDK. checkPermission maps the uid to its packages and
 * accepts the call if any package has a certificate whose MD5 is listed in
 * QHSDKContext.getSignMd5(); otherwise it throws SecurityException. checkSignatures does the
 * certificate comparison for one package, and sLastAllowPackage remembers the last accepted
 * package-and-uid pair so a repeat caller skips that lookup.
 */
package com.qihoo360.mobilesafe.authguidelib;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.utils.SecurityUtils;

import java.util.List;

public class PermissionManager {

    /**
     * Copied once from SdkEnv.DEBUG when this class loads, so later changes to SdkEnv.DEBUG have
     * no effect here.
     */
    private static final boolean DEBUG = SdkEnv.DEBUG;
    private static final String TAG = DEBUG ? "PermissionManager"
            : PermissionManager.class.getSimpleName();
    private static PackageManager sPm;
    /**
     * Holds the package name joined directly to the uid, e.g. "com.example.app" and 10123 give
     * "com.example.app10123". It starts empty, so the first call always checks signatures.
     */
    private static String sLastAllowPackage = "";
    private static String sSDKAuthorizationCodeAllow;
    private static String sSDKAuthorizationCodeAllowDebug;

    public static void checkPermission(final int uid) throws SecurityException {
        boolean isAllowed = false;
        // The PackageManager is fetched on the first call and reused afterwards.
        if(sPm == null){
            sPm = QHSDKContext.getContext().getPackageManager();
        }
        // With DEBUG on, every uid is accepted without any check.
        if(DEBUG) {
            return;
        }
        final String[] packages = sPm.getPackagesForUid(uid);
        // A shared uid can map to several packages, and one signed match is enough. A null or
        // empty array leaves isAllowed false and leads to the throw.
        if (packages != null && packages.length > 0) {
            for (String packageName : packages) {
                // Only the most recent accepted pair is cached, so callers that alternate each
                // repeat the signature lookup.
                if (!sLastAllowPackage.equals(packageName + uid)) {
                    if (checkSignatures(sPm, packageName, QHSDKContext.getSignMd5())) {
                        isAllowed = true;
                        sLastAllowPackage = packageName + uid;
                        break;
                    }
                } else {
                    isAllowed = true;
                    break;
                }
            }
        }
        if (!isAllowed) {
            throw new SecurityException(uid + " is forbidden access Qihoo360!");
        }
    }

    private static boolean checkSignatures(final PackageManager pm, final String pkgName, final List<String> signMd5) {
        String md5 = "";
        boolean isRight = false;
        try {
            final PackageInfo pkg = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            final Signature[] certs = pkg.signatures;
            if (certs == null)
                return false;
            for (final Signature cert : certs) {
                final byte[] certByte = cert.toByteArray();
                md5 = SecurityUtils.getMD5(certByte);
                // The comparison ignores case. The break leaves only this inner loop, so the
                // remaining certificates are still hashed and md5 ends as the last one's hash.
                for (final String md : signMd5) {
                    if (md.equalsIgnoreCase(md5)) {
                        isRight = true;
                        break;
                    }
                }
            }
        } catch (final Throwable e) {
            if (SdkEnv.DEBUG) {
                Log.e(TAG, "check permission failed at " + pkgName);
            }
            return false;
        }
        if (!isRight) {
            Log.e(TAG, "check permission failed at " + pkgName + " " + md5);
        }
        return isRight;
    }
}
