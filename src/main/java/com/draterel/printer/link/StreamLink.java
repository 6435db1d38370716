/*
 * Runs the Connection operations over a StreamConnection that the subclass builds in createStream.
 * open keeps that stream until disconnect, and every read or write gets it through opened(), which
 * throws while the link is closed. A reply is collected by read, which polls readAll every 10 ms
 * until the matcher or terminator accepts it or the line stays quiet. Each IOException comes back
 * as a ConnectionException.
 */
package com.draterel.printer.link;

import com.draterel.printer.link.impl.StreamConnection;
import com.draterel.printer.util.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection over the streams of a StreamConnection: replies are read until the matcher or
 * terminator accepts them or the line goes quiet.
 */
abstract class StreamLink implements Connection {
	/**
	 * Null while closed; isConnected and opened() both test only this field.
	 */
	private StreamConnection stream;
	/**
	 * Defaults that receiveInto uses; setReadTimeout changes only this one.
	 */
	private int firstReplyMs = 5000;
	private int moreDataMs = 500;

	/**
	 * A new, unopened stream for each open.
	 */
	protected abstract StreamConnection createStream() throws IOException;

	@Override
	public void open() throws ConnectionException {
		// Opening a link that is already open does nothing.
		if (stream != null) {
			return;
		}
		try {
			StreamConnection opened = createStream();
			opened.open();
			// Stored only after opened.open() succeeds, so a failed open leaves the link closed.
			stream = opened;
		} catch (IOException e) {
			throw new ConnectionException("Could not connect to " + describe() + ": " + e.getMessage());
		}
	}

	@Override
	public void disconnect() throws ConnectionException {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		} finally {
			// Cleared even when close throws, so the link counts as closed and the next open
			// builds a fresh stream.
			stream = null;
		}
	}

	@Override
	public boolean isConnected() {
		return stream != null;
	}

	private StreamConnection opened() throws ConnectionException {
		if (stream == null) {
			throw new ConnectionException("Connection is not open.");
		}
		return stream;
	}

	@Override
	public void write(byte[] data) throws ConnectionException {
		write(data, 0, data.length);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws ConnectionException {
		try {
			OutputStream out = opened().getOutputStream();
			out.write(data, offset, length);
			// Flushed on each write so the bytes have gone out before any reply is awaited.
			out.flush();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public int getBytesAvailable() throws ConnectionException {
		try {
			return opened().getInputStream().available();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public byte[] readAll() throws ConnectionException {
		int count = getBytesAvailable();
		// Null rather than an empty array when nothing is waiting; read treats null as "sleep and
		// poll again".
		if (count <= 0) {
			return null;
		}
		byte[] data = new byte[count];
		try {
			int read = opened().getInputStream().read(data);
			// A short read is trimmed to the bytes received, and a result of -1 becomes an empty
			// array.
			return read == count ? data : java.util.Arrays.copyOf(data, Math.max(read, 0));
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
	 * Reads until the matcher or terminator accepts the reply, or no byte came for firstReplyMs
	 * (before the reply) or moreDataMs (after it started). Returns an empty array when nothing came.
	 */
	protected byte[] read(int firstReplyMs, int moreDataMs, ByteMatcher matcher, String terminator)
			throws ConnectionException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		long last = System.currentTimeMillis();
		int wait = firstReplyMs;
		// With 5000 and 500, the loop waits up to 5 s for the first bytes. Each chunk that does
		// not end the reply restarts the clock with a 500 ms window. If chunks come at 1.2 s and
		// 1.5 s and nothing follows, the loop ends about 2.0 s after the start.
		while (System.currentTimeMillis() - last <= wait) {
			byte[] data = readAll();
			if (data == null) {
				Sleeper.sleep(10);
				continue;
			}
			reply.write(data, 0, data.length);
			byte[] soFar = reply.toByteArray();
			if ((matcher != null && matcher.matches(soFar))
					|| (terminator != null && new String(soFar).trim().endsWith(terminator))) {
				break;
			}
			// The clock is reset only after bytes that did not finish the reply.
			last = System.currentTimeMillis();
			wait = moreDataMs;
		}
		return reply.toByteArray();
	}

	@Override
	public byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException {
		write(data);
		return read(firstReplyMs, moreDataMs, matcher, null);
	}

	@Override
	public byte[] writeAndMatch(byte[] data, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException {
		write(data);
		return read(firstReplyMs, moreDataMs, null, terminator);
	}

	@Override
	public void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, ByteMatcher matcher)
			throws ConnectionException {
		sendStream(in);
		copy(read(firstReplyMs, moreDataMs, matcher, null), out);
	}

	@Override
	public void transfer(OutputStream out, InputStream in, int firstReplyMs, int moreDataMs, String terminator)
			throws ConnectionException {
		sendStream(in);
		copy(read(firstReplyMs, moreDataMs, null, terminator), out);
	}

	@Override
	public void sendStream(InputStream in) throws ConnectionException {
		byte[] buffer = new byte[4096];
		try {
			// Sends up to 4096 bytes per write, each flushed, until the input ends; the input
			// stream is not closed here.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				write(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public void receiveInto(OutputStream out) throws ConnectionException {
		// With no matcher and no terminator, the read ends only when the line goes quiet, timed by
		// the field defaults.
		copy(read(firstReplyMs, moreDataMs, null, null), out);
	}

	private static void copy(byte[] data, OutputStream out) throws ConnectionException {
		try {
			out.write(data);
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public void setMode(int mode) {
	}

	@Override
	public void setReadTimeout(int timeoutMs) {
		firstReplyMs = timeoutMs;
	}

	@Override
	public void setWriteTimeout(int timeoutMs) {
		// writes block until the stream takes the bytes
	}

	@Override
	public int getErrorCode() {
		return 0;
	}

	@Override
	public int getMaxPacketSize() {
		return firstReplyMs;
	}

	@Override
	public int getMaxChunkSize() {
		return moreDataMs;
	}
}
