/*
 * Checks ConfigReader's calls for reading, setting and running named printer settings over an open
 * TcpConnection to the PrinterStandIn's data port. It also checks SettingsQuery, which opens its
 * own link from just a host name. A fresh printer and link are made before each test and closed
 * after it.
 */
package com.draterel.printer.core;

import static org.junit.Assert.assertEquals;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.impl.ConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

/** Job 3: get, set and do of named settings over a data link, and settings set by address. */
public class ConfigReaderTest {
	private PrinterStandIn printer;
	private Connection link;

	@Before
	public void start() throws Exception {
		printer = new PrinterStandIn().start();
		link = new TcpConnection("127.0.0.1", printer.dataPort());
		link.open();
	}

	@After
	public void stop() throws Exception {
		link.disconnect();
		printer.close();
	}

	@Test
	public void getSetAndDo() throws Exception {
		// readValue and getValue give the bare value. writeValueTo instead copies the reply, still
		// in quotes, to the stream, and it also sets the value on the printer.
		assertEquals("V84.20.23Z", ConfigReader.readValue("appl.name", link));
		ConfigReader.setValue("device.location", "back office", link);
		assertEquals("back office", ConfigReader.getValue("device.location", link));
		// applyAt sets print.tone to 22, and decodeRange reads it back as the text "22".
		ConfigReader.applyAt("print.tone", 22, link);
		assertEquals("22", ConfigReader.decodeRange("print.tone", link, 2000, 200));
		assertEquals("zpl", ConfigReader.executeCommand("device.languages", "zpl", link));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConfigReader.writeValueTo(out, "device.languages", "line_print", link);
		assertEquals("\"line_print\"", out.toString());
		assertEquals("line_print", printer.settings.get("device.languages"));
	}

	@Test
	public void settingsQuerySetsByAddress() throws Exception {
		// SettingsQuery builds its link from the host alone, so ConnectionFactory's static ports
		// must point at this printer first. These fields are static and shared by every test that
		// sets them.
		ConnectionFactory.DATA_PORT = printer.dataPort();
		ConnectionFactory.STATUS_PORT = printer.statusPort();
		Map<String, String> applied = SettingsQuery.querySettings("127.0.0.1", Collections.singletonMap("print.tone", "12"));
		assertEquals("12", applied.get("print.tone"));
		assertEquals("12", printer.settings.get("print.tone"));
	}

	@Test
	public void unknownSettingAndSilenceGiveTexts() throws Exception {
		// An unknown setting name comes back as "?". A server that accepts the connection but
		// never answers gives an empty string once decodeRange stops waiting.
		assertEquals("?", ConfigReader.readValue("no.such.setting", link));
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Connection quiet = new TcpConnection("127.0.0.1", silent.getLocalPort());
		quiet.open();
		assertEquals("", ConfigReader.decodeRange("appl.name", quiet, 300, 100));
		quiet.disconnect();
		silent.close();
	}
}
