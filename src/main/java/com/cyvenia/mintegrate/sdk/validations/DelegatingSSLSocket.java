/*
 * Forwards every listed SSLSocket and Socket call to a wrapped SSLSocket, so a subclass can
 * override just the calls it wants to change and inherit the rest. Connection state, streams,
 * session and handshake all live in the wrapped socket. This object's own base socket is never
 * bound or connected by these methods. TlsSocketFactory builds on it to change how protocols are
 * enabled.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Any SSLSocket or Socket method not forwarded here runs on this object's own base socket, which
 * these methods never connect, so a call that callers need must be added as a forward.
 */
public class DelegatingSSLSocket extends SSLSocket {

    /**
     * Set once in the constructor and used by every forward; if it were null, every forwarded call
     * would throw NullPointerException.
     */
    protected final SSLSocket delegate;

    /**
     * Package-private, so only code in this package, including subclasses, can call it.
     */
    DelegatingSSLSocket(SSLSocket delegate) {
        this.delegate = delegate;
    }

    /**
     * Listeners are registered on the wrapped socket, so it is the wrapped socket that notifies
     * them once a handshake completes.
     */
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        delegate.addHandshakeCompletedListener(listener);
    }

    public void bind(SocketAddress localAddr) throws IOException {
        delegate.bind(localAddr);
    }

    /**
     * Synchronized on this wrapper, matching the synchronized close in java.net.Socket; the lock
     * held is the wrapper's monitor, and the wrapped socket takes whatever locks its own close
     * uses.
     */
    public synchronized void close() throws IOException {
        delegate.close();
    }

    public void connect(SocketAddress remoteAddr) throws IOException {
        delegate.connect(remoteAddr);
    }

    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        delegate.connect(remoteAddr, timeout);
    }

    /**
     * Equality is decided entirely by the wrapped socket's equals, called with the given object.
     */
    @Override
    public boolean equals(Object o) {
        return delegate.equals(o);
    }

    public SocketChannel getChannel() {
        return delegate.getChannel();
    }

    public boolean getEnableSessionCreation() {
        return delegate.getEnableSessionCreation();
    }

    public String[] getEnabledCipherSuites() {
        return delegate.getEnabledCipherSuites();
    }

    public String[] getEnabledProtocols() {
        return delegate.getEnabledProtocols();
    }

    public InetAddress getInetAddress() {
        return delegate.getInetAddress();
    }

    /**
     * Reads go straight to the wrapped socket's stream, so a subclass cannot see or change the
     * data through this class.
     */
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    public boolean getKeepAlive() throws SocketException {
        return delegate.getKeepAlive();
    }

    public InetAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    public int getLocalPort() {
        return delegate.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return delegate.getLocalSocketAddress();
    }

    public boolean getNeedClientAuth() {
        return delegate.getNeedClientAuth();
    }

    public boolean getOOBInline() throws SocketException {
        return delegate.getOOBInline();
    }

    /**
     * Writes likewise go straight to the wrapped socket's stream and bypass this wrapper.
     */
    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    public int getPort() {
        return delegate.getPort();
    }

    /**
     * The buffer-size and timeout accessors are synchronized like their Socket counterparts; only
     * the wrapper's monitor is held during the forward.
     */
    public synchronized int getReceiveBufferSize() throws SocketException {
        return delegate.getReceiveBufferSize();
    }

    public SocketAddress getRemoteSocketAddress() {
        return delegate.getRemoteSocketAddress();
    }

    public boolean getReuseAddress() throws SocketException {
        return delegate.getReuseAddress();
    }

    public synchronized int getSendBufferSize() throws SocketException {
        return delegate.getSendBufferSize();
    }

    /**
     * Returns the wrapped socket's session; under the SSLSocket contract this may start the
     * handshake if none has run yet.
     */
    public SSLSession getSession() {
        return delegate.getSession();
    }

    public int getSoLinger() throws SocketException {
        return delegate.getSoLinger();
    }

    public synchronized int getSoTimeout() throws SocketException {
        return delegate.getSoTimeout();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public String[] getSupportedProtocols() {
        return delegate.getSupportedProtocols();
    }

    public boolean getTcpNoDelay() throws SocketException {
        return delegate.getTcpNoDelay();
    }

    public int getTrafficClass() throws SocketException {
        return delegate.getTrafficClass();
    }

    public boolean getUseClientMode() {
        return delegate.getUseClientMode();
    }

    public boolean getWantClientAuth() {
        return delegate.getWantClientAuth();
    }

    /**
     * These state checks report the wrapped socket's state rather than this object's own base
     * socket.
     */
    public boolean isBound() {
        return delegate.isBound();
    }

    public boolean isClosed() {
        return delegate.isClosed();
    }

    public boolean isConnected() {
        return delegate.isConnected();
    }

    public boolean isInputShutdown() {
        return delegate.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return delegate.isOutputShutdown();
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        delegate.removeHandshakeCompletedListener(listener);
    }

    public void sendUrgentData(int value) throws IOException {
        delegate.sendUrgentData(value);
    }

    public void setEnableSessionCreation(boolean flag) {
        delegate.setEnableSessionCreation(flag);
    }

    /**
     * The array is passed on unchanged; the wrapped socket decides whether unsupported names are
     * rejected.
     */
    public void setEnabledCipherSuites(String[] suites) {
        delegate.setEnabledCipherSuites(suites);
    }

    /**
     * Subclasses override this forward to control which protocols the wrapped socket enables, as
     * Tls12Socket in TlsSocketFactory does.
     */
    public void setEnabledProtocols(String[] protocols) {
        delegate.setEnabledProtocols(protocols);
    }

    public void setKeepAlive(boolean keepAlive) throws SocketException {
        delegate.setKeepAlive(keepAlive);
    }

    public void setNeedClientAuth(boolean need) {
        delegate.setNeedClientAuth(need);
    }

    public void setOOBInline(boolean oobinline) throws SocketException {
        delegate.setOOBInline(oobinline);
    }

    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        delegate.setReceiveBufferSize(size);
    }

    public void setReuseAddress(boolean reuse) throws SocketException {
        delegate.setReuseAddress(reuse);
    }

    public synchronized void setSendBufferSize(int size) throws SocketException {
        delegate.setSendBufferSize(size);
    }

    public void setSoLinger(boolean on, int timeout) throws SocketException {
        delegate.setSoLinger(on, timeout);
    }

    public synchronized void setSoTimeout(int timeout) throws SocketException {
        delegate.setSoTimeout(timeout);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        delegate.setTcpNoDelay(on);
    }

    public void setTrafficClass(int value) throws SocketException {
        delegate.setTrafficClass(value);
    }

    /**
     * Under the SSLSocket contract, the mode must be chosen before the handshake starts; this only
     * forwards the choice.
     */
    public void setUseClientMode(boolean mode) {
        delegate.setUseClientMode(mode);
    }

    public void setWantClientAuth(boolean want) {
        delegate.setWantClientAuth(want);
    }

    public void shutdownInput() throws IOException {
        delegate.shutdownInput();
    }

    public void shutdownOutput() throws IOException {
        delegate.shutdownOutput();
    }

    /**
     * Runs the handshake on the wrapped socket with whatever protocols and cipher suites were set
     * on it, through this wrapper or before wrapping.
     */
    public void startHandshake() throws IOException {
        delegate.startHandshake();
    }

    /**
     * The string form is the wrapped socket's, so logs show the underlying connection and not the
     * wrapper class.
     */
    public String toString() {
        return delegate.toString();
    }
}
