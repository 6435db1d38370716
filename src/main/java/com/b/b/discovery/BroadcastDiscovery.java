package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery sent to the limited broadcast address, so it reaches only the local segment. The
 * socket needs no extra setup for this.
 */
public class BroadcastDiscovery extends AbstractDiscovery {
	private final String address = System.getProperty("printer.discovery.address", "255.255.255.255");

	/**
	 * Constructs a BroadcastDiscovery with the given parameters.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public BroadcastDiscovery() throws DiscoveryException {
		this(6000);
	}
	
	/**
	 * Constructs a BroadcastDiscovery with the given parameters.
	 * 
	 * @param timeout The maximum amount of time in milliseconds on which to search for printers
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public BroadcastDiscovery(int timeout) throws DiscoveryException {
		super(timeout);

		try {
			// Resolving a dotted literal does not query DNS, so the catch is there only to satisfy
			// the checked exception.
			targetAddresses = InetAddress.getAllByName(address);
		}
		catch (UnknownHostException e) {
			throw new DiscoveryException(e.getMessage());
		}
	}
	
	@Override
	protected void configureSocket(DiscoverySocket socket) { }

}
