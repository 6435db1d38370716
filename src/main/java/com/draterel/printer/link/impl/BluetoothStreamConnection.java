/*
 * Adapts an Android BluetoothSocket to StreamConnection: open connects the socket, close closes
 * it, and the stream getters hand back the socket's own streams.
 */
package com.draterel.printer.link.impl;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothStreamConnection implements StreamConnection {
	private BluetoothSocket socket;

	public BluetoothStreamConnection(BluetoothSocket socket) {
		this.socket = socket;
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#open()
	 */
	@Override
	public void open() throws IOException {
		socket.connect();
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#close()
	 */
	@Override
	public void close() throws IOException {
		socket.close();
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() {
		try {
			// An IOException here leaves through sneakyThrow still as an IOException, although the
			// method does not declare it.
			return socket.getOutputStream();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/*
	 * @see com.draterel.printer.link.impl.StreamConnection#getInputStream()
	 */
	@Override
	public InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}
