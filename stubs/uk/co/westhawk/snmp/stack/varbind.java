// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

/**
 * One object identifier and its value from a reply.
 */
public class varbind {
	private final AsnObjectId oid;
	private final AsnObject value;

	varbind(AsnObjectId oid, AsnObject value) {
		this.oid = oid;
		this.value = value;
	}

	public AsnObjectId getOid() {
		return oid;
	}

	public AsnObject getValue() {
		return value;
	}
}
