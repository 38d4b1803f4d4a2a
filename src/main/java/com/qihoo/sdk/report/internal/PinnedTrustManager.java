/*
 * Serves as the only trust manager in DefaultBufferedHttpProvider's pinned TLS context, so the
 * handshake succeeds only if checkServerTrusted finds a configured fingerprint. Every failure
 * inside that check is logged and rethrown as a CertificateException.
 */
package com.qihoo.sdk.report.internal;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {
    /**
     * Lowercase hex SHA-256 strings taken from QHConfig.getSSLAuthCerts by
     * DefaultBufferedHttpProvider.
     */
    final Set certHashes;

    PinnedTrustManager(Set certHashes) {
        this.certHashes = certHashes;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        // A null or empty chain is rejected before any hashing is done.
        if (x509Certificates == null || x509Certificates.length == 0) {
            throw new CertificateException("X509Certificate is null or empty");
        }
        try {
            // 从服务端证书起沿签发关系逐级校验，链上任一证书的 SHA-256 指纹命中即信任
            boolean trusted = false;
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            for (int i = 0; i < x509Certificates.length; i++) {
                X509Certificate certificate = x509Certificates[i];
                // The walk stops at the first certificate that did not sign its predecessor. For a
                // chain of leaf, intermediate and an unrelated certificate, a pin on the unrelated
                // one is never compared.
                if (i > 0 && !isIssuedBy(x509Certificates[i - 1], certificate)) {
                    break;
                }
                digest.update(certificate.getEncoded());
                // digest() resets the MessageDigest, so one instance can hash each certificate on
                // its own in turn.
                byte[] hashBytes = digest.digest();
                String certHash = ReportUtils.toHex(hashBytes).toLowerCase();
                if (certHashes.contains(certHash)) {
                    trusted = true;
                    break;
                }

            }
            if (!trusted) {
                throw new CertificateException("Trust  certification not found");
            }
        } catch (Exception e) {
            ReportUtils.logError("DefaultBufferedHttpProvider", "", e);
            throw new CertificateException(e);
        }
    }

    /**
     * Requires both that the issuer name equals the candidate's subject and that the signature
     * verifies with the candidate's public key. Any verification error gives false.
     */
    private static boolean isIssuedBy(X509Certificate certificate, X509Certificate issuer) {
        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            return false;
        }
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array means no acceptable issuer names are offered.
        return new X509Certificate[0];
    }
}
