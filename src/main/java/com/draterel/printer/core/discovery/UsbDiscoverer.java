/*
 * Scans the attached USB devices on the caller's thread and reports each one that has a
 * printer-class interface to the handler, then calls onComplete.
 */
package com.draterel.printer.core.discovery;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Reports the attached USB devices that have a printer interface, then the end.
 */
public class UsbDiscoverer {
	private UsbDiscoverer() {
	}

	public static void findPrinters(UsbManager manager, DiscoveryHandler handler) {
		for (UsbDevice device : manager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
					handler.onResponse(new UsbDeviceInfo(manager, device));
					// Stops at the first printer interface, so each device is reported once.
					break;
				}
			}
		}
		// Reached even when no device matched.
		handler.onComplete();
	}
}
