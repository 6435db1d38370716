/*
 * Checked exception with a reason message, raised by link connection operations such as open and
 * disconnect.
 */
package com.draterel.printer.link;

public class ConnectionException extends Exception {
	private static final long serialVersionUID = 6009932973486330791L;

	public ConnectionException(String reason) {
		super(reason);
	}
}
