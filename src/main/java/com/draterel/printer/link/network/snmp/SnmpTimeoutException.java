/*
 * Checked exception that SnmpClient raises when a get or set PDU reports that it timed out.
 */
package com.draterel.printer.link.network.snmp;

public class SnmpTimeoutException extends Exception {
	private static final long serialVersionUID = -2666725483542273634L;

	public SnmpTimeoutException() {
		super();
	}

	public SnmpTimeoutException(String message) {
		super(message);
	}
}
