// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.Variable;

/**
 * A value of a variable binding.
 */
public abstract class AsnObject {
	abstract Variable toVariable();

	static AsnObject of(Variable variable) {
		if (variable instanceof org.snmp4j.smi.Integer32) {
			return new AsnInteger(variable.toInt());
		}
		// Counters and object ids also become AsnOctets text here, unlike the library's typed
		// classes.
		return new AsnOctets(variable.toString());
	}
}
