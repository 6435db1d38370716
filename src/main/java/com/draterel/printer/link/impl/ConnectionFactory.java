package com.draterel.printer.link.impl;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;

/**
 * Makes an unopened link from an address: "TCP:host:port" is one TCP port, a bare host or IP is
 * the printer's data and status ports.
 */
public class ConnectionFactory {
	/**
	 * Ports for a bare host. They are public and mutable, so changes affect later create calls.
	 */
	public static int DATA_PORT = 9100;
	public static int STATUS_PORT = 9200;

	private ConnectionFactory() {
	}

	public static Connection create(String address) throws ConnectionException {
		if (address == null || address.trim().length() == 0) {
			throw new ConnectionException("No printer address given");
		}
		address = address.trim();
		// The prefix is matched with case ignored.
		if (address.toUpperCase().startsWith("TCP:")) {
			// Example: "TCP:printer:6101" gives host "printer" and port 6101. A missing or
			// non-numeric port is reported as an invalid address.
			String[] parts = address.split(":");
			try {
				return new TcpConnection(parts[1], Integer.parseInt(parts[2]));
			} catch (RuntimeException e) {
				throw new ConnectionException("Invalid TCP address: " + address);
			}
		}
		if (address.toUpperCase().startsWith("USB_DIRECT:")) {
			// needs the app's UsbManager: use UsbConnectionConfig
			throw new ConnectionException("USB printers are opened with a UsbConnectionConfig: " + address);
		}
		return new MultiChannelTcpConnection(address, DATA_PORT, STATUS_PORT);
	}
}
