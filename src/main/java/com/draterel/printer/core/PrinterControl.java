package com.draterel.printer.core;

import com.draterel.printer.link.ConnectionException;

import java.io.UnsupportedEncodingException;

/**
 * Printer control commands; each call sends over the current connection and may throw
 * ConnectionException.
 */
public interface PrinterControl {
	//
	// ControlPrint
	//

	/**
	 * Pauses the printer.
	 *
	 * @throws ConnectionException
	 */
    public void pause() throws ConnectionException;

	/**
	 * Resumes processing after a pause.
	 *
	 * @throws ConnectionException
	 */
    public void resume() throws ConnectionException;

	/**
	 * Cancels printing.
	 *
	 * @throws ConnectionException
	 */
    public void cancel() throws ConnectionException;

	//
	// ControlFormat
	//

	/**
	 * Sets a property on the printer.
	 *
	 * @param property
	 *            - name of property to set.
	 * @param value
	 *            - value of property to set.
	 * @throws UnsupportedEncodingException
	 * @throws ConnectionException
	 */
    public void setOption(String property, String value)
			throws ConnectionException, UnsupportedEncodingException;

	//
	// Control
	//

	/**
	 * Resets the printer.
	 *
	 * @throws ConnectionException
	 */
    public void reset() throws ConnectionException;

	/**
	 * Sets a new label size on the printer.
	 *
	 * @param size
	 *            - the label size.
	 * @throws ConnectionException
	 */
    public void setLabel(String size) throws ConnectionException;
}
