package com.draterel.printer.core;

/**
 * Thrown by a Label Printer.
 */
public class PrinterException extends Exception {

	/**
	 * The generated serial version UID
	 */
	private static final long serialVersionUID = 986695332296361578L;

	/**
	 * Constructs an instance of <code>PrinterException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public PrinterException(String msg) {
		// Message is passed through unchanged; callers build it from lower-level exception text.
		super(msg);
	}
}
