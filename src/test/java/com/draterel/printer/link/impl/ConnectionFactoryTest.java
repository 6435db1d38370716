/*
 * Checks ConnectionFactory.create. TCP:host:port gives a TcpConnection to one port, a bare host
 * gives a MultiChannelTcpConnection with data and status channels on the factory's static ports,
 * and malformed or unsupported addresses throw ConnectionException. One PrinterStandIn serves all
 * tests, and those static ports are set once before the class runs. create does not connect; open
 * does, and a write before it is refused.
 */
package com.draterel.printer.link.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;
import com.printer.setting.validation.JsonValidator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: links opened by address exchange data with the stand-in; then the address forms. */
public class ConnectionFactoryTest {
	private static PrinterStandIn printer;

	@BeforeClass
	public static void start() throws Exception {
		printer = new PrinterStandIn().start();
		ConnectionFactory.DATA_PORT = printer.dataPort();
		ConnectionFactory.STATUS_PORT = printer.statusPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		printer.close();
	}

	@Test
	public void tcpAddressExchangesData() throws Exception {
		Connection link = ConnectionFactory.create("TCP:127.0.0.1:" + printer.dataPort());
		link.open();
		try {
			link.write("^XA^FDhello^FS^XZ".getBytes());
			// The raw label is printed, while the getvar command is answered rather than printed,
			// so printed holds only the label. The reply keeps its quotes.
			byte[] reply = link.writeAndMatch("! U1 getvar \"appl.name\"\r\n".getBytes(), 2000, 200, (String) null);
			assertEquals("\"V84.20.23Z\"", new String(reply));
			assertEquals("^XA^FDhello^FS^XZ", printer.printed.toString());
		} finally {
			link.disconnect();
		}
		assertFalse(link.isConnected());
	}

	@Test
	public void bareHostOpensDataAndStatusChannels() throws Exception {
		MultiChannelTcpConnection link = (MultiChannelTcpConnection) ConnectionFactory.create("127.0.0.1");
		link.open();
		try {
			assertTrue(link.getStatusChannel().isConnected());
			// The status channel takes a JSON request, with a JsonValidator passed as the match
			// for the reply, here print.tone's value 15.
			byte[] reply = link.getStatusChannel().writeAndMatch("{}{\"print.tone\":null}".getBytes(), 2000, 500,
					new JsonValidator());
			assertEquals("{\"print.tone\":\"15\"}", new String(reply));
			// describe gives just the host for a two-channel link.
			assertEquals("127.0.0.1", link.describe());
		} finally {
			link.disconnect();
		}
	}

	@Test
	public void addressForms() throws Exception {
		// Surrounding spaces are trimmed, and the port is kept as the text "6101". create only
		// parses the address, so these hosts are never contacted.
		TcpConnection tcp = (TcpConnection) ConnectionFactory.create(" TCP:printer.local:6101 ");
		assertEquals("printer.local", tcp.getAddress());
		assertEquals("6101", tcp.getPort());
		MultiChannelTcpConnection both = (MultiChannelTcpConnection) ConnectionFactory.create("10.0.0.7");
		assertEquals("10.0.0.7", ((TcpConnection) both.getDataChannel()).getAddress());
		assertEquals(String.valueOf(printer.statusPort()), ((TcpConnection) both.getStatusChannel()).getPort());
		// These are rejected: an empty address, no port, a non-numeric port, and a link type other
		// than TCP.
		for (String bad : new String[] { "", "TCP:host", "TCP:host:port", "USB_DIRECT:123" }) {
			try {
				ConnectionFactory.create(bad);
				fail(bad);
			} catch (ConnectionException expected) {
			}
		}
	}

	@Test
	public void closedLinkRefusesWritesAndClosedPortRefusesOpen() throws Exception {
		Connection link = ConnectionFactory.create("TCP:127.0.0.1:" + printer.dataPort());
		try {
			link.write(new byte[] { 1 });
			fail();
		} catch (ConnectionException expected) {
			assertEquals("Connection is not open.", expected.getMessage());
		}
		// Binding to port 0 takes a free port, which is closed again so that the open below finds
		// nothing listening and throws.
		java.net.ServerSocket unused = new java.net.ServerSocket(0);
		int port = unused.getLocalPort();
		unused.close();
		try {
			ConnectionFactory.create("TCP:127.0.0.1:" + port).open();
			fail();
		} catch (ConnectionException expected) {
		}
	}
}
