/*
 * Contract for content that can be written to an OutputStream through a Connection, or sent over
 * one with the reply returned as bytes.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.link.Connection;

import java.io.OutputStream;

public interface Printable {
	void print(OutputStream os, Connection connection)
			throws com.draterel.printer.link.ConnectionException;

	byte[] toBytes(Connection connection)
			throws com.draterel.printer.link.ConnectionException;

	/**
	 * TextPrintable passes the last string argument on as a pacing algorithm name.
	 */
	byte[] toBytesRangeEncoded(Connection channel, int offset, int length, String charsetName)
			throws com.draterel.printer.link.ConnectionException;

	byte[] toBytesRange(Connection channel, int offset, int length)
			throws com.draterel.printer.link.ConnectionException;

	void printWithOptions(OutputStream os, Connection connection, int offset, int length, String charsetName)
			throws com.draterel.printer.link.ConnectionException;


}
