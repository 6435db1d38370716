package com.draterel.printer.core.discovery;

import com.b.b.discovery.HostDiscovery;
import com.b.b.discovery.MulticastDiscovery;

/**
 * Starts a network search; results reach the handler on another thread.
 */
public class NetworkDiscoverer {
	private NetworkDiscoverer() {
	}

	/**
	 * Broadcast, then multicast.
	 */
	public static void discoverAll(DiscoveryHandler handler) throws DiscoveryException {
		new MulticastDiscovery().startDiscovery(handler);
	}

	public static void discoverHost(DiscoveryHandler handler, String host) throws DiscoveryException {
		// Only the given host is asked; results still arrive through the handler.
		new HostDiscovery(host).startDiscovery(handler);
	}
}
