/*
 * Relays each progress update unchanged to the print job's setPosition and keeps the
 * FirmwareDownloader that built it. sendFirmware uses it for multi-channel TCP connections.
 */
package com.b.b.d.render;

import com.draterel.printer.core.PrintJob;
import com.draterel.printer.error.ProgressListener;

class NetworkProgressForwarder implements ProgressListener {
	
	final FirmwareDownloader owner;
	final PrintJob listener;
	
	NetworkProgressForwarder( FirmwareDownloader owner, PrintJob listener ){
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void onProgress(int currentProgress, int total) {
		listener.setPosition(currentProgress, total);
	}
}
