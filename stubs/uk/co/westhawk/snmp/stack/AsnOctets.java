// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class AsnOctets extends AsnObject {
	private final String value;

	public AsnOctets(String value) {
		this.value = value;
	}

	@Override
	Variable toVariable() {
		return new OctetString(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
