package com.draterel.printer.core.discovery;

import com.b.b.discovery.ListDiscovery;

import java.util.List;

/**
 * Starts a search of the given names or addresses.
 */
public class DiscoveryRunner {
	private DiscoveryRunner() {
	}

	public static void run(DiscoveryHandler handler, List<String> addresses) throws DiscoveryException {
		// The same handler is passed both to the constructor and to startDiscovery.
		new ListDiscovery(handler, addresses).startDiscovery(handler);
	}
}
