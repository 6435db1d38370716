/*
 * Wraps an attached USB device as a found printer, addressed by its system device name, with no
 * reported properties.
 */
package com.draterel.printer.core.discovery;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.UsbConnectionConfig;

/**
 * A printer attached over USB.
 */
public class UsbDeviceInfo extends DeviceInfo {
	public UsbDevice usbDevice;
	private final UsbManager usbManager;

	public UsbDeviceInfo(UsbManager usbManager, UsbDevice usbDevice) {
		super(usbDevice.getDeviceName(), null);
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;
	}

	@Override
	public Connection getConnection() {
		// Each call builds a new, unopened link from the stored manager and device.
		return new UsbConnectionConfig(usbManager, usbDevice);
	}
}
