/*
 * Turns a package's signing certificates into hex MD5 digests of their public keys. Both
 * getPublicKeys overloads fetch signatures through BinderUtils.getPackageInfo, parse each as
 * X.509, and hash the encoded public key through md5Hex and toHex. The uid overload first requires
 * the named package to be among the packages sharing that uid. Any exception or error yields null
 * rather than a partial array; otherwise the result has one entry per signature, in the order the
 * package manager returns them.
 */
package com.qihoo360.sso.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtils {
    /**
     * Uppercase digits, so each digest is 32 uppercase hex characters.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
        'B', 'C', 'D', 'E', 'F'};


    /**
     * 取得客户端证书公钥的MD5摘要
     * @param context
     * @param uid 客户端的UID
     * @param expectPackageName 期望的包名
     * @return 包的证书公钥的摘要
     */
    public static final String[] getPublicKeys(Context context, int uid, String expectPackageName) {
        try {
            PackageManager pm = context.getPackageManager();
            String[] packageNames = pm.getPackagesForUid(uid);
            // getPackagesForUid gives null for an unknown uid; that case and a name not found both
            // return null.
            if (packageNames == null) {
                return null;
            }
            String name = null;
            // check whether the expected package belongs to the uid
            for (int i = 0; i < packageNames.length; i++) {
                // The match is exact, and the keys are then looked up under expectPackageName
                // as passed. A null name throws here and ends in null.
                if (expectPackageName.equals(packageNames[i])) {
                    name = expectPackageName;
                    break;
                }
            }

            // name stays null unless an exact match was found.
            if (TextUtils.isEmpty(name)) {
                return null;
            }

            PackageInfo pi = BinderUtils.getPackageInfo(pm, name, PackageManager.GET_SIGNATURES);

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // One slot per signature; a failure on any entry throws and the catch discards the
            // whole array.
            String[] pks = new String[pi.signatures.length];
            for (int i = 0; i < pi.signatures.length; i++) {
                byte[] cert = pi.signatures[i].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);

                // Only the encoded public key is hashed, not the whole certificate, so two
                // certificates over the same key give the same string.
                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(input);
                String key = md5Hex(x509Cert.getPublicKey().getEncoded());
                pks[i] = key;
            }

            return pks;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same steps without the uid ownership check; the package is looked up directly by name.
     */
    public static final String[] getPublicKeys(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = BinderUtils.getPackageInfo(pm, pkg, PackageManager.GET_SIGNATURES);

            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            String[] pks = new String[pi.signatures.length];
            for (int i = 0; i < pi.signatures.length; i++) {
                byte[] cert = pi.signatures[i].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);

                X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(input);
                String key = md5Hex(x509Cert.getPublicKey().getEncoded());
                pks[i] = key;
            }

            return pks;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The 16-byte MD5 digest becomes 32 hex characters.
     */
    private static final String md5Hex(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(data);
        return toHex(digest.digest());
    }

    private static final String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first: byte 0x3C gives '3' then 'C'; masking with 0xf0 before the shift
            // keeps negative bytes from sign-extending into a bad index.
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
