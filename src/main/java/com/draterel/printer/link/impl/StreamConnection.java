package com.draterel.printer.link.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface class to open a socket and get it's input and output streams
 */
public interface StreamConnection {
	/**
	 * Instructs the receiver to open a socket connection
	 * 
	 * @throws IOException
	 */
	void open() throws IOException;

	/**
	 * Instructs the receiver to close a socket connection
	 * 
	 * @throws IOException
	 */
	void close() throws IOException;

	/**
	 * Obtain the output stream from the receiver's connection
	 */
	OutputStream getOutputStream();

	/**
	 * Obtain the input stream from the receiver's connection
	 */
	InputStream getInputStream();
}
