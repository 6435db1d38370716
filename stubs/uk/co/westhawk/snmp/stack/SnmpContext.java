// Replacement for the westhawk SNMP library (not served): only the members the printer library calls; it hands on to snmp4j.
package uk.co.westhawk.snmp.stack;

import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.InetAddress;

/**
 * An SNMP v1 session with one agent (host and UDP port) under a community.
 */
public class SnmpContext {
	private final InetAddress host;
	private final int port;
	private String community = "public";
	private Snmp snmp;

	public SnmpContext(String host, int port, String contextName) throws IOException {
		this.host = InetAddress.getByName(host);
		this.port = port;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	synchronized Snmp session() throws IOException {
		if (snmp == null) {
			snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
		}
		return snmp;
	}

	/**
	 * Each attempt waits only the first interval, unlike westhawk, which waits each listed
	 * interval in turn.
	 */
	CommunityTarget target(int[] retryIntervals) {
		CommunityTarget target = new CommunityTarget(new UdpAddress(host, port), new OctetString(community));
		target.setVersion(SnmpConstants.version1);
		target.setRetries(retryIntervals.length - 1);
		target.setTimeout(retryIntervals[0]);
		return target;
	}

	public synchronized void destroy() {
		if (snmp != null) {
			try {
				snmp.close();
			} catch (IOException e) {
				// already closed
			}
			snmp = null;
		}
	}
}
