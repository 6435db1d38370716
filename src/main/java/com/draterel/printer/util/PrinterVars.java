package com.draterel.printer.util;

/**
 * Command texts of the printer's named settings (SGD).
 */
public class PrinterVars {
	private PrinterVars() {
	}

	public static String getVar(String name) {
		// The name is put inside quotes as given, and the command ends with CR LF.
		return "! U1 getvar \"" + name + "\"\r\n";
	}

}
