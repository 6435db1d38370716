/*
 * Called to ask for permission to use a USB device.
 */
package com.draterel.printer.link;

import android.hardware.usb.UsbDevice;

public interface PermissionRequester {
	void requestPermission(UsbDevice device);
}
