package com.draterel.printer.link.network.snmp;

/**
 * Exception thrown when an SNMPrequest does not have a response yet the response
 * is requested
 */
public class OidNotFoundException extends Exception {
	private static final long serialVersionUID = 6105355644794801060L;

	public OidNotFoundException() {
		super();
	}

	public OidNotFoundException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return "OidNotFoundException";
	}
}
