/*
 * Builds an HTTP client object whose TLS trust comes only from the PEM certificate held in
 * PublicKey. buildOkHttpClient parses that text into an X.509 certificate and puts it into an
 * empty key store. It derives trust managers from the store and wraps the first so that every
 * check tests the peer certificate's validity dates before delegating. The resulting SSL context's
 * socket factory and the wrapper go to the builder. Any listed checked exception is printed and
 * leaves the result null, so callers must expect a null client.
 */
package com.qihoo.mqtt.util;

import com.qihoo.mqtt.net.http.v;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 设置SSLSocket，支持https请求
 */
public class SSLSocketHelper {

    /**
     * SSL证书
     */
    private static String PublicKey = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFxjCCBK6gAwIBAgIQQE9cyMQ3ZfcKJgDj37zp7TANBgkqhkiG9w0BAQsFADBE\n" +
            "MQswCQYDVQQGEwJDTjEaMBgGA1UECgwRV29TaWduIENBIExpbWl0ZWQxGTAXBgNV\n" +
            "BAMMEFdvU2lnbiBPViBTU0wgQ0EwHhcNMTcwMzMwMDc0MDQyWhcNMjAwMzI4MDc0\n" +
            "MDQyWjB1MQswCQYDVQQGEwJDTjEnMCUGA1UECgwe5YyX5Lqs5aWH6JmO56eR5oqA\n" +
            "5pyJ6ZmQ5YWs5Y+4MRIwEAYDVQQHDAnljJfkuqzluIIxEjAQBgNVBAgMCeWMl+S6\n" +
            "rOW4gjEVMBMGA1UEAwwMKi5pb3QuMzYwLmNuMIIBIjANBgkqhkiG9w0BAQEFAAOC\n" +
            "AQ8AMIIBCgKCAQEAmIDDzoOcY9SRbW468yvsku7t3ztjsAP7K7qgvr4+h9Y3w7oZ\n" +
            "7V4/90WvGofgPk/4ip/2ntsAs90kwSk32/RlqD129qaqugskTt9qlr/omMLVKEng\n" +
            "UKlCF9AXny3IsaCbp2DgkIPa7MuzjjoHv1kD3jBh7c6yFMEYmXGVgJ687vXT3EJm\n" +
            "1idexbWecmFNOqcUhbaRkeECT1MCmW4ml34xv6zKuJXCt0dtUeFYpQvL+QwD2F0c\n" +
            "2AE4nIYkH2/QTJppodHizYVEtAgmtH2ZwT9ZyCxper70KauP/tM+wIDAhXXFUKr7\n" +
            "bcjJkigG4QOSnDmHcfAy93K+htgpKPe/DOJPqQIDAQABo4ICgTCCAn0wDAYDVR0T\n" +
            "AQH/BAIwADA8BgNVHR8ENTAzMDGgL6AthitodHRwOi8vd29zaWduLmNybC5jZXJ0\n" +
            "dW0ucGwvd29zaWduLW92Y2EuY3JsMHcGCCsGAQUFBwEBBGswaTAuBggrBgEFBQcw\n" +
            "AYYiaHR0cDovL3dvc2lnbi1vdmNhLm9jc3AtY2VydHVtLmNvbTA3BggrBgEFBQcw\n" +
            "AoYraHR0cDovL3JlcG9zaXRvcnkuY2VydHVtLnBsL3dvc2lnbi1vdmNhLmNlcjAf\n" +
            "BgNVHSMEGDAWgBShE1TcVnMsJ4LKyITv7r8A/V+rVjAdBgNVHQ4EFgQUbTVkViMk\n" +
            "6cH7zUdn7HnEQNtBaKYwDgYDVR0PAQH/BAQDAgWgMIIBIAYDVR0gBIIBFzCCARMw\n" +
            "CAYGZ4EMAQICMIIBBQYMKoRoAYb2dwIFAQwCMIH0MIHxBggrBgEFBQcCAjCB5DAf\n" +
            "FhhBc3NlY28gRGF0YSBTeXN0ZW1zIFMuQS4wAwIBARqBwFVzYWdlIG9mIHRoaXMg\n" +
            "Y2VydGlmaWNhdGUgaXMgc3RyaWN0bHkgc3ViamVjdGVkIHRvIHRoZSBDRVJUVU0g\n" +
            "Q2VydGlmaWNhdGlvbiBQcmFjdGljZSBTdGF0ZW1lbnQgKENQUykgaW5jb3Jwb3Jh\n" +
            "dGVkIGJ5IHJlZmVyZW5jZSBoZXJlaW4gYW5kIGluIHRoZSByZXBvc2l0b3J5IGF0\n" +
            "IGh0dHBzOi8vd3d3LmNlcnR1bS5wbC9yZXBvc2l0b3J5LjAdBgNVHSUEFjAUBggr\n" +
            "BgEFBQcDAQYIKwYBBQUHAwIwIwYDVR0RBBwwGoIMKi5pb3QuMzYwLmNuggppb3Qu\n" +
            "MzYwLmNuMA0GCSqGSIb3DQEBCwUAA4IBAQAOFDmYxzugwxtflDC8I6wmuwT8pz4i\n" +
            "6IOzfcA3kP0RMvASIi6BrJ4QRUt97xsrVHeKLWfI4ULTKAiYgJ4Jmoh1TpuFAmVu\n" +
            "JwkdRx8Dp67FYDSGjtDhYr4ezzPEAllG2SnLN4lphVFYahP1LKGbJhIkiZ+GOy2B\n" +
            "VFnZAiCAyyoU1T1Cs4whdW/s6cfAuLQrG1FNqOuBTuBNeNtdRLiKNYDPT2KIYXBr\n" +
            "jsHDbMi3kLx4tiu9iHN8OMkWCHuFKqXaRwmMUnaFby6eaZZqSHTHiPdj7XIrrbfR\n" +
            "f4YtqLprRfNaSSoZYIKtPrCLurn4g98na2bwcYbSJ6zbv5HPWxG6/JpH\n" +
            "-----END CERTIFICATE-----\n";

    private final static String TAG = "SSLSocketHelper";

    /**
     * Expects a non-empty array whose first entry is an X509TrustManager. Only that entry is kept,
     * and a one-element array holding the wrapper is returned.
     */
    private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // The issuers come from the delegate, so they reflect the key store built
                        // in buildOkHttpClient.
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        X509Certificate[] certificates;
                        // A null or empty chain skips the date check and is left to the delegate
                        // to accept or reject. certificates is the same array as certs, not a
                        // copy.
                        if (null != certs && certs.length > 0) {
                            certificates = certs;
                            certificates[0].checkValidity();
                        }
                        // The delegate then does the real path check against the key store, so the
                        // wrapper only adds a stricter date test.
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (null != certs && certs.length > 0) {
                            // Only the first certificate's dates are checked here; an expired or
                            // not-yet-valid one throws before delegation. Later certificates in
                            // the chain are judged by the delegate alone.
                            certs[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    public static v buildOkHttpClient() {
        v client = null;
        try {
            CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
            // getBytes uses the platform charset, which does not change the ASCII PEM text.
            ByteArrayInputStream is = new ByteArrayInputStream(PublicKey.getBytes());
            Certificate ca = cFactory.generateCertificate(is);
            is.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty, initialised store. Without this,
            // setCertificateEntry throws KeyStoreException.
            keyStore.load(null, null);
            // "ca" is the store's only entry, so the factory's managers accept only chains that
            // lead to this one certificate.
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // The wrapping happens before the SSL context is initialised, so every handshake goes
            // through the date check.
            TrustManager[] ts = getWrappedTrustManagers(tmf.getTrustManagers());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default.
            sslContext.init(null, ts, null);
            v.a builder = new v.a();
            // The manager passed here is the same wrapper installed in the SSL context, so both
            // objects apply one trust policy.
            builder.a(sslContext.getSocketFactory(), (X509TrustManager) ts[0]);
            client = builder.a();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Stays null if any of the caught exceptions occurred before the builder ran.
        return client;
    }
}
