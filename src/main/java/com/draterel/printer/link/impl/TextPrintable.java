/*
 * Sends a fixed text as bytes over a Connection, either as a one-way transfer to an OutputStream
 * or as a write whose reply bytes are returned. The toBytes chain narrows step by step, from
 * toBytes to toBytesRange to toBytesRangeEncoded, and each step fills in defaults before
 * writeAndMatch is called.
 */
package com.draterel.printer.link.impl;

import com.draterel.printer.link.ByteMatcher;
import com.draterel.printer.link.Connection;
import com.printer.setting.validation.JsonValidator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TextPrintable implements Printable {
	private String text = "";

	public TextPrintable(String text) {
		this.text = text;
	}

	/*
	 * @see
	 * com.draterel.printer.link.impl.Printable#print(java.io.OutputStream,
	 * com.draterel.printer.link.Connection)
	 */
	@Override
	public void print(OutputStream os, Connection connection) throws com.draterel.printer.link.ConnectionException {
		// getBytes uses the platform default charset; the packet and chunk limits come from the
		// connection, and no ByteMatcher is given.
		connection.transfer(os, (InputStream) new ByteArrayInputStream(
				text.getBytes()), connection.getMaxPacketSize(),
				connection.getMaxChunkSize(), (ByteMatcher) null);
	}

	/*
	 * @see
	 * com.draterel.printer.link.impl.Printable#printWithOptions(java.io.OutputStream,
	 * com.draterel.printer.link.Connection, int, int, java.lang.String)
	 */
	@Override
	public void printWithOptions(OutputStream os, Connection connection,
			int readResponseLength, int readResponseTimeout, String pacingAlgorithm)
			throws com.draterel.printer.link.ConnectionException {
		// Same transfer as print, except that the pacing algorithm name is passed in place of a
		// null matcher.
		connection.transfer(os, new ByteArrayInputStream(text.getBytes()),
				connection.getMaxPacketSize(), connection.getMaxChunkSize(),
				pacingAlgorithm);
	}

	/*
	 * @see
	 * com.draterel.printer.link.impl.Printable#toBytes(com.draterel.printer.link.
	 * Connection)
	 */
	@Override
	public byte[] toBytes(Connection connection) throws com.draterel.printer.link.ConnectionException {
		// The connection's max packet size and max chunk size fill the expectedLength and
		// readResponseTimeout slots of toBytesRange.
		return toBytesRange(connection, connection.getMaxPacketSize(),
				connection.getMaxChunkSize());
	}

	/*
	 * @see
	 * com.draterel.printer.link.impl.Printable#toBytesRange(com.draterel.printer
	 * .link.Connection, int, int)
	 */
	@Override
	public byte[] toBytesRange(Connection connection, int expectedLength,
			int readResponseTimeout) throws com.draterel.printer.link.ConnectionException {
		// A null pacing algorithm is passed on.
		return toBytesRangeEncoded(connection, expectedLength,
				readResponseTimeout, null);
	}

	/*
	 * @see com.draterel.printer.link.impl.Printable#toBytesRangeEncoded(com.draterel
	 * .printer.link.Connection, int, int, java.lang.String)
	 */
	@Override
	public byte[] toBytesRangeEncoded(Connection channel, int expectedLength,
			int readResponseTimeout, String pacingAlgorithm)
			throws com.draterel.printer.link.ConnectionException {
		// The encoded text and the three settings go to writeAndMatch, and the bytes it returns
		// are the result.
		return channel.writeAndMatch(text.getBytes(), expectedLength,
				readResponseTimeout, pacingAlgorithm);
	}

	public byte[] toBytesDefault(Connection connection) throws com.draterel.printer.link.ConnectionException {
		// Uses the same connection-derived sizes as toBytes but passes a JsonValidator in place of
		// a pacing algorithm name.
		return connection.writeAndMatch(text.getBytes(),
				connection.getMaxPacketSize(), connection.getMaxChunkSize(),
				new JsonValidator());
	}
}
