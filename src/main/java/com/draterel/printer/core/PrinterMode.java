package com.draterel.printer.core;

/**
 * How the printer hands out printed media.
 */
public enum PrinterMode {
	/**
	 * These are media handling modes. api.printer.PrinterMode, by contrast, names the printer
	 * language.
	 */
	UNKNOWN, REWIND, PEEL_OFF, TEAR_OFF, CUTTER, APPLICATOR, DELAYED_CUT, LINERLESS_PEEL,
	LINERLESS_REWIND, PARTIAL_CUTTER, RFID, KIOSK
}
