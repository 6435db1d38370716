package com.draterel.printer.link.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.StatusListener;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: after a reset the link's helper finds the printer again by its hardware address. */
public class ReconnectTest {
	private static PrinterStandIn printer;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("printer.discovery.address", "127.0.0.1");
		printer = new PrinterStandIn().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		printer.close();
	}

	private static Connection resetAndReconnect(Connection link) throws Exception {
		link.open();
		DataReader reader = link.readResponse(30000);
		int resets = printer.resets;
		ConfigReader.setConfig("device.reset", "", link);
		link.disconnect();
		final Object[] back = new Object[2];
		reader.send(new StatusListener() {
			@Override
			public void onStatus(ConfigurablePrinter found, String text) {
				back[0] = found;
				back[1] = text;
			}
		});
		assertEquals(resets + 1, printer.resets);
		assertEquals("V84.20.23Z", back[1]);
		Connection again = ((ConfigurablePrinter) back[0]).getConnection();
		assertTrue(again.isConnected());
		assertEquals("STANDIN1", ConfigReader.getValue("device.friendly_name", again));
		again.disconnect();
		return again;
	}

	@Test(timeout = 60000)
	public void tcpLink() throws Exception {
		Connection again = resetAndReconnect(new TcpConnection("127.0.0.1", printer.dataPort()));
		assertEquals(String.valueOf(printer.dataPort()), ((TcpConnection) again).getPort());
	}

	@Test(timeout = 60000)
	public void dataAndStatusLinkKeepsBothPorts() throws Exception {
		Connection again = resetAndReconnect(
				new MultiChannelTcpConnection("127.0.0.1", printer.dataPort(), printer.statusPort()));
		assertEquals(String.valueOf(printer.statusPort()),
				((TcpConnection) ((MultiChannelTcpConnection) again).getStatusChannel()).getPort());
	}
}
