/*
 * Builds signed request URLs for a search service. init() resolves an API key, a
 * signing-certificate SHA-1 fingerprint and a package name, then stores them on this object. Each
 * value comes from its argument, or from a bundled "dev.cer" resource when all three arguments are
 * empty, or else from the manifest meta-data, the app's signing certificate or its package name.
 * signUrl() then adds pkg, apikey, active_time and an MD5 "sn" value computed over the path,
 * query, key, time and secret. signUrl relies on a successful init; before that, apiKey and
 * appSecret are null.
 */
package com.norbelix.mobile.lbs.search;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class SearchSigner {
    public static SearchSigner instance;
    static boolean debug;
    /**
     * This flag is static, so after one successful init every later call returns true and ignores
     * its new arguments.
     */
    private static boolean initialized;
    /**
     * A single shared digest serves all callers, which is why md5() is synchronized.
     */
    private static MessageDigest md5Digest;
    private String apiKey;
    private String appSecret;
    private String packageName;
    /**
     * Any non-empty value here replaces packageName as the pkg parameter that signUrl inserts.
     */
    private String pkgOverride;
    
    static {
        SearchSigner.instance = new SearchSigner();
        SearchSigner.debug = false;
        SearchSigner.initialized = false;
        SearchSigner.md5Digest = null;
        try {
            SearchSigner.md5Digest = MessageDigest.getInstance("MD5");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private SearchSigner() {
        this.pkgOverride = "";
    }
    
    /**
     * Takes the first signing certificate of the running package, parses it as X.509 and returns
     * the SHA-1 of its encoded form as colon-separated upper-case hex. It returns null when the
     * hashing or encoding step throws.
     */
    public static String getSignatureSha1(final Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        final String packageName = ctx.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 64);
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        final byte[] cert = packageInfo.signatures[0].toByteArray();
        final InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        }
        catch (CertificateException ex3) {
            ex3.printStackTrace();
        }
        catch (Exception ex4) {
            ex4.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate)cf.generateCertificate(input);
        }
        catch (CertificateException ex5) {
            ex5.printStackTrace();
        }
        catch (Exception ex6) {
            ex6.printStackTrace();
        }
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            final byte[] publicKey = md.digest(c.getEncoded());
            return bytesToHex(publicKey);
        }
        catch (NoSuchAlgorithmException ex7) {
            ex7.printStackTrace();
        }
        catch (CertificateEncodingException ex8) {
            ex8.printStackTrace();
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        return null;
    }
    
    // Upper-case hex bytes separated by ':'
    private static String bytesToHex(final byte[] bytes) {
        // The initial capacity of two characters per byte ignores the ':' separators, so the
        // builder grows as needed.
        final StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; ++i) {
            // For negative bytes Integer.toHexString sign-extends, so byte -1 gives "ffffffff".
            // Keeping the last two characters yields "ff", while byte 10 gives "a" and is padded
            // to "0a". For example, {10, -1} becomes "0A:FF".
            String hex = Integer.toHexString(bytes[i]);
            final int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            ret.append(hex.toUpperCase(Locale.US));
            if (i < bytes.length - 1) {
                ret.append(':');
            }
        }
        return ret.toString();
    }
    
    // Reads the Base64-encoded "sha1;package;apikey" resource, or null if absent
    private static String readDevConfig() {
        InputStream fin = null;
        try {
            // The resource name is resolved relative to this class's package.
            fin = SearchSigner.class.getResourceAsStream("dev.cer");
            if (fin != null) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buf = new byte[4096];
                int len;
                while ((len = fin.read(buf, 0, 4096)) != -1) {
                    out.write(buf, 0, len);
                }
                fin.close();
                String encodedString = out.toString();
                final byte[] encodedData = encodedString.getBytes();
                // The decoded text is the "sha1;package;apikey" string that init splits on ';'.
                byte[] decodeBytes = Base64.decode(encodedData, 10);
                out.close();
                encodedString = new String(decodeBytes);
                return encodedString;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            if (fin != null) {
                try {
                    fin.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This point is reached only when the resource was not found, so the method returns null.
        if (fin != null) {
            try {
                fin.close();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Each digest byte becomes two lower-case hex digits, and values below 16 get a leading "0":
     * 0x05 gives "05" and 0xAB gives "ab", so a 16-byte MD5 yields 32 characters. If an exception
     * occurs, the characters built so far are returned.
     */
    private static synchronized String md5(final String str) {
        final StringBuilder ret = new StringBuilder(40);
        try {
            final byte[] buf = SearchSigner.md5Digest.digest(str.getBytes());
            byte[] array;
            for (int length = (array = buf).length, i = 0; i < length; ++i) {
                final byte b = array[i];
                final int val = b & 0xFF;
                if (val >> 4 == 0) {
                    ret.append("0");
                    ret.append(Integer.toHexString(val));
                }
                else {
                    ret.append(Integer.toHexString(val));
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException ex2) {
            System.out.println("md5 degest error:" + str);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret.toString();
    }
    
    final boolean init(final Context ctx, String key, String sha1, String pkg) {
        if (SearchSigner.initialized) {
            return true;
        }
        try {
            // With nothing supplied, fall back to the bundled developer config
            if ((key == null || key.length() == 0) && (sha1 == null || sha1.length() == 0) && (pkg == null || pkg.length() == 0)) {
                // The dev config is applied only if it splits into exactly three parts. Otherwise
                // it is ignored, and each value falls back separately below.
                final String devKey = readDevConfig();
                if (devKey != null && devKey.length() > 0) {
                    final String[] arr = devKey.split(";");
                    if (arr != null && arr.length == 3) {
                        sha1 = arr[0];
                        pkg = arr[1];
                        key = arr[2];
                        if (DebugLogger.isEnabled()) {
                            DebugLogger.log("search init: [*dev*]\tpackageName-->" + pkg + ",SHA1-->" + sha1 + ",apikey-->" + key);
                        }
                    }
                }
            }
            // A missing key is read from the application's manifest meta-data, and init fails if
            // that is also empty.
            if (key == null || key.length() == 0) {
                final ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 128);
                if (ai.metaData != null) {
                    key = ai.metaData.getString("com.qihoo.lbs.KEY");
                }
                if (key == null || key.length() == 0) {
                    return false;
                }
            }
            // A missing fingerprint is computed from the app's own signing certificate.
            if (sha1 == null || sha1.length() == 0) {
                sha1 = getSignatureSha1(ctx);
                if (sha1 == null || sha1.length() == 0) {
                    return false;
                }
            }
            if (pkg == null || pkg.length() == 0) {
                pkg = ctx.getPackageName();
                if (pkg == null || pkg.length() == 0) {
                    return false;
                }
            }
            // packageName is always the real package, even when pkg came from an argument or the
            // dev config; pkg only ends up inside appSecret.
            this.packageName = ctx.getPackageName();
            this.apiKey = key;
            // The secret has the form "sha1;pkg", for example "AB:CD;com.example.app".
            this.appSecret = String.valueOf(sha1) + ";" + pkg;
            if (SearchSigner.debug) {
                Log.d("search", "signature: packageName:" + this.packageName);
                Log.d("search", "signature: sha1:" + sha1);
                Log.d("search", "signature: key:" + key);
                Log.d("search", "signature: appSecret:" + this.appSecret + ",key:" + key);
            }
            // The flag is set only on full success, so a call that returned false can be retried
            // later.
            SearchSigner.initialized = true;
            return true;
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    // Adds pkg, apikey, active_time and an MD5 "sn" signature to the request URI
    public final String signUrl(final String uri) {
        // The key and secret come from this object, but the package name comes from instance. The
        // constructor is private and only instance is created, so both are the same object.
        final String key = this.apiKey;
        final String appSecret = this.appSecret;
        // active_time is in whole seconds since the epoch.
        final long activeTime = System.currentTimeMillis() / 1000L;
        String pkg = SearchSigner.instance.packageName;
        if (SearchSigner.instance.pkgOverride != null && SearchSigner.instance.pkgOverride.length() > 0) {
            pkg = SearchSigner.instance.pkgOverride;
        }
        String host = "";
        String path = "/";
        String query = "";
        String domUri;
        if (uri.contains("?")) {
            final int index1 = uri.indexOf(63);
            domUri = String.valueOf(uri.substring(0, index1)) + "?pkg=" + pkg + "&" + uri.substring(index1 + 1);
        }
        else {
            domUri = String.valueOf(uri) + "?" + "pkg=" + pkg;
        }
        final int idx1 = domUri.indexOf("//");
        if (idx1 != -1) {
            host = domUri.substring(0, idx1 + 2);
            domUri = domUri.substring(idx1 + 2);
        }
        // The first '/' after the scheme separates domUri from the path and query. If there is no
        // '/', path stays "/" and the query remains attached to domUri.
        final int idx2 = domUri.indexOf(47);
        if (idx2 != -1) {
            path = domUri.substring(idx2);
            domUri = domUri.substring(0, idx2);
        }
        // The query is everything after the first '?' in the path, and a trailing '?' gives an
        // empty query. Because pkg was inserted above, the query normally begins with "pkg=".
        final int idx3 = path.indexOf(63);
        if (idx3 != -1) {
            if (idx3 == path.length() - 1) {
                query = "";
            }
            else {
                query = path.substring(idx3 + 1);
            }
            path = path.substring(0, idx3);
        }
        final String toMd5 = String.valueOf(path) + "?" + query;
        // apikey, active_time and sn are appended after the signed query, so they are not part of
        // the hashed path and query.
        final String fullUri = String.valueOf(host) + domUri + path + "?" + query + "&apikey=" + key + "&active_time=" + activeTime + "&sn=" + md5(String.valueOf(toMd5) + "#" + key + "#" + activeTime + "#" + appSecret);
        if (SearchSigner.debug) {
            Log.d("search", "signature: uri =" + fullUri);
        }
        return fullUri;
    }
}
