/*
 * Opens a TCP socket to a host and port resolved once at construction, and exposes its streams
 * through StreamConnection, with a 15-second connect timeout.
 */
package com.draterel.printer.link.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketConnection implements StreamConnection {
	private final int timeoutMs = 15000;
	private InetSocketAddress address;
	private Socket socket;

	public SocketConnection(String addr, int port) throws UnknownHostException {
		// Name resolution happens here, so an unknown host fails the constructor with
		// UnknownHostException rather than failing open.
		address = new InetSocketAddress(InetAddress.getByName(addr), port);
		socket = new Socket();
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#open()
	 */
	@Override
	public void open() throws IOException {
		// A java.net.Socket cannot connect again once it has connected or been closed, so a reopen
		// swaps in a fresh socket; the first open uses the constructor's socket.
		if (socket.isConnected() || socket.isClosed()) {
			socket.close();
			socket = new Socket();
		}
		socket.connect(address, timeoutMs);
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#close()
	 */
	@Override
	public void close() throws IOException {
		socket.close();
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() {
		try {
			// Before a successful open this throws an IOException, which is rethrown unchanged
			// although undeclared.
			return socket.getOutputStream();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
