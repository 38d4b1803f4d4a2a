/*
 * Talks to the plugin server: builds request URLs, runs at most one upgrade task per plugin id,
 * and fetches query results over HTTPS pinned to a single certificate. queryPluginInfo calls
 * fetchWithPinnedCert, which trusts only the certificate in keystore.crt in the app files
 * directory, or an embedded one when that file is absent. If that request fails with an SSL or
 * hostname error, requestCertificate downloads a replacement certificate, checks its RSA
 * signature, stores it and retries the fetch once. upgradeTasks is shared static state keyed by
 * plugin id. httpGet is a separate GET path that uses PluginManager's socket factory and hostname
 * verifier.
 */
package com.qihoo.wallet.plugin.core;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.wallet.plugin.utils.CloseUtils;
import com.qihoo.wallet.plugin.utils.FileUtils;
import com.qihoo.wallet.plugin.utils.NetworkUtils;
import com.qihoo.wallet.plugin.utils.PluginLogger;
import com.qihoo.wallet.plugin.utils.RSAUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONObject;

final class PluginUpdateHelper {

    /**
     * Maps a plugin id to its PluginUpgradeTask. isUpgrading reports whether a key is present, so
     * an entry blocks any further startUpgrade for that id until cancelUpgrade removes it.
     */
    private static final Map upgradeTasks = new HashMap();
    /**
     * Cached device id shared across calls. Once getImei sets it, even to the fallback value, it
     * is never read from the system again.
     */
    private static String imei;

    /**
     * Returns the cached id, or reads it from TelephonyManager only when READ_PHONE_STATE is
     * granted. Any exception is ignored, and an empty result is replaced with a fixed 15-digit
     * value, so callers never get null or empty.
     */
    private static String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            TelephonyManager tm =
                    (TelephonyManager) PluginManager.getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
            if (FileUtils.checkPermission(PluginManager.getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE)) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "123456789012345";
        }
        return imei;
    }

    static String buildRequestUrl(String urlPath, String pluginId, int pluginVersionCode) {
        StringBuffer url = new StringBuffer();
        url.append(PluginManager.getBaseUrl());
        url.append(urlPath);
        url.append("?app=").append(PluginManager.getApp());
        url.append("&appVersion=").append(PluginManager.getAppVersion());
        url.append("&jarVersion=").append(19);
        url.append("&plugin=").append(pluginId);
        url.append("&pluginVersion=").append(pluginVersionCode);

        // Only the install request carries the device id; other paths, including query, leave it
        // out.
        if ("/plugin/install".equals(urlPath)) {
            url.append("&imei=").append(getImei());
        }
        return url.toString();
    }

    public static boolean isUpgrading(String pluginId) {
        return upgradeTasks.containsKey(pluginId);
    }

    /**
     * A repeat call for an id already in upgradeTasks returns at once, and its listener is not
     * attached to the running task.
     */
    public static void startUpgrade(final String pluginId, PluginUpgradeListener upgradeListener) {
        if (isUpgrading(pluginId)) {
            return;
        }
        PluginUpgradeTask task = new PluginUpgradeTask(pluginId);
        task.setUpgradeListener(upgradeListener);
        // The task is registered before it goes to the executor, so isUpgrading is already true
        // while the task runs.
        upgradeTasks.put(pluginId, task);
        TaskExecutor.execute(task);
    }

    /**
     * Removes the entry first, so a startUpgrade for the same id can begin straight after. It then
     * cancels the task only if it is not already cancelled; an unknown id does nothing.
     */
    public static void cancelUpgrade(String pluginId) {
        PluginUpgradeTask task = (PluginUpgradeTask) upgradeTasks.remove(pluginId);
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
    }

    /**
     * Only builds the path: id "pay" gives "Download.pay.apk" under the install path. The file is
     * not created or checked.
     */
    public static File getDownloadFile(String pluginId) {
        File downloadFile =
                new File(PluginManager.getInstallPath(),
                        "Download." + pluginId + ".apk");
        return downloadFile;
    }

    /**
     * Any failure, including one in the certificate refresh, comes back as an empty string, never
     * null.
     */
    public static String queryPluginInfo(String pluginId, int pluginVersionCode) {
        String queryResult = "";
        try {
            String queryUrl = buildRequestUrl("/plugin/query", pluginId, pluginVersionCode);
            queryResult = fetchWithPinnedCert(queryUrl, pluginId, pluginVersionCode, false);
        } catch (Exception e) {
            queryResult = "";
        }
        return queryResult;
    }

    /**
     * isRecursion marks the retry made by requestCertificate after it stores a new certificate.
     * When it is true, SSL and hostname errors are not handled again, so a bad certificate ends
     * after one retry rather than looping.
     */
    private static String fetchWithPinnedCert(String url, String pluginName,
                                              int pluginVersion, boolean isRecursion) {
        String httpResult = "";
        InputStream certStream = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        Context context = PluginManager.getApplicationContext();
        File certFile = new File(context.getFilesDir(), "keystore.crt");
        // If the file vanishes between exists() and the open, certStream stays null and the
        // embedded certificate is used.
        if (certFile.exists()) {
            try {
                certStream = new FileInputStream(certFile);
            } catch (FileNotFoundException e1) {
            }
        }
        // 本地没有证书时使用内置证书
        if (certStream == null) {
            certStream = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIFwzCCBKugAwIBAgIQAhskXf56QZFhE+EPgLu/hzANBgkqhkiG9w0BAQsFADBE\nMQswCQYDVQQGEwJDTjEaMBgGA1UECgwRV29TaWduIENBIExpbWl0ZWQxGTAXBgNV\nBAMMEFdvU2lnbiBPViBTU0wgQ0EwHhcNMTcwMzE2MTEzMzQ2WhcNMjAwMzE0MTEz\nMzQ2WjB0MQswCQYDVQQGEwJDTjEnMCUGA1UECgwe5YyX5Lqs5aWH6JmO56eR5oqA\n5pyJ6ZmQ5YWs5Y+4MRIwEAYDVQQHDAnljJfkuqzluIIxEjAQBgNVBAgMCeWMl+S6\nrOW4gjEUMBIGA1UEAwwLKi4zNjBwYXkuY24wggEiMA0GCSqGSIb3DQEBAQUAA4IB\nDwAwggEKAoIBAQCaKL1Oqax+ZWEKUVjzRjDLBihqO6qAoo46KtmiSCzkmuAJ27JG\nh/iqmF8/Ay4amRMPNjeFEe2NasxHzGXZXWRPnhUesY+1ytdkpH0xJuawjgBYSRPY\ngfRWoYTmrVDALKHWBSK8BFCqmpRUMdtJE0aEP6YSA0PIL/jtMxNdYRhaw51ubfM8\nAMKnYLkaWkeYeWkddRWIa7nAf6sKYxjp9Rcghwmhpfo10TwP68MT8iVKaztz+az9\ng7kl292L3hGtZAn22had9yfgHx76a9lWICb9mPWa1pqOmogxSgOStd8Iy0C8oVXA\n9+O/vdEho87HdcmwLC+bqI42g8XaH2qyd9w/AgMBAAGjggJ/MIICezAMBgNVHRMB\nAf8EAjAAMDwGA1UdHwQ1MDMwMaAvoC2GK2h0dHA6Ly93b3NpZ24uY3JsLmNlcnR1\nbS5wbC93b3NpZ24tb3ZjYS5jcmwwdwYIKwYBBQUHAQEEazBpMC4GCCsGAQUFBzAB\nhiJodHRwOi8vd29zaWduLW92Y2Eub2NzcC1jZXJ0dW0uY29tMDcGCCsGAQUFBzAC\nhitodHRwOi8vcmVwb3NpdG9yeS5jZXJ0dW0ucGwvd29zaWduLW92Y2EuY2VyMB8G\nA1UdIwQYMBaAFKETVNxWcywngsrIhO/uvwD9X6tWMB0GA1UdDgQWBBSPcJRFFgIK\n6Wi5oKoWQgGEztmR/zAOBgNVHQ8BAf8EBAMCBaAwggEgBgNVHSAEggEXMIIBEzAI\nBgZngQwBAgIwggEFBgwqhGgBhvZ3AgUBDAIwgfQwgfEGCCsGAQUFBwICMIHkMB8W\nGEFzc2VjbyBEYXRhIFN5c3RlbXMgUy5BLjADAgEBGoHAVXNhZ2Ugb2YgdGhpcyBj\nZXJ0aWZpY2F0ZSBpcyBzdHJpY3RseSBzdWJqZWN0ZWQgdG8gdGhlIENFUlRVTSBD\nZXJ0aWZpY2F0aW9uIFByYWN0aWNlIFN0YXRlbWVudCAoQ1BTKSBpbmNvcnBvcmF0\nZWQgYnkgcmVmZXJlbmNlIGhlcmVpbiBhbmQgaW4gdGhlIHJlcG9zaXRvcnkgYXQg\naHR0cHM6Ly93d3cuY2VydHVtLnBsL3JlcG9zaXRvcnkuMB0GA1UdJQQWMBQGCCsG\nAQUFBwMBBggrBgEFBQcDAjAhBgNVHREEGjAYggsqLjM2MHBheS5jboIJMzYwcGF5\nLmNuMA0GCSqGSIb3DQEBCwUAA4IBAQB6ds1AInHq9NPAr+/yC05WER91bM74n1mE\nVxBjb7k9jqCUKZapAOesvw4MlzCmhCltEFK5ZkCoQ4i3JZ7cCrg+SmzkOmy7qGgA\nMCOq6MIg3JkGXLQBj+JGNoKwWQs2wL8TzUdwExgk8EiP9e1t6IgJl9Lf+6HmvcQQ\ntWYons/e9kOKxa+I+rxALrlav7sRH/wShbdEvQ9YCOJt6gzk0suWGamtus6b/IBm\naGKHJ8+lIogHoxQKQFartR02AJQxPFJ/OUKbNlwxw0Jl6Zm6jjPZDAW5FK97tM1s\nLn2eyMq4IbrVDYaDUBqA9J5nLzubbQVG1ret8m+jvJS/+kHQjuGL\n-----END CERTIFICATE-----\n".getBytes());
        }
        try {
            // The X.509 CertificateFactory parses both PEM and DER, so it accepts the embedded
            // text as well as the raw bytes written by requestCertificate.
            CertificateFactory certificationFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificationFactory.generateCertificate(certStream);

            // 初始化keyStore，保存了信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore trustStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, so the single entry added next is the only
            // trust anchor for the connection.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", certificate);
            // 初始化TrustManagerFactory
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(trustStore);
            // TrustManager决定信任哪些证书
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // 创建SSLContext，设定证书信任管理器
            String protocol = "TLS";
            SSLContext sslContext = SSLContext.getInstance(protocol);
            sslContext.init(null, trustManagers, null);
            URL _url = new URL(url);
            // The cast requires an https URL. Any other scheme throws ClassCastException, which
            // the generic catch turns into an empty result.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) _url.openConnection();
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            inputStream = httpsConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sBuffer = new StringBuffer();
            String line = "";
            // Each line gets a trailing newline, so a body "a\nb" becomes "a\nb\n", and readLine
            // drops any carriage returns.
            while ((line = bufferedReader.readLine()) != null) {
                sBuffer.append(line).append("\n");
            }
            httpResult = sBuffer.toString();
        } catch (SSLException e) {
            if (!isRecursion) {
                // 请求证书
                httpResult = requestCertificate(url, pluginName, pluginVersion);
            }
        } catch (IOException e) {
            String msg = e.getMessage();
            // Only an IOException whose message contains "Hostname" triggers a certificate
            // refresh; other I/O errors return an empty result.
            if (!isRecursion && msg != null && msg.contains("Hostname")) {
                // 请求证书
                httpResult = requestCertificate(url, pluginName, pluginVersion);
            }
        } catch (Exception e) {
        } finally {
            CloseUtils.close(certStream);
            CloseUtils.close(inputStream);
            CloseUtils.close(bufferedReader);
        }
        return httpResult;
    }

    /**
     * Fetches a replacement certificate from a fixed endpoint through NetworkUtils, not through
     * the pinned connection that just failed. For a reply with errno "0000", the record fields are
     * checked against the embedded RSA public key. Only if that check passes is the decoded
     * certificate stored and the original URL fetched again. Every failure, including a failed
     * check or any other errno, returns an empty string.
     */
    private static String requestCertificate(String queryUrl, String pluginName, int pluginVersion) {
        try {
            String requestUrl =
                    "https://api.wallet.example/plugin/cert" + "?app=" + PluginManager.getApp()
                            + "&appVersion=" + PluginManager.getAppVersion() + "&jarVersion="
                            + 19 + "&plugin=" + pluginName
                            + "&pluginVersion=" + pluginVersion;

            String result = NetworkUtils.get(PluginManager.getApplicationContext(), requestUrl);
            PluginLogger.log(result);

            JSONObject jsonObject = new JSONObject(result);
            // getString throws when errno is missing, and the Throwable catch turns that into an
            // empty result.
            if ("0000".equals(jsonObject.getString("errno"))) {
                JSONObject data = jsonObject.getJSONObject("record");
                String certContent = data.optString("cert_content");
                String timestamp = data.optString("timestamp");
                String sign = data.optString("sign");
                // 验签
                Map<String, String> signParams = new LinkedHashMap<String, String>();
                signParams.put("timestamp", timestamp);
                signParams.put("cert_content", certContent);
                // Keys are sorted, so the signed text is "cert_content=<v>&timestamp=<v>". For
                // example, cert_content "abc" and timestamp "1" give
                // "cert_content=abc&timestamp=1". The server must sign exactly this form.
                List<String> pList = new ArrayList<String>(signParams.keySet());
                Collections.sort(pList);
                StringBuilder strBuilder = new StringBuilder();
                // Empty values are skipped, so a missing field is left out of the signed text
                // instead of appearing as "name=".
                for (int i = 0; i < pList.size(); i++) {
                    String pn = pList.get(i);
                    String pv = signParams.get(pn);
                    if (TextUtils.isEmpty(pv)) {
                        continue;
                    }
                    strBuilder.append(pn).append('=').append(pv);
                    if (i != pList.size() - 1) {
                        strBuilder.append('&');
                    }
                }
                // 验签
                InputStream pubKey = new ByteArrayInputStream("-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxIrlH9T+8DAAKYH6dRgx\nCwaKP6aUnpbJ9BloQk9KFKKX9MgDPL52UOjShXgcYmfK7lXRynYIY6/YA6VS45jA\ndtzvaCEk9b006DmHuS4JljwhPkkZ6W1A+VCRXEL7U+3sRy9sJaLExs0lMXlstz1T\naK2c+MPR07VxPYVNO01mpvoFtmxF7kI0s2pSZcKeIFNcI2WoVSzfjim1CbKkS7IV\n1kaNe9/vDnWQ5Sbs+MPt3gDLFgNoCSZ9++7HO7kKp2IjDQp6+eB368Exc4A242f6\n7QjIErT/sEx0k+tdsI4qkUZZAssGCi5HUVIdS+UGtmg9vgmXqQAm4ioMxM4j6As2\nbQIDAQAB\n-----END PUBLIC KEY-----\n".getBytes());
                PublicKey publicKey = RSAUtils.loadPublicKey(pubKey);
                // Checks the built text against the reply's sign field using the embedded key. A
                // false result leaves keystore.crt untouched.
                boolean ret = RSAUtils.verify(strBuilder.toString(), publicKey, sign);
                if (ret) {
                    // Flag 0 is Base64.DEFAULT. The decoded bytes are what gets written, so the
                    // file holds the certificate exactly as the server encoded it.
                    byte[] certBin = Base64.decode(certContent, 0);
                    String cert = new String(certBin);
                    // 证书写到本地
                    File f = PluginManager.getApplicationContext().getFilesDir();// data/data/packagename/files
                    File certFile = new File(f, "keystore.crt");
                    // The old file is removed before writing, so the next fetchWithPinnedCert
                    // reads only the new certificate.
                    if (certFile.exists()) {
                        certFile.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(certFile);
                    try {
                        fos.write(certBin);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Retries the original URL with isRecursion true, so this method runs at most
                    // once per query.
                    return fetchWithPinnedCert(queryUrl, pluginName, pluginVersion, true);
                }
            } else {
                String errMsg = jsonObject.getString("errmsg");
            }
        } catch (Throwable e) {
        }
        return "";
    }

    /**
     * Starts a new plain thread on every call. Unlike startUpgrade, it does not check whether a
     * query is already running for the id.
     */
    public static void startBackgroundQuery(final String pluginId, int curPluginVersion) {
        BackgroundQueryTask backgroundQueryTask = new BackgroundQueryTask(pluginId, curPluginVersion);
        Thread queryThread = new Thread(backgroundQueryTask);
        queryThread.start();

    }

    /**
     * Unlike fetchWithPinnedCert, this path uses whatever socket factory PluginManager supplies,
     * or the platform default when that is null. It returns null rather than an empty string on
     * any failure.
     */
    static String httpGet(String url) {
        String value = null;
        StringBuffer strBuffer = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            connection =
                    NetworkUtils.getHttpURLConnection(PluginManager.getApplicationContext(), url, "GET");
            if (connection instanceof HttpsURLConnection) {

                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                SSLSocketFactory socketFactory = PluginManager.getSSLSocketFactory();
                if (socketFactory != null) {
                    httpsConnection.setSSLSocketFactory(socketFactory);
                }
                HostnameVerifier hostnameVerifier = PluginManager.getHostnameVerifier();
                if (hostnameVerifier == null) {
                    // When no verifier is configured, StrictHostnameVerifier is used, so HTTPS
                    // hostnames are still checked.
                    hostnameVerifier = new StrictHostnameVerifier();
                }
                httpsConnection.setHostnameVerifier(hostnameVerifier);
            }
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any status other than 200, including redirects and 204, is thrown and caught below,
            // so the method returns null.
            if (200 != responseCode) { // 非正常响应
                throw new RuntimeException();
            }
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            strBuffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line).append("\n");
            }
            value = strBuffer.toString();
        } catch (Exception e) {
        } finally {
            CloseUtils.close(reader);
            CloseUtils.close(is);
            CloseUtils.close(connection);
        }
        return value;
    }

}
