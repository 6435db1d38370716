/*
 * A StreamLink to a USB printer. Each open makes a BulkStream, which opens the device through the
 * UsbManager, claims interface 0 and picks its bulk IN and OUT endpoints. Writes are bulk
 * transfers on OUT. Reads poll IN into a 16 KB buffer that available and read empty, and describe
 * gives the device name.
 */
package com.draterel.printer.link;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.draterel.printer.link.impl.UsbConnection;
import com.draterel.printer.link.impl.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a printer attached over USB, through the bulk endpoints of its first interface.
 */
public class UsbConnectionConfig extends StreamLink {
	/**
	 * Time limit of each outgoing bulk transfer.
	 */
	private static final int TRANSFER_TIMEOUT_MS = 5000;
	private final UsbManager usbManager;
	private final UsbDevice device;

	public UsbConnectionConfig(UsbManager usbManager, UsbDevice device) {
		this.usbManager = usbManager;
		this.device = device;
	}

	public UsbManager getUsbManager() {
		return usbManager;
	}

	/**
	 * None: the app asks for USB permission itself, UsbConnection then waits for it.
	 */
	public PermissionRequester getPermissionRequester() {
		return null;
	}

	@Override
	public String describe() {
		return device.getDeviceName();
	}

	@Override
	public DataReader readResponse(long timeoutMs) {
		return new UsbConnection(this, timeoutMs);
	}

	@Override
	protected StreamConnection createStream() {
		return new BulkStream();
	}

	/**
	 * Holds the state of one open; StreamLink asks for a new BulkStream on every open.
	 */
	private final class BulkStream implements StreamConnection {
		private UsbDeviceConnection link;
		private UsbInterface usbInterface;
		private UsbEndpoint in;
		private UsbEndpoint out;
		private final byte[] pending = new byte[16384];
		private int pendingStart;
		private int pendingEnd;

		@Override
		public void open() throws IOException {
			link = usbManager.openDevice(device);
			// openDevice gives null when the device cannot be opened.
			if (link == null || device.getInterfaceCount() == 0) {
				throw new IOException("Cannot open USB device " + device.getDeviceName());
			}
			usbInterface = device.getInterface(0);
			// With force set to true, Android detaches a kernel driver that holds the interface.
			link.claimInterface(usbInterface, true);
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(i);
				// Non-bulk endpoints are skipped; if several bulk endpoints share a direction, the
				// last one wins.
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
						in = endpoint;
					} else {
						out = endpoint;
					}
				}
			}
		}

		@Override
		public void close() {
			link.releaseInterface(usbInterface);
			link.close();
		}

		@Override
		public OutputStream getOutputStream() {
			return new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				@Override
				public void write(byte[] data, int offset, int length) throws IOException {
					if (link.bulkTransfer(out, data, offset, length, TRANSFER_TIMEOUT_MS) < 0) {
						throw new IOException("USB write failed");
					}
				}
			};
		}

		@Override
		public InputStream getInputStream() {
			return new InputStream() {
				@Override
				public int available() {
					// A new transfer starts only once the buffer is drained, so unread bytes are
					// never overwritten. It waits up to 50 ms, and a negative result becomes 0
					// bytes.
					if (pendingStart == pendingEnd && in != null) {
						pendingStart = 0;
						pendingEnd = Math.max(0, link.bulkTransfer(in, pending, pending.length, 50));
					}
					return pendingEnd - pendingStart;
				}

				@Override
				public int read() {
					// Returns -1 whenever the 50 ms poll brings nothing, not only at the end of
					// the stream.
					return available() == 0 ? -1 : pending[pendingStart++] & 0xFF;
				}

				@Override
				public int read(byte[] data, int offset, int length) {
					// Copies at most what is buffered, which can be 0.
					int count = Math.min(length, available());
					System.arraycopy(pending, pendingStart, data, offset, count);
					pendingStart += count;
					return count;
				}
			};
		}
	}
}
