/*
 * Joins the profile, operation, session, status, device, file-transfer, stream-store, format-field
 * and remote capabilities into one printer type. It adds a settable name, a settings list that may
 * fail with ConnectionException, and the firmware version.
 */
package com.draterel.printer.core;

import com.draterel.printer.error.PrinterOperations;
import com.draterel.printer.error.ProfileAccess;
import com.draterel.printer.link.ConnectionException;

import java.util.List;

public interface ConfigurablePrinter extends ProfileAccess, PrinterOperations,
		PrinterSession, PrinterStatusControl, PrinterDevice, FileTransfer,
		StreamStore, FormatFields, RemotePrinter {
	public void setName(String name);

	public List<PrinterSetting> getEntries() throws ConnectionException;

	public String getName();

	public FirmwareVersion getFirmwareVersion();
}
