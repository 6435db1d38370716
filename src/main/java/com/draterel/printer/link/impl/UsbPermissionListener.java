/*
 * Discovery callback that copies the USB device from each UsbDeviceInfo response into the
 * UsbConnection it serves.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.core.discovery.DeviceInfo;
import com.draterel.printer.core.discovery.DiscoveryHandler;
import com.draterel.printer.core.discovery.UsbDeviceInfo;

class UsbPermissionListener implements DiscoveryHandler {
	final UsbConnection connection;

	UsbPermissionListener(UsbConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onResponse(DeviceInfo info) {
		// Other DeviceInfo types are ignored; each USB response overwrites the previous one, so
		// the last one wins.
		if ((info instanceof UsbDeviceInfo))
			connection.device = ((UsbDeviceInfo) info).usbDevice;
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onError(String error) {
	}
}
