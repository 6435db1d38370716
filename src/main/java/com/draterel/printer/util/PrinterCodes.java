/*
 * Holds printer control sequences as constant strings, built from raw byte values: escape followed
 * by a letter, a lone form feed, and a list of model codes.
 */
package com.draterel.printer.util;

/*
 * Printer control codes.
 */

public class PrinterCodes {

	private static final int escCode = 27;
	private static final int hValue = (int) 'h';
	private static final int vValue = (int) 'V';
	private static final int formFeedValue = 12;

	public static final String[] modelCodes = new String[] {"SH", "H8", "C"};
	/**
	 * Bytes become a string through the platform default charset, so escape (27) plus one ASCII
	 * letter gives a two-character sequence.
	 */
	public static final String escHCode = new String(new byte[] {(byte)escCode, (byte)hValue});
	public static final String escVCode = new String(new byte[] {(byte)escCode, (byte)vValue});
	public static final String formFeedCode = new String(new byte[] {(byte)formFeedValue});
	
}
