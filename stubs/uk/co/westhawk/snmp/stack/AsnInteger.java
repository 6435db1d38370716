// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

public class AsnInteger extends AsnObject {
	private final int value;

	public AsnInteger(int value) {
		this.value = value;
	}

	@Override
	Variable toVariable() {
		return new Integer32(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
