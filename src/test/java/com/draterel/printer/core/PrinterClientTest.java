/*
 * Checks PrinterClient's SNMP reads and writes against one PrinterStandIn that both tests share.
 * SnmpRequest's static default port is pointed at it once for the whole class.
 */
package com.draterel.printer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.link.network.snmp.SnmpRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: SNMP get and set of printer values. */
public class PrinterClientTest {
	private static PrinterStandIn printer;

	@BeforeClass
	public static void start() throws Exception {
		printer = new PrinterStandIn().start();
		SnmpRequest.DEFAULT_PORT = printer.snmpPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		printer.close();
	}

	@Test
	public void getAndSetStringsAndIntegers() throws Exception {
		PrinterClient client = new PrinterClient("127.0.0.1");
		// A string written to 1.3.6.1.2.1.1.6.0 shows up in the printer's device.location setting.
		// An integer that is set is read back as its decimal text.
		assertEquals("STANDIN1", client.getString("1.3.6.1.2.1.1.5.0"));
		client.setString("1.3.6.1.2.1.1.6.0", "dock 4");
		assertEquals("dock 4", printer.settings.get("device.location"));
		client.setInteger("1.3.6.1.2.1.43.5.1.1.2.1", 25);
		assertEquals("25", client.getString("1.3.6.1.2.1.43.5.1.1.2.1"));
	}

	@Test
	public void unknownOidIsReported() throws Exception {
		try {
			// An OID the printer lacks raises a PrinterException whose message names it.
			new PrinterClient("127.0.0.1").getString("1.3.6.1.2.1.1.99.0");
			fail();
		} catch (PrinterException e) {
			assertEquals("oid 1.3.6.1.2.1.1.99.0 not found.", e.getMessage());
		}
	}
}
