/*
 * Implements the buffered HTTP provider on HttpURLConnection. doPost and doGet both go through
 * request, which applies the caller's headers, sets fixed timeouts, turns off redirects and
 * caching, and installs SHA-256 certificate pinning for HTTPS when pins are configured. It then
 * streams a body of known length and reads the whole response as a UTF-8 string. The returned
 * response object carries only the status code and the body.
 */
package com.norbelix.mobile.lbs.report.support;

import android.os.Build;

import com.norbelix.mobile.lbs.report.HttpBufferedProvider;
import com.norbelix.mobile.lbs.report.HttpBufferedResponse;
import com.norbelix.mobile.lbs.report.QHConfig;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class DefaultHttpProvider implements HttpBufferedProvider {
    @Override
    public final HttpBufferedResponse doPost(String url, Map<String, String> params, byte[] content) throws Exception {
        return request(url, "POST", params, content);
    }

    @Override
    public final HttpBufferedResponse doGet(String url, Map<String, String> params) throws Exception {
        return request(url, "GET", params, null);
    }

    private HttpBufferedResponse request(String url, String method, Map<String, String> params, byte[] content) throws Exception {
        final String body;
        final int code;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Caller headers are applied first, so the Content-Length set later replaces a caller
        // value with the same name.
        if (params != null)
            for (String key : params.keySet())
                conn.setRequestProperty(key, params.get(key));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            conn.setRequestProperty("Connection", "close");
        }
        // 45 s to connect and 60 s per read. A timeout surfaces from getResponseCode or the stream
        // read and is rewrapped below.
        conn.setConnectTimeout(45000);
        conn.setReadTimeout(60000);
        conn.setAllowUserInteraction(false);
        // Redirects are not followed, so a 3xx reply is returned to the caller as is.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Pins are copied into a new set that both verifiers share. An empty configuration leaves
        // the platform's default trust and hostname checks unchanged.
        Set<String> set = new HashSet(QHConfig.getSSLAuthCerts());
        // Certificate pinning: only certificates whose SHA-256 fingerprint is configured are accepted.
        if (conn instanceof HttpsURLConnection && !set.isEmpty()) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                final Set<String> pinnedCerts = set;
                sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    }

                    @Override
                    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (chain == null || chain.length == 0)
                            throw new CertificateException("X509Certificate is null or empty");
                        try {
                            int length = chain.length;
                            boolean found = false;
                            int i = 0;
                            while (i < length) {
                                // The fingerprint is compared as lowercase hex of the SHA-256 over
                                // the DER encoding, so configured pins must be written in
                                // lowercase to match.
                                if (pinnedCerts.contains(Logger2.toHex(MessageDigest.getInstance("SHA-256").digest(chain[i].getEncoded())).toLowerCase())) {
                                    found = true;
                                    break;
                                }
                                i++;
                            }
                            // Example: in a three-certificate chain where the pin matches
                            // chain[2], i is 2 and the loop verifies chain[0] with chain[1]'s key
                            // and chain[1] with chain[2]'s key. A pin on chain[0] needs no
                            // signature checks.
                            if (found) {
                                // Each certificate below the pinned one must be signed by the next.
                                for (int j = 0; j < i; j++)
                                    chain[j].verify(chain[j + 1].getPublicKey());
                                return;
                            }
                            throw new CertificateException("Trust  certification not found");
                        } catch (Exception e) {
                            Logger2.error("DefaultBufferedHttpProvider", "", e);
                            // This catch also wraps the "not found" exception just above and any
                            // signature failure, so every rejection is logged before it is
                            // rethrown as a CertificateException.
                            throw new CertificateException(e);
                        }
                    }

                    @Override
                    public final X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }}, new SecureRandom());
                httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // The default hostname check is combined with the same pin test on the peer chain.
                httpsURLConnection.setHostnameVerifier(new PinnedHostnameVerifier(pinnedCerts));
            } catch (Exception e) {
                // If the pinned context cannot be built, the error is only logged and the
                // connection goes ahead with the default TLS settings.
                Logger2.error("DefaultBufferedHttpProvider", "", e);
            }
        }
        if (content != null) {
            long length = (long) content.length;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The body length is known up front, so fixed-length streaming sends it without
                // internal buffering. The long overload exists only from KitKat on.
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setFixedLengthStreamingMode((int) length);
            }
            conn.setRequestProperty("Content-Length", String.valueOf(length));
            conn.setDoOutput(true);
            try {
                OutputStream outputStream = conn.getOutputStream();
                try {
                    outputStream.write(content);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (Exception e) {
                // When the write fails, the connection is released here because the finally below
                // is never reached.
                conn.disconnect();
                throw e;
            }
        }
        try {
            // getInputStream throws for statuses of 400 and above, so those reach the caller as an
            // exception rather than as a response with a code.
            code = conn.getResponseCode();
            body = Logger2.readStream(conn.getInputStream(), "UTF-8");
            return new HttpBufferedResponse() {
                @Override
                public final int getResponseCode() {
                    return code;
                }

                @Override
                public final byte[] getOutput() {
                    // getBytes uses the platform default charset, which on Android is UTF-8.
                    return body == null ? null : body.getBytes();
                }

                @Override
                public final byte[] getError() {
                    return null;
                }
            };
        } catch (Throwable th) {
            throw new Exception(th);
        } finally {
            Logger2.closeQuietly((Closeable) null);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Passes when the default hostname check passes and any peer certificate matches a pin. Any
     * error yields false.
     */
    static final class PinnedHostnameVerifier implements HostnameVerifier {
        private final Set<String> pins;

        private PinnedHostnameVerifier(Set<String> pins) {
            this.pins = pins;
        }

        @Override
        public final boolean verify(String hostname, SSLSession session) {
            try {
                // The platform hostname check runs first, so a mismatch fails before any hashing.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
                    return false;
                for (Certificate certificate : session.getPeerCertificates())
                    if (this.pins.contains(Logger2.toHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())).toLowerCase()))
                        return true;
                return false;
            } catch (Throwable e) {
            }
            return false;
        }
    }
}
