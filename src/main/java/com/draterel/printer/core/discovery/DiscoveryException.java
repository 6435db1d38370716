/*
 * Checked failure of a printer search, thrown by the discovery starters.
 */
package com.draterel.printer.core.discovery;

public class DiscoveryException extends Exception {
	private static final long serialVersionUID = 1L;

	public DiscoveryException(String message) {
		super(message);
	}
}
