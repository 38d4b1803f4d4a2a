/*
 * Sends GET and POST requests over HttpURLConnection and reads the whole response body into memory
 * before handing it back. doPost and doGet both go through request, which applies the caller's
 * headers, fixed timeouts and no redirects. When QHConfig supplies certificate fingerprints and
 * the URL is HTTPS, it also installs PinnedTrustManager and PinnedHostnameVerifier, built from the
 * same hash set. A request body, if any, is written in fixed-length streaming mode. The response
 * code and body are captured and the connection is disconnected before the anonymous response
 * object reaches the caller.
 */
package com.qihoo.sdk.report.internal;

import android.os.Build;

import com.qihoo.sdk.report.HttpBufferedProvider;
import com.qihoo.sdk.report.HttpBufferedResponse;
import com.qihoo.sdk.report.QHConfig;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public final class DefaultBufferedHttpProvider implements HttpBufferedProvider {

    @Override
    public final HttpBufferedResponse doPost(String url, Map<String, String> headers, byte[] data) throws Exception {
        return request(url, "POST", headers, data);
    }

    @Override
    public final HttpBufferedResponse doGet(String url, Map<String, String> headers) throws Exception {
        return request(url, "GET", headers, null);
    }

    /**
     * Setup and write failures propagate as they are, while any failure while reading the response
     * is wrapped in a new Exception.
     */
    private HttpBufferedResponse request(String url, String method, Map<String, String> headerMap, byte[] data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                connection.setRequestProperty(key, headerMap.get(key));
            }
        }
        // Below KITKAT each request asks the server to close the connection afterwards instead of
        // keeping it alive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            connection.setRequestProperty("Connection", "close");
        }
        // Both values are in milliseconds: 45 000 ms to connect and 60 000 ms for each read.
        connection.setConnectTimeout(45 * 1000);
        connection.setReadTimeout(60 * 1000);
        connection.setAllowUserInteraction(false);
        // Redirects are not followed, so a 3xx status code is read below instead of leading to
        // another request.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // 配置了证书指纹时启用证书锁定
        Set<String> certHashes = new HashSet<String>(QHConfig.getSSLAuthCerts());
        // Plain HTTP connections and an empty fingerprint set both skip pinning. A failure while
        // building the SSL context is only logged, and the request still goes ahead.
        if (connection instanceof HttpsURLConnection && !certHashes.isEmpty()) {
            HttpsURLConnection uc = (HttpsURLConnection) connection;
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                // The trust manager and the hostname verifier get the same hash set, so a pinned
                // certificate must be found both during the handshake and again when the host name
                // is checked.
                ctx.init(null, new TrustManager[]{new PinnedTrustManager(certHashes)}, new SecureRandom());
                uc.setSSLSocketFactory(ctx.getSocketFactory());
                uc.setHostnameVerifier(new PinnedHostnameVerifier(certHashes));
            } catch (Exception e) {
                ReportUtils.logError("DefaultBufferedHttpProvider", "", e);
            }
        }

        // A null body, as passed by doGet, writes nothing. An empty array still sends a
        // Content-Length of 0 and opens the output stream.
        if (data != null) {
            long length = data.length;
            // The long overload of setFixedLengthStreamingMode is only available from KITKAT, so
            // older releases narrow the length to int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setFixedLengthStreamingMode((int) length);
            }
            connection.setRequestProperty("Content-Length", String.valueOf(length));
            connection.setDoOutput(true);
            OutputStream os = null;
            try {
                os = connection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            } catch (Exception e) {
                ReportUtils.closeQuietly((Closeable) os);
                connection.disconnect();
                throw e;
            }
        }

        try {
            // Reading the status sends the request. getInputStream throws for error statuses, and
            // the catch wraps that, so an error reply reaches the caller as an exception rather
            // than as a response.
            final int responseCode = connection.getResponseCode();
            final String responseStr = ReportUtils.readString(connection.getInputStream(), "UTF-8");
            return new HttpBufferedResponse() {
                @Override
                public final int getResponseCode() {
                    return responseCode;
                }

                @Override
                public final byte[] getOutput() {
                    if (responseStr == null) {
                        return null;
                    }
                    return responseStr.getBytes();
                }

                @Override
                public final byte[] getError() {
                    return null;
                }
            };
        } catch (Throwable e) {
            throw new Exception(e);
        } finally {
            ReportUtils.closeQuietly((Closeable) null);
            // The body has already been read fully into responseStr, so disconnecting here leaves
            // the returned object with no open stream.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Checks the host name with the platform verifier, then certificate fingerprints. The session
     * passes when the name matches and any certificate the peer
     * presented hashes to a configured lowercase-hex SHA-256 value, and any error gives false.
     */
    static final class PinnedHostnameVerifier implements HostnameVerifier {
        /**
         * This is the same set that is given to PinnedTrustManager for this connection.
         */
        private final Set<String> certHashes;

        private PinnedHostnameVerifier(Set<String> certHashes) {
            this.certHashes = certHashes;
        }

        @Override
        public final boolean verify(String hostname, SSLSession session) {
            try {
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                    return false;
                }
                boolean trusted = false;
                Certificate[] certificateArr = session.getPeerCertificates();
                for (Certificate x : certificateArr) {
                    // Each peer certificate is hashed on its own. For example, a
                    // leaf-plus-intermediate chain passes when only the intermediate's hash is
                    // configured.
                    byte[] bytes = MessageDigest.getInstance("SHA-256").digest(x.getEncoded());
                    String certHash = ReportUtils.toHex(bytes).toLowerCase();
                    if (certHashes.contains(certHash)) {
                        trusted = true;
                        break;
                    }
                }
                return trusted;
            } catch (Throwable e) {
                return false;
            }
        }
    }
}
