// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

public class PduException extends Exception {
	public PduException(String message) {
		super(message);
	}
}
