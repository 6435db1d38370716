/*
 * A StreamLink to one host and port, with a new SocketConnection made for each open. describe and
 * getAddress give only the host. readResponse wraps this link and the timeout in a
 * HardwareConnection.
 */
package com.draterel.printer.link;

import com.draterel.printer.link.impl.SocketConnection;
import com.draterel.printer.link.impl.HardwareConnection;
import com.draterel.printer.link.impl.StreamConnection;

import java.io.IOException;

/**
 * A TCP link to one port of a printer.
 */
public class TcpConnection extends StreamLink implements Addressable {
	private final String address;
	private final int port;

	public TcpConnection(String address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	protected StreamConnection createStream() throws IOException {
		return new SocketConnection(address, port);
	}

	@Override
	public String getAddress() {
		return address;
	}

	/**
	 * The port as text.
	 */
	public String getPort() {
		return String.valueOf(port);
	}

	@Override
	public String describe() {
		return address;
	}

	@Override
	public DataReader readResponse(long timeoutMs) {
		return new HardwareConnection(this, timeoutMs);
	}
}
