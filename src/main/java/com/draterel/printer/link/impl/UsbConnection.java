/*
 * Waits for a USB printer, obtains permission for it, and hands a printer built on it to a
 * StatusListener. UsbPermissionListener fills the device field during each scan, and each pass
 * either finishes or sleeps and then checks the inherited timeout.
 */
package com.draterel.printer.link.impl;

import android.hardware.usb.UsbDevice;

import com.draterel.printer.util.Sleeper;
import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.PrinterFactory;
import com.draterel.printer.core.StatusListener;
import com.draterel.printer.core.discovery.UsbDiscoverer;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.DataReader;
import com.draterel.printer.link.PermissionRequester;
import com.draterel.printer.link.UsbConnectionConfig;

import java.util.concurrent.TimeoutException;

public class UsbConnection extends ReconnectHandler implements DataReader {
	UsbDevice device = null;

	public UsbConnection(Connection connection, long discoveryTimeoutMs) {
		super(connection, discoveryTimeoutMs);
	}

	@Override
	public void send(StatusListener statusListener) throws com.draterel.printer.link.ConnectionException,
			DeviceException, TimeoutException {
		// Cleared so that a device found by an earlier call is not reused.
		device = null;
		UsbConnectionConfig usbConfig = (UsbConnectionConfig) connection;

		PermissionRequester requester = usbConfig.getPermissionRequester();

		while (true) {
			// device is checked as soon as this returns, so only responses delivered by then
			// count.
			UsbDiscoverer.findPrinters(usbConfig.getUsbManager(), new UsbPermissionListener(this));
			if (device != null) {
				if ((!usbConfig.getUsbManager().hasPermission(device))
						&& (requester != null)) {
					requester.requestPermission(device);
				}

				// Polls every 2 seconds until permission is granted, checking the timeout each
				// time.
				while (!usbConfig.getUsbManager().hasPermission(device)) {
					Sleeper.sleep(2000L);
					checkTimeout();
				}

				usbConfig = new UsbConnectionConfig(usbConfig.getUsbManager(), device);
				String lang = getApplicationName(usbConfig);

				statusListener.onStatus(PrinterFactory.create(PrinterFactory
						.create(usbConfig)), lang);
				return;
			}
			// No device was found: waits 10 seconds and checks the timeout before scanning again.
			Sleeper.sleep(10000L);
			checkTimeout();
		}
	}

}
