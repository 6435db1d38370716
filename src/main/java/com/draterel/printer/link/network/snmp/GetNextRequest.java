/*
 * Builds an SNMP get-next PDU for one OID, with retry intervals derived from the settings' timeout
 * and retry count.
 */
package com.draterel.printer.link.network.snmp;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.pdu.OneGetNextPdu;

public class GetNextRequest extends SnmpRequest implements Observer {

	private int timeout;

	public GetNextRequest(String host, SnmpSettings settings) throws IOException {
		super(host, settings.getReadCommunity(), settings.getRetries());

		timeout = settings.getTimeout();
	}

	public void sendGetNext(String oid) {
		// isValidOid either returns true or throws IllegalArgumentException, so a bad OID never
		// reaches the PDU.
		if (isValidOid(oid)) {
			setDone(false);
			OneGetNextPdu pdu = new OneGetNextPdu(getContext());
			pdu.setRetryIntervals(buildRetryIntervals(timeout, retries));
			pdu.addOid(oid);
			setPdu(pdu);
		}
	}

}
