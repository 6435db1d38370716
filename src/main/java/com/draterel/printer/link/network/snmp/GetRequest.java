/*
 * Builds an SNMP get PDU for one OID using the read community, ready for SnmpRequest.send.
 */
package com.draterel.printer.link.network.snmp;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.pdu.OneGetPdu;

public class GetRequest extends SnmpRequest implements Observer {

	private int timeout;

	public GetRequest(String host, SnmpSettings settings) throws IOException {
		super(host, settings.getReadCommunity(), settings.getRetries());

		timeout = settings.getTimeout();
	}

	/**
	 * Send a get for a given OID.
	 */
	public void sendGet(String oid) {
		if (isValidOid(oid)) {
			// Clearing done re-arms send, which only sends while done is false.
			setDone(false);
			OneGetPdu pdu = new OneGetPdu(getContext());
			pdu.setRetryIntervals(buildRetryIntervals(timeout, retries));
			pdu.addOid(oid);
			setPdu(pdu);
		}
	}
}
