package com.draterel.printer.link;

/**
 * A TCP link to the printer's status (JSON) port.
 */
public class TcpStatusConnection extends TcpConnection implements StatusAwareConnection {
	/**
	 * Same TCP behaviour. The type marks it as the status channel.
	 */
	public TcpStatusConnection(String address, int port) {
		super(address, port);
	}
}
