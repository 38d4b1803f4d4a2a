package host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Gives the app's package a signing certificate, as an installed APK has, so that the code that
 * reads its SHA1 (QHAppFactory, the search, geocoding and location signers) finds one. The
 * certificate is the stand-in server's, made at build time (target/host.jks).
 */
public final class AppSignature {
    private AppSignature() {
    }

    public static void install(Context context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (info == null) {
            throw new IllegalStateException("package " + context.getPackageName() + " is not installed");
        }
        info.signatures = new Signature[]{new Signature(certificate())};
    }

    private static byte[] certificate() {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/host.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(in, password);
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                Certificate cert = keyStore.getCertificate(aliases.nextElement());
                if (cert != null) {
                    return cert.getEncoded();
                }
            }
            throw new IllegalStateException("no certificate in " + store);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + store, e);
        }
    }
}
