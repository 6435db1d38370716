/*
 * Checked exception for weblink configuration failures, built either from a message or by wrapping
 * another exception.
 */
package com.draterel.printer.weblink;

@SuppressWarnings("serial")
public class ConfigurationException extends Exception {

	private static final long SERIAL_ID = 954444541117062536L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(Exception e) {
		super(e);
	}
	
}
