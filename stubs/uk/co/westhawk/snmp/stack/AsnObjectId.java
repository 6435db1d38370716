// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.smi.OID;

/**
 * A dotted object identifier; a malformed one is refused.
 */
public class AsnObjectId extends AsnObject {
	private final OID oid;

	public AsnObjectId(String oid) {
		if (oid == null || !oid.matches("\\.?\\d+(\\.\\d+)+")) {
			throw new IllegalArgumentException("Bad oid: " + oid);
		}
		this.oid = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
	}

	AsnObjectId(OID oid) {
		this.oid = oid;
	}

	public String getValue() {
		return oid.toDottedString();
	}

	@Override
	OID toVariable() {
		return oid;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
