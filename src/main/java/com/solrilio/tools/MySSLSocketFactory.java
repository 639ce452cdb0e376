/*
 * Builds one TLS socket factory per instance from an SSLContext whose trust manager accepts every
 * certificate chain, and forwards every cipher-suite query and socket-creation call to it
 * unchanged. The constructor sets up the context, so the delegate is ready before any socket is
 * made. getDefault builds a new instance, and so a new SSLContext, on every call. Socket options,
 * handshakes and closing belong entirely to the wrapped JDK factory.
 */
package com.solrilio.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * LDAPS socket factory that ADConnection.login names for the JNDI LDAP provider, which calls
 * getDefault() by class name. A domain controller's certificate is commonly self-signed, so its
 * trust manager accepts any server certificate; being an X509ExtendedTrustManager, it also keeps
 * the JDK from checking the certificate's host name.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor and only read afterwards; every override below delegates to it.
     */
    private SSLSocketFactory factory;

    public MySSLSocketFactory() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom let the JDK providers pick their defaults;
            // only the trust manager is replaced.
            sslcontext.init(null, new TrustManager[] { new AcceptingTrustManager() }, null);
            factory = sslcontext.getSocketFactory();
        } catch (GeneralSecurityException ex) {
            // Covers NoSuchAlgorithmException and KeyManagementException, rethrown unchecked so
            // that getDefault, which declares no checked exceptions, can call the constructor.
            throw new IllegalStateException(ex);
        }
    }

    public static SocketFactory getDefault() {
        // Hides SSLSocketFactory.getDefault; it returns a new instance on each call, never a
        // shared one.
        return new MySSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
        // also closes the one underneath.
        return factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }

    /**
     * Each check method returns without throwing, and returning normally is how a trust manager
     * accepts a chain. The same holds for the Socket and SSLEngine variants, which the JDK calls
     * on an extended manager.
     */
    private static class AcceptingTrustManager extends X509ExtendedTrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) { }
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }
        public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) { }
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) { }

        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null, so callers that iterate over the accepted
            // issuers still work.
            return new X509Certificate[0];
        }
    }
}
