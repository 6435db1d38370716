package com.draterel.printer.weblink;

import java.util.Arrays;

/**
 * These are the steps required to configure the weblink
 */
public enum PrinterCommand {
	ConnectToPrinter, GetSettings, ConfigureWeblink, RestartPrinter, // If required
	ReconnectToPrinter, // If the printer restarted
	VerifyWeblinkConnection; // Was weblink connection successful
	
	/**
	 * Gives the step's position in declaration order, so reordering constants changes reported
	 * indices.
	 */
	public static int indexOfCommand(PrinterCommand cmd) {
		return Arrays.asList(PrinterCommand.values()).indexOf(cmd);
	}
}
