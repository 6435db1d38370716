package com.draterel.printer.core;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.ConnectionException;

/**
 * Physical and status-level commands; all go over the connection and may throw
 * ConnectionException.
 */
public interface PrinterStatusControl {
	//
	// ControlPrint
	//

	/**
	 * Clears errors.
	 *
	 * @throws ConnectionException
	 */
    public void clearErrors() throws ConnectionException;

	/**
	 * Powers off the printer.
	 *
	 * @throws ConnectionException
	 */
    public void powerOff() throws ConnectionException;

	/**
	 * Feeds the stock.
	 *
	 * @throws ConnectionException
	 */
    public void feed() throws ConnectionException;

	/**
	 * Advances the stock to the cutter position.
	 *
	 * @throws ConnectionException
	 */
    public void cut() throws ConnectionException;

	//
	// Control
	//

	/**
	 * @param program
	 * @throws ProfileException
	 * @throws ConnectionException
	 */
    public void runProgram(String program)
			throws ConnectionException, ProfileException;
}
