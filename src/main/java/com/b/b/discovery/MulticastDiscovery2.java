package com.b.b.discovery;

import com.draterel.printer.core.discovery.DiscoveryException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Discovery through the multicast group in address. The hop count becomes the socket TTL and
 * bounds how many routers a request may cross.
 */
public class MulticastDiscovery2 extends AbstractDiscovery {
	private final String address = System.getProperty("printer.discovery.address", "224.0.1.55");
	private int hops = 0;
	
	/**
	 * Constructs a MulticastDiscovery2 with the given parameters.
	 * 
	 * @param hops The number of hops a packet may take during multicast transmission.
	 * 
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public MulticastDiscovery2(int hops) throws DiscoveryException {
		this(hops, 6000);
	}
	
	/**
	 * Constructs a MulticastDiscovery2 with the given parameters.
	 * 
	 * @param hops The number of hops a packet may take during multicast transmission.
	 * @param timeout The maximum amount of time in milliseconds on which to search for printers
	 * @throws DiscoveryException Thrown if the discovery cannot be constructed
	 */
	public MulticastDiscovery2(int hops, int timeout) throws DiscoveryException {
		super(timeout);

		// Negative hops are rejected here, before the socket sees them. Zero passes the check,
		// which keeps packets on the local host.
		if (hops < 0) {
			throw new DiscoveryException(hops + " is an invalid multicast hop argument");
		} 
		
		this.hops = hops;
		
		try {
			targetAddresses = InetAddress.getAllByName(address);
		}
		catch (UnknownHostException e) {
			throw new DiscoveryException(e.getMessage());
		}
	}
	
	@Override
	protected void configureSocket(DiscoverySocket socket) throws DiscoveryException {
		try {
			// The group is joined before the TTL is set. Any I/O failure in either step is
			// rethrown as a DiscoveryException.
			socket.joinGroup(address);
			socket.setTimeToLive(hops);
		}
		catch (IOException e) {
			throw new DiscoveryException(e.getMessage());
		}
	}

}
