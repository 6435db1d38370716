package com.draterel.printer.link.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.cyvenia.stubs.labelprinter.PrinterStandIn;
import com.cyvenia.stubs.usb.ShadowUsbPrinter;
import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.ConfigurablePrinter;
import com.draterel.printer.core.StatusListener;
import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.core.discovery.UsbDiscoverer;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.MultiChannelTcpConnection;
import com.draterel.printer.link.TcpConnection;
import com.draterel.printer.link.UsbConnectionConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 6: after a reset the link's helper finds the printer again by its hardware address, or over USB. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	/**
	 * Shared by every test of the class, so its reset counter keeps growing from one test to the
	 * next.
	 */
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
		// The reader is taken while the link is still open, before the reset, and is used only
		// after disconnect to find the printer again.
		DataReader reader = link.readResponse(30000);
		int resets = printer.resets;
		ConfigReader.setConfig("device.reset", "", link);
		link.disconnect();
		// An array lets the anonymous listener hand back values: index 0 is the printer found,
		// index 1 its text.
		final Object[] back = new Object[2];
		reader.send(new StatusListener() {
			@Override
			public void onStatus(ConfigurablePrinter found, String text) {
				back[0] = found;
				back[1] = text;
			}
		});
		// These checks run straight after send returns, so the callback must already have run by
		// then.
		assertEquals(resets + 1, printer.resets);
		assertEquals("V84.20.23Z", back[1]);
		Connection again = ((ConfigurablePrinter) back[0]).getConnection();
		assertTrue(again.isConnected());
		assertEquals("STANDIN1", ConfigReader.getValue("device.friendly_name", again));
		// Disconnected before it is returned; callers only read its port, type or description.
		again.disconnect();
		return again;
	}

	@Test(timeout = 60000)
	public void tcpLink() throws Exception {
		Connection again = resetAndReconnect(new TcpConnection("127.0.0.1", printer.dataPort()));
		// getPort returns text, so the expected port is turned into a String.
		assertEquals(String.valueOf(printer.dataPort()), ((TcpConnection) again).getPort());
	}

	@Test(timeout = 60000)
	public void dataAndStatusLinkKeepsBothPorts() throws Exception {
		Connection again = resetAndReconnect(
				new MultiChannelTcpConnection("127.0.0.1", printer.dataPort(), printer.statusPort()));
		assertEquals(String.valueOf(printer.statusPort()),
				((TcpConnection) ((MultiChannelTcpConnection) again).getStatusChannel()).getPort());
	}

	@Test(timeout = 60000)
	public void usbLink() throws Exception {
		UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		UsbDevice device = ShadowUsbPrinter.attach(manager, printer);
		try {
			final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
			final boolean[] complete = new boolean[1];
			UsbDiscoverer.findPrinters(manager, new DiscoveryHandler() {
				@Override
				public void onResponse(DeviceInfo info) {
					found.add(info);
				}

				@Override
				public void onComplete() {
					complete[0] = true;
				}

				@Override
				public void onError(String message) {
					fail(message);
				}
			});
			// Checked right after findPrinters, so discovery must have reported its results and
			// completion before returning.
			assertTrue(complete[0]);
			assertEquals(1, found.size());
			// For a USB printer the DeviceInfo address is the device name.
			assertEquals(device.getDeviceName(), found.get(0).address);
			Connection link = found.get(0).getConnection();
			link.open();
			assertEquals("V84.20.23Z", ConfigReader.getValue("appl.name", link));
			// ISO-8859-1 turns each character of the label into one byte; printedText is then
			// given the ^FD...^FS part of that label.
			link.write("^XA^FO20,20^FDOver USB^FS^XZ".getBytes("ISO-8859-1"));
			printer.printedText("^FDOver USB^FS");
			Connection again = resetAndReconnect(link);
			assertEquals(device.getDeviceName(), again.describe());
			assertTrue(again instanceof UsbConnectionConfig);
		} finally {
			printer.presence = null;
		}
	}
}
