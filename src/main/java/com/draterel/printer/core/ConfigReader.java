/*
 * Sends SGD commands to the printer as "! U1" text lines over a Connection. A setvar is written
 * with no reply. A do either ignores its reply, returns it or streams it. A get writes the
 * command, then waits for the reply using the connection's own first-reply and more-data timeouts,
 * unless explicit ones are passed. Most public methods are aliases that lead into getValue,
 * readValueWith, setValue, or the private doCommand and reply helpers.
 */
package com.draterel.printer.core;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.util.PrinterVars;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

/**
 * Reads, sets and runs the printer's named settings (SGD): getvar, setvar and do.
 */
public class ConfigReader {
	private ConfigReader() {
	}

	// ---- get: the value, "" when the printer does not answer

	public static String getValue(String name, Connection connection) throws ConnectionException {
		// Passes the connection's first-reply and more-data wait times, as the Connection contract
		// defines these two getters.
		return decodeRange(name, connection, connection.getMaxPacketSize(), connection.getMaxChunkSize());
	}

	public static String readValue(String name, Connection connection) throws ConnectionException {
		return getValue(name, connection);
	}

	public static String decodeText(String name, Connection connection) throws ConnectionException {
		return getValue(name, connection);
	}

	public static String decodeRange(String name, Connection connection, int firstReplyMs, int moreDataMs)
			throws ConnectionException {
		return reply(connection, PrinterVars.getVar(name), firstReplyMs, moreDataMs);
	}

	// ---- get with an argument (sent as a do, the reply read)

	public static String readValueWith(String name, String argument, Connection connection)
			throws ConnectionException {
		return decodePair(name, argument, connection, connection.getMaxPacketSize(), connection.getMaxChunkSize());
	}

	public static String queryValue(String name, String argument, Connection connection)
			throws ConnectionException {
		return readValueWith(name, argument, connection);
	}

	public static String decodePair(String name, String argument, Connection connection, int firstReplyMs,
			int moreDataMs) throws ConnectionException {
		// A query with an argument goes out as a do: name a with argument b becomes ! U1 do "a"
		// "b" plus CRLF, and its reply is returned.
		return reply(connection, doCommand(name, argument), firstReplyMs, moreDataMs);
	}

	// ---- set: no reply

	public static void setValue(String name, String value, Connection connection) throws ConnectionException {
		// Name and value are placed inside double quotes as given, and the bytes use the platform
		// default charset. Nothing is read back.
		connection.write(("! U1 setvar \"" + name + "\" \"" + value + "\"\r\n").getBytes());
	}

	public static void setConfig(String name, String value, Connection connection) throws ConnectionException {
		setValue(name, value, connection);
	}

	public static void writeSetting(String name, String value, Connection connection) throws ConnectionException {
		setValue(name, value, connection);
	}

	public static void applyPair(String name, String value, Connection connection) throws ConnectionException {
		setValue(name, value, connection);
	}

	/**
	 * Converts the int to decimal text first, so 5 is sent as "5".
	 */
	public static void applyAt(String name, int value, Connection connection) throws ConnectionException {
		setValue(name, String.valueOf(value), connection);
	}

	// ---- do

	public static String executeCommand(String name, String value, Connection connection)
			throws ConnectionException {
		return readValueWith(name, value, connection);
	}

	public static String convertPair(String name, String value, Connection connection) throws ConnectionException {
		return readValueWith(name, value, connection);
	}

	/**
	 * A do whose answer is not read (e.g. device.reset).
	 */
	public static void sendConfig(String name, String value, Connection connection) throws ConnectionException {
		connection.write(doCommand(name, value).getBytes());
	}

	/**
	 * A do whose answer is copied, as sent, into output.
	 */
	public static void writeValueTo(OutputStream output, String name, String value, Connection connection)
			throws ConnectionException {
		// The do command is wrapped as an input stream so that transfer sends it and copies the
		// reply bytes into output, undecoded.
		connection.transfer(output, new ByteArrayInputStream(doCommand(name, value).getBytes()),
				connection.getMaxPacketSize(), connection.getMaxChunkSize(), (String) null);
	}

	private static String doCommand(String name, String value) {
		return "! U1 do \"" + name + "\" \"" + value + "\"\r\n";
	}

	private static String reply(Connection connection, String command, int firstReplyMs, int moreDataMs)
			throws ConnectionException {
		byte[] reply = connection.writeAndMatch(command.getBytes(), firstReplyMs, moreDataMs, (String) null);
		// A null reply becomes an empty string. Otherwise one leading and one trailing double
		// quote are dropped, so a quoted on comes back as on.
		return reply == null ? "" : new String(reply).replaceAll("^\"|\"$", "");
	}
}
