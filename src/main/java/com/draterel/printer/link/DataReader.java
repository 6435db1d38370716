package com.draterel.printer.link;

import com.draterel.printer.core.DeviceException;
import com.draterel.printer.core.StatusListener;
import com.draterel.printer.core.discovery.DiscoveryException;

import java.util.concurrent.TimeoutException;

/**
 * Waits for a printer to come back and hands the new printer to the listener.
 */
public interface DataReader {
	/**
	 * Blocks until the printer is found again. Exceeding the time limit gives TimeoutException.
	 */
	void send(StatusListener listener)
			throws ConnectionException, DiscoveryException, DeviceException, TimeoutException;
}
