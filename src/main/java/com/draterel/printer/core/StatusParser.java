package com.draterel.printer.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Readable messages for the problems a printer status reports, one per flag that keeps the printer
 * from being ready to print.
 */
public class StatusParser {
	private final PrinterStatus status;

	/**
	 * A null status is accepted here and fails only in getMessages.
	 */
	public StatusParser(PrinterStatus status) {
		this.status = status;
	}

	/**
	 * Messages follow a fixed order of checks, not severity. When no flag is set, the result is an
	 * empty array.
	 */
	public String[] getMessages() {
		List<String> messages = new ArrayList<String>();
		if (status.paperOut) {
			messages.add("Paper Out");
		}
		if (status.headOpen) {
			messages.add("Head Open");
		}
		if (status.pauseMode) {
			messages.add("Paused");
		}
		if (status.cutterJam) {
			messages.add("Cutter Jammed");
		}
		if (status.labelPending) {
			messages.add("Label Pending");
		}
		if (status.hasError) {
			messages.add("Printer Error");
		}
		return messages.toArray(new String[0]);
	}
}
