package com.draterel.printer.core;

import com.draterel.printer.core.discovery.DiscoveryException;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeoutException;

/**
 * File transfer to and from the printer with progress reported through a PrintJob.
 */
public interface FileTransfer {
	/**
	 * Sends a file to the printer.
	 * 
	 * @param fileName
	 *            Name of the file
	 * @param printJob
	 *            Used to monitor file transfer progress
	 * @throws ConnectionException
	 * @throws ProfileException
	 * @throws DiscoveryException
	 * @throws DeviceException
	 * @throws FileNotFoundException
	 * @throws TimeoutException
	 */
	void uploadFile(String fileName, long data, PrintJob printJob)
			throws ConnectionException, ProfileException, DiscoveryException,
			DeviceException, FileNotFoundException, TimeoutException;
	
	/**
	 * Overload without the long argument.
	 */
	public void uploadFile(String filename, PrintJob printJob)
			throws ConnectionException, ProfileException, DiscoveryException,
			DeviceException, FileNotFoundException, TimeoutException;

	/**
	 * Retrieves a file from a printer.
	 * 
	 * @param fileName
	 *            Remote file path.
	 * @param printJob
	 *            Used to monitor file transfer progress
	 * @throws ConnectionException
	 * @throws ProfileException
	 * @throws DeviceException
	 * @throws DiscoveryException
	 * @throws FileNotFoundException
	 * @throws TimeoutException
	 */
	void downloadFile(String fileName, long data, PrintJob printJob)
			throws ConnectionException, ProfileException, DiscoveryException,
			DeviceException, FileNotFoundException, TimeoutException;
	
	
	/**
	 * Overload without the long argument; filePath is the remote path.
	 */
	public void downloadFile(String filePath, PrintJob printJob)
			throws ConnectionException, ProfileException, DiscoveryException,
			DeviceException, FileNotFoundException, TimeoutException;
}
