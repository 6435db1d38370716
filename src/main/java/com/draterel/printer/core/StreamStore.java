package com.draterel.printer.core;

import com.draterel.printer.link.ConnectionException;

import java.io.InputStream;

/**
 * Store and load data on printer storage by stream or local file path.
 */
public interface StreamStore {
	/**
	 * @param uncompressedStream
	 *            A stream of uncompressed data
	 * @param storageLocation
	 *            the storage location on the printer.
	 * @throws ConnectionException
	 */
	void storeFromStream(InputStream uncompressedStream, String storageLocation)
			throws ConnectionException;

	/**
	 * 
	 * @param uncompressedStream
	 *            A stream of uncompressed data
	 * @param storageLocation
	 *            the storage location on the printer.
	 * @throws ConnectionException
	 */
	void loadFromStream(InputStream uncompressedStream, String storageLocation)
			throws ConnectionException;

	/**
	 * @param interfaceFile
	 *            Local path to file
	 * @param storageLocation
	 *            the storage location on the printer.
	 * @throws ConnectionException
	 */
	void storeFile(String interfaceFile, String storageLocation)
			throws ConnectionException;

	/**
	 * @param interfaceFile
	 *            Local path to file
	 * @param storageLocation
	 *            the storage location on the printer.
	 * @throws ConnectionException
	 */
	void loadFile(String interfaceFile, String storageLocation)
			throws ConnectionException;
}
