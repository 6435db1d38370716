/*
 * Gives its subclasses a shared link, a deadline counted from construction, and a query of the
 * printer's application name.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.link.DataReader;

import java.util.concurrent.TimeoutException;

/**
 * Base of the helpers that find a printer again after it restarted, within a time limit.
 */
public abstract class ReconnectHandler implements DataReader {
	protected Connection connection;
	protected long startTime;
	private final long timeoutMs;

	public ReconnectHandler(Connection connection, long timeoutMs) {
		this.connection = connection;
		this.timeoutMs = timeoutMs;
		this.startTime = System.currentTimeMillis();
	}

	protected void checkTimeout() throws TimeoutException {
		// With timeoutMs 30000, a call made 30001 ms after construction throws, and one made at
		// exactly 30000 ms does not.
		if (System.currentTimeMillis() - startTime > timeoutMs) {
			throw new TimeoutException("The printer did not come back within " + timeoutMs + " ms");
		}
	}

	protected String getApplicationName(Connection connection) throws ConnectionException {
		// Opens the link before the read; on a StreamLink, opening an open link does nothing.
		connection.open();
		return ConfigReader.readValue("appl.name", connection);
	}
}
