/*
 * Variant of HardwareConnection for a connection with separate data and status channels, so the
 * rediscovered printer is reopened as a MultiChannelTcpConnection.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.DelegatingConnection;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.TcpStatusConnection;

public class RecordConnection extends HardwareConnection implements DataReader {
	public RecordConnection(DelegatingConnection connection,
			long discoveryTimeoutMs) {
		super(connection, discoveryTimeoutMs);
	}

	@Override
	protected Connection createConnection(String addr) {
		// Both ports are copied from the current channels and only the address changes; this
		// requires a TcpConnection data channel and a TcpStatusConnection status channel.
		DelegatingConnection connParent = (DelegatingConnection) connection;
		int port = Integer.parseInt(((TcpConnection) connParent
				.getDataChannel()).getPort());
		int statusPort = Integer.parseInt(((TcpStatusConnection) connParent
				.getStatusChannel()).getPort());

		return new MultiChannelTcpConnection(addr, port, statusPort);
	}
}
