/*
 * Base for a printer status snapshot: the constructor resets counters and mode, then the
 * subclass's readStatus fills the flags, and readyToPrint is derived from them.
 */
package com.draterel.printer.core;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

public abstract class PrinterStatus
{
	public boolean hasError;
	public boolean headOpen;
	public boolean paperOut;
	public boolean pauseMode;
	public boolean labelPending;
	public boolean cutterJam;
	public boolean readyToPrint;
	private boolean initialized = false;
	protected Connection connection;
	public int labelsRemaining;
	public int batchRemaining;
	public boolean partialFormat;
	public boolean cancelled;
	public PrinterMode mode;
	public int printedCount;
	
      
	/**
	 * The connection is stored before initialize, so readStatus can read from it.
	 */
	public PrinterStatus(Connection connection) throws ConnectionException {
		
		this.connection = connection;
		labelsRemaining = 0;
		batchRemaining = 0;
		partialFormat = false;
		cancelled = false;
		mode = PrinterMode.UNKNOWN;
		printedCount = 0;
		
		initialize();
	}

	protected abstract void readStatus() throws ConnectionException;
	private void initialize() throws ConnectionException {
		// The guard limits readStatus to one call per instance.
		if(!this.initialized) {
			this.readStatus();
			this.initialized = true;
			// Ready only when none of paper out, cutter jam, label pending, head open, error or
			// pause is set; for example, paperOut true alone makes it false.
			this.readyToPrint = !this.paperOut;
			this.readyToPrint &= !this.cutterJam;
			this.readyToPrint &= !this.labelPending;
			this.readyToPrint &= !this.headOpen;
			this.readyToPrint &= !this.hasError;
			this.readyToPrint &= this.pauseMode ? false : true;
		}
	}
}
