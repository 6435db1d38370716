package com.b.b.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.core.discovery.NetworkDiscoverer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 1: each kind of discovery finds the stand-in printer and reports the end. */
public class DiscoveryTest {
	private static PrinterStandIn printer;

	@BeforeClass
	public static void start() throws Exception {
		// System properties are global to the JVM, so this value stays in place for every later
		// test in the same run.
		System.setProperty("printer.discovery.address", "127.0.0.1");
		printer = new PrinterStandIn().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		printer.close();
	}

	/**
	 * Callbacks may arrive on discovery threads while the test thread reads the results after
	 * await. This is why the list is copy-on-write and error is volatile.
	 */
	static class Found implements DiscoveryHandler {
		final List<DeviceInfo> printers = new CopyOnWriteArrayList<DeviceInfo>();
		final CountDownLatch end = new CountDownLatch(1);
		volatile String error;

		@Override
		public void onResponse(DeviceInfo info) {
			printers.add(info);
		}

		@Override
		public void onComplete() {
			end.countDown();
		}

		@Override
		public void onError(String message) {
			// An error also releases the latch, so a failure shows up at once through assertNull
			// instead of as a 30-second timeout.
			error = message;
			end.countDown();
		}

		void assertFoundStandIn() throws InterruptedException {
			// await returns false if neither onComplete nor onError runs within 30 seconds.
			assertTrue(end.await(30, TimeUnit.SECONDS));
			assertNull(error);
			// Exactly one entry is required. In the broadcast-then-multicast test this catches a
			// printer reported once by each method.
			assertEquals(1, printers.size());
			DeviceInfo info = printers.get(0);
			assertEquals("127.0.0.1", info.address);
			assertEquals(String.valueOf(printer.dataPort()), info.getProperties().get("PORT_NUMBER"));
			assertEquals("020000123456", info.getProperties().get("HARDWARE_ADDRESS"));
		}
	}

	@Test
	public void broadcast() throws Exception {
		Found found = new Found();
		new BroadcastDiscovery(500).startDiscovery(found);
		found.assertFoundStandIn();
	}

	@Test
	public void broadcastThenMulticastReportsThePrinterOnce() throws Exception {
		Found found = new Found();
		NetworkDiscoverer.discoverAll(found);
		found.assertFoundStandIn();
	}

	@Test
	public void subnetRange() throws Exception {
		Found found = new Found();
		new SubnetDiscovery("127.0.0.1-3", 500).startDiscovery(found);
		found.assertFoundStandIn();
	}

	@Test
	public void oneHost() throws Exception {
		Found found = new Found();
		new HostDiscovery("127.0.0.1", 500).startDiscovery(found);
		found.assertFoundStandIn();
	}

	@Test
	public void listOfHosts() throws Exception {
		Found found = new Found();
		// A host that does not answer comes first in the list. The same Found handler is passed
		// both to the constructor and to startDiscovery.
		new ListDiscovery(found, Arrays.asList("127.0.0.2", "127.0.0.1"), 500).startDiscovery(found);
		found.assertFoundStandIn();
	}
}
