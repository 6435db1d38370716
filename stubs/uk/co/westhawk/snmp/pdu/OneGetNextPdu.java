// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.pdu;

import org.snmp4j.PDU;

import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.SnmpContext;

public class OneGetNextPdu extends Pdu {
	public OneGetNextPdu(SnmpContext context) {
		super(context, PDU.GETNEXT);
	}
}
