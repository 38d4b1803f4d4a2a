/*
 * Builds a TLS socket factory from TlsOptions and does all of its setup in the constructor. Trust
 * comes from one optional CA certificate stream, or from the platform default trust store when
 * there is none. Client keys come from an optional PKCS12 key store. Both are combined in an
 * SSLContext requested as "TLSv1.2". Each createSocket overload delegates to the wrapped factory
 * and then sets the enabled protocols to TLSv1, TLSv1.1 and TLSv1.2. The cipher suite queries pass
 * straight through to the wrapped factory.
 */
package com.qihoo.mqtt;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * The initializer runs before the constructor body, and the constructor must call init on it
     * in both branches before getTrustManagers is called.
     */
    private TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    /**
     * Assigned once, as the last step of the constructor; every override delegates to it.
     */
    private SSLSocketFactory socketFactory;

    public TlsSocketFactory(TlsOptions options) throws KeyStoreException, NoSuchAlgorithmException, IOException, KeyManagementException, CertificateException, UnrecoverableKeyException {
        // Each branch below initializes it before getKeyManagers is read.
        final KeyManagerFactory managerFactory = KeyManagerFactory.getInstance("X509");

        if (options.hasCaInput()) {
            final KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty store, which must exist before
            // setCertificateEntry can be called.
            ts.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Only one certificate is read from the stream, and the stream is not closed here.
            X509Certificate ca = (X509Certificate) certificateFactory.generateCertificate(options.getCaInput());

            // The alias is the subject distinguished name string, for example "CN=Example
            // CA,O=Example".
            final String alias = ca.getSubjectX500Principal().getName();

            ts.setCertificateEntry(alias, ca);

            // The store holds only this CA, so it replaces the default trust anchors rather than
            // adding to them.
            trustManagerFactory.init(ts);
        } else {
            // A null KeyStore makes the factory fall back to the platform default trust store.
            trustManagerFactory.init((KeyStore) null);
        }

        // hasPassword only checks for null, so an empty password still takes this branch. For ""
        // an empty char array is passed, and for "abc" the chars a, b, c are passed.
        if (options.hasPassword()) {
            final KeyStore store = KeyStore.getInstance("PKCS12");
            // The same password opens the store and, on the next line, recovers its private keys.
            store.load(options.getKeyStoreInput(), options.hasNonEmptyPassword() ? options.getPassword().toCharArray() : new char[0]);
            managerFactory.init(store, options.hasNonEmptyPassword() ? options.getPassword().toCharArray() : new char[0]);
        } else {
            managerFactory.init(null, null);
        }

        final SSLContext context = SSLContext.getInstance("TLSv1.2");
        // A null SecureRandom lets the context use its default randomness source.
        context.init(managerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        socketFactory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return socketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocket socket = (SSLSocket) socketFactory.createSocket();
        // All six overloads apply this same protocol list, so a change has to be made in each of
        // them.
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes s.
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(s, host, port, autoClose);
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(host, port);
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(host, port, localHost, localPort);
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(host, port);
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocket socket = (SSLSocket) socketFactory.createSocket(address, port, localAddress, localPort);
        socket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
        return socket;
    }

    /**
     * Holds the streams and password that the TlsSocketFactory constructor reads; setCaInput
     * returns this so calls can be chained.
     */
    public static class TlsOptions {
        private InputStream caInput;
        private InputStream keyStoreInput;
        private String password;

        TlsOptions setCaInput(InputStream caInput) {
            this.caInput = caInput;
            return this;
        }

        boolean hasCaInput() {
            return caInput != null;
        }

        boolean hasPassword() {
            return password != null;
        }

        InputStream getCaInput() {
            return caInput;
        }

        InputStream getKeyStoreInput() {
            return keyStoreInput;
        }

        String getPassword() {
            return password;
        }

        boolean hasNonEmptyPassword() {
            // Both null and "" give false.
            return password != null && !password.equals("");
        }
    }
}
