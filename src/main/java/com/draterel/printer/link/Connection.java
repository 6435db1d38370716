package com.draterel.printer.link;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link to a printer. The two int arguments of writeAndMatch and transfer are timeouts in ms: how
 * long to wait for the first byte of the reply, then how long to wait for more data.
 */
public interface Connection {
	/**
	 * Opening an already open StreamLink does nothing. Disconnect followed by open makes a fresh
	 * stream.
	 */
	void open() throws ConnectionException;

	void disconnect() throws ConnectionException;

	boolean isConnected();

	void write(byte[] data) throws ConnectionException;

	void write(byte[] data, int offset, int length) throws ConnectionException;

	/**
	 * The bytes available now, or null when there are none.
	 */
	byte[] readAll() throws ConnectionException;

	int getBytesAvailable() throws ConnectionException;

	/**
	 * Writes data, then reads until the matcher accepts the reply or a wait runs out.
	 */
	byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException;

	/**
	 * In StreamLink the terminator is compared with the reply after surrounding whitespace is
	 * trimmed.
	 */
	byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException;

	/**
	 * Sends the bytes of in and copies the reply into out.
	 */
	void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException;

	void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException;

	/**
	 * Writes all of in up to its end without reading any reply.
	 */
	void sendStream(InputStream in) throws ConnectionException;

	void receiveInto(OutputStream out) throws ConnectionException;

	void setMode(int mode);

	/**
	 * In StreamLink this sets only the first-reply wait used by receiveInto.
	 */
	void setReadTimeout(int timeoutMs);

	void setWriteTimeout(int timeoutMs);

	/**
	 * The bare address of the printer (host name or IP for a network link).
	 */
	String describe();

	int getErrorCode();

	/** Time in ms to wait for the first byte of a reply. */
	int getMaxPacketSize();

	/** Time in ms to wait for more data once a reply has started. */
	int getMaxChunkSize();

	/**
	 * The helper that finds this printer again after it restarts, within timeoutMs.
	 */
	DataReader readResponse(long timeoutMs);
}
