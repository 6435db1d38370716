/*
 * Creates sockets through another SSLSocketFactory and wraps each SSL socket in Tls12Socket, whose
 * setEnabledProtocols replaces any requested list with TLSv1.2 alone. Cipher-suite queries go to
 * the delegate unchanged, and all createSocket overloads pass their result through wrapSocket. The
 * restriction takes effect when something calls setEnabledProtocols on the returned socket;
 * wrapping alone leaves the delegate's enabled protocols as they were.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory so that its SSL sockets only enable TLSv1.2.
 */
public class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        // With no argument, wraps the platform's default HTTPS socket factory.
        delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    // Pass through all methods except createSocket(...)
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // This overload layers SSL over the existing socket s; under the SSLSocketFactory
        // contract, autoClose decides whether closing the SSL socket also closes s.
        return wrapSocket(delegate.createSocket(s, host, port, autoClose));
    }

    private Socket wrapSocket(Socket socket) {
        // Plain sockets come back unwrapped, so only SSLSocket results get the protocol
        // restriction.
        if (socket instanceof SSLSocket) {
            return new Tls12Socket((SSLSocket) socket);
        }

        return socket;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the factory that made it.
     */
    private class Tls12Socket extends DelegatingSSLSocket {

        private Tls12Socket(SSLSocket delegate) {
            super(delegate);
        }

        // Ignores the requested protocols and enables only TLSv1.2
        @Override
        public void setEnabledProtocols(String[] protocols) {
            // A new array on each call, so the wrapped socket never shares an array a caller could
            // alter.
            String[] tls12Only = {
                    "TLSv1.2"
            };
            super.setEnabledProtocols(tls12Only);
        }
    }
}
