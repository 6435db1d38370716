/*
 * Checks which address strings the one-argument SubnetDiscovery constructor accepts and which make
 * it throw DiscoveryException.
 */
package com.b.b.discovery;

import static org.junit.Assert.fail;

import com.draterel.printer.core.discovery.DiscoveryException;

import org.junit.Test;

/** Subnet search addresses: a.b.c.*, a.b.c.N and a.b.c.N-M with hosts 1-254 only. */
public class SubnetDiscoveryTest {
	@Test
	public void acceptedAndRefusedForms() throws Exception {
		new SubnetDiscovery("10.1.2.*");
		new SubnetDiscovery("10.1.2.7");
		new SubnetDiscovery("10.1.2.1-254");
		// Each of these is refused: null, only three parts, host 0 or 255, a range whose end is
		// below its start, a non-numeric host, and a third part over 255.
		for (String bad : new String[] { null, "10.1.2", "10.1.2.0", "10.1.2.255", "10.1.2.9-3", "10.1.2.a",
				"10.1.300.1" }) {
			try {
				new SubnetDiscovery(bad);
				fail(bad);
			} catch (DiscoveryException expected) {
			}
		}
	}
}
