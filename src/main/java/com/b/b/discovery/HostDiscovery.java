package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery aimed at every address one host name resolves to. shouldStop returning true ends the
 * run after the first response is handled, and the short request packet is sent instead of the
 * default.
 */
public class HostDiscovery extends AbstractDiscovery {
	/**
	 * Constructs a HostDiscovery with the specified parameters.
	 * 
	 * @param host An string specifying the IP address or host name on which to perform device discovery.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed.
	 */
	public HostDiscovery(String host) throws DiscoveryException {
		this(host, 6000);
	}
	
	/**
	 * Constructs a HostDiscovery with the specified parameters.
	 * 
	 * @param host An string specifying the IP address or host name on which to perform device discovery.
	 * @param timeout The timeout in milliseconds for device discovery.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed.
	 */
	public HostDiscovery(String host, int timeout) throws DiscoveryException {
		super(timeout);
		try {
			// A name that resolves to several addresses targets all of them. Resolution failure
			// surfaces as a DiscoveryException carrying only the message text.
			targetAddresses = InetAddress.getAllByName(host);
		}
		catch (UnknownHostException e) {
			throw new DiscoveryException(e.getMessage());
		}
	}

	@Override
	protected void configureSocket(DiscoverySocket socket) { }
	@Override
	protected boolean shouldStop() { return true; }
	@Override
	protected DatagramPacket createRequestPacket() {
		return new DatagramPacket(SHORT_DISCOVERY_REQUEST, SHORT_DISCOVERY_REQUEST.length);
	}
	
}
