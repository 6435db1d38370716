package com.draterel.printer.core;

import com.draterel.printer.error.FileAccess;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

/**
 * Core device view combining file access, control, variable sending and graphics over one
 * connection.
 */
public interface PrinterDevice extends FileAccess, PrinterControl, VariableSender, GraphicsDrawer {
	public void setConnection(Connection connection);

	/**
	 * @return the printer language.
	 */
	public PrinterLanguage getInfo();

	/**
	 * Requests the printer's current status.
	 *
	 * @return the printer's current status
	 * @throws ConnectionException
	 */
	public PrinterStatus getStatus() throws ConnectionException;

	/**
	 * Returns the connection the device sends over, as set by setConnection.
	 */
	public Connection getConnection();
}
