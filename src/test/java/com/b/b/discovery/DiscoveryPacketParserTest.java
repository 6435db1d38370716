/*
 * Tests DiscoveryPacketParser on reply packets built by a PrinterStandIn that is never started.
 * The V4 packet gives the address and named properties, including a status text that depends on
 * the head.latch setting, and hasLinkOsVersion is true. The V3 packet gives the hardware address,
 * port and protocol flag, and hasLinkOsVersion is false. An unknown version byte or a packet that
 * is too short throws PacketParseException.
 */
package com.b.b.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.discovery.DiscoveredDevice;

import org.junit.Test;

import java.util.Map;

/** Reply packets: the V4 and V3 layouts, derived fields and bad versions. */
public class DiscoveryPacketParserTest {
	private final PrinterStandIn printer = new PrinterStandIn();

	@Test
	public void v4FieldsAndStatus() throws Exception {
		// The setting must be in place before the packet is built, so that the packet carries the
		// open-head state the parser reports as "Door Open".
		printer.settings.put("head.latch", "open");
		DiscoveredDevice device = DiscoveryPacketParser.parse(printer.discoveryV4());
		Map<String, String> p = device.getProperties();
		assertEquals("127.0.0.1", device.address);
		assertEquals("STANDIN1", p.get("SYSTEM_NAME"));
		assertEquals("STANDIN1", p.get("DNS_NAME"));
		assertEquals("V84.20.23Z", p.get("FIRMWARE_VER"));
		assertEquals("SI0001", p.get("SERIAL_NUMBER"));
		assertEquals("4", p.get("LINK_OS_MAJOR_VER"));
		assertEquals("3", p.get("LINK_OS_MINOR_VER"));
		assertEquals("Door Open", p.get("PORT_STATUS"));
		assertTrue(DiscoveryPacketParser.hasLinkOsVersion(device));
	}

	@Test
	public void v3FieldsAndDerivedPort() throws Exception {
		DiscoveredDevice device = DiscoveryPacketParser.parse(printer.discoveryV3());
		Map<String, String> p = device.getProperties();
		assertEquals("127.0.0.1", device.address);
		assertEquals("STANDIN1", p.get("SYSTEM_NAME"));
		assertEquals("020000123456", p.get("HARDWARE_ADDRESS"));
		assertEquals("9100", p.get("PORT_NUMBER"));
		assertEquals("true", p.get("USING_NET_PROTOCOL"));
		assertFalse(DiscoveryPacketParser.hasLinkOsVersion(device));
	}

	@Test(expected = PacketParseException.class)
	public void unknownVersionIsRefused() throws Exception {
		byte[] packet = printer.discoveryV4();
		// The parser reads the version from the byte at index 3. Writing 5 there gives a version
		// it refuses.
		packet[3] = 5;
		DiscoveryPacketParser.parse(packet);
	}

	@Test(expected = PacketParseException.class)
	public void tooShortIsRefused() throws Exception {
		// Three bytes are shorter than either layout.
		DiscoveryPacketParser.parse(new byte[] { '.', ',', ':' });
	}
}
