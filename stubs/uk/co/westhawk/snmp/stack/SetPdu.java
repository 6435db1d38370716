// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.PDU;

public class SetPdu extends Pdu {
	public SetPdu(SnmpContext context) {
		super(context, PDU.SET);
	}

	@Override
	public void addOid(String oid, AsnObject value) {
		super.addOid(oid, value);
	}
}
