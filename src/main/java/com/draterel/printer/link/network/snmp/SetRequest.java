/*
 * Builds an SNMP set PDU that assigns one value to one OID, using the write community.
 */
package com.draterel.printer.link.network.snmp;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.SetPdu;

public class SetRequest extends SnmpRequest implements Observer {

	private int timeout;

	/**
	 * Uses community "public" and 5 retries; timeout stays 0, so the PDU gets the fixed interval
	 * table 500, 1000, 2000, 5000, 5000.
	 */
	public SetRequest(String host) throws IOException {
		super(host);
	}

	public SetRequest(String host, SnmpSettings settings) throws IOException {
		super(host, settings.getWriteCommunity(), settings.getRetries());

		timeout = settings.getInterval();
	}

	public void sendSet(String oid, Object o) {
		if (isValidOid(oid)) {
			setDone(false);
			SetPdu pdu = new SetPdu(getContext());
			pdu.setRetryIntervals(buildRetryIntervals(timeout, retries));
			pdu.addOid(oid, (AsnObject) o);
			setPdu(pdu);
		}
	}
}
