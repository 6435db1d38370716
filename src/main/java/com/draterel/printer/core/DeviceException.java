package com.draterel.printer.core;

/**
 * Thrown by printers.
 */
public class DeviceException extends Exception {
	/**
	 * The generated serial version UID
	 */
	private static final long serialVersionUID = -7177748635662213539L;

	/**
	 * Constructs an instance of <code>DeviceException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public DeviceException(String msg) {
		// Message is passed through unchanged.
		super(msg);
	}
}
